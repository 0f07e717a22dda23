/*
 * Shows one photo in a spaced list cell, with a title, a relative date and a toolbar overlay that
 * a tap on the image opens or closes. initUI binds and styles the views once and wires the tap
 * handler and the toolbar listener. refresh then binds a GBPhoto, its list position and the
 * activity each time the cell is filled, and restores the toolbar state the adapter passes in. The
 * adapter keeps the index of the one open toolbar, or -1 when none is open. Toolbar clicks come
 * back through notifyToolbarButtonClicked and act on the photo from the last refresh, so refresh
 * must run before any click.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.CommentListActivity;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.PhotoListInstagramNewToolbar;
import com.obvizo.v2.views.SquareImageView;

/**
 * This class represents a cell in the Photo list section
 * A cell contains :
 *  - a title
 *  - a description
 *  - the image of the photo
 *  - the date when the photo was published
 */
public class PhotoListInstagramNewCell extends CommonSpacedCell implements AbstractToolbar.CommonToolbarListener
{
     private SquareImageView mIcon;
     private TextView mTitle;
     private TextView mDate;
     
     private TextView mDescription;
     
     private PhotoListInstagramNewToolbar mToolbar;
     
     private GBPhoto mCurrentPhoto;
     
     private PhotoListInstagramAdapter mAdapter;
     
     /**
      * The position sent to the adapter when this cell's toolbar opens; it stays 0 until the first
      * refresh.
      */
     private int myPosition = 0;
     
     /**
      * Used to start the comment screen and sharing; it is null until refresh sets it.
      */
     private Activity mActivity;
     
         
    private String mSectionId;
    public void initUI(Context context, int backgroundColor, int borderColor, int titleColor, int titleSize, String titleFontUrl, int dateColor, int dateSize, String dateFontUrl, String idCategory, boolean isRtl, PhotoListInstagramAdapter adapter, int padding)
    {
        // Passes borderColor, backgroundColor and padding up to CommonSpacedCell.initUI, together
        // with a PLAIN separator type and Color.TRANSPARENT.
        super.initUI(context, borderColor, SettingsConstants.SeparatorType.PLAIN, Color.TRANSPARENT, backgroundColor, padding);
        mIcon = (SquareImageView) findViewById(R.id.photo_icon);
        mTitle = (TextView) findViewById(R.id.photo_title);
        mTitle.setTextColor(titleColor);
        mTitle.setTextSize(titleSize);
        mTitle.setTypeface(DataManager.instance().getTypeface(titleFontUrl));
        mDate = (TextView) findViewById(R.id.photo_date);
        mDate.setTextColor(dateColor);
        mDate.setTextSize(dateSize);
        mDate.setTypeface(DataManager.instance().getTypeface(dateFontUrl));
        mDescription = (TextView) findViewById(R.id.photo_descritpion);
        
        
        // Same padding on every side of the cell
        final int left = getResources().getDimensionPixelOffset(R.dimen.photo_cell_instagram_padding_left);
        final int top = left;
        final int right = left;
        final int bottom = left;
        setCustomPadding(left, top, right, bottom);
        
        
        mToolbar = (PhotoListInstagramNewToolbar) findViewById(R.id.photo_toolbar);
        // Passing this makes toolbar button clicks arrive in notifyToolbarButtonClicked.
        mToolbar.initUI(context, idCategory, this);
        mToolbar.setVisibility(View.INVISIBLE);
        
        mAdapter = adapter;
        
        // A tap on an open toolbar closes it and sets the adapter's index to -1. Otherwise the
        // toolbar opens, and checkToolbarIsNotAlreadyShown runs before setToolbarShownIndex, so
        // the adapter still holds the old index when it is called.
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(mToolbar.isShown())
                {
                    hideToolbar(true);
                    mAdapter.setToolbarShownIndex(-1);
                }
                else
                {
                    showToolbar(true);
                    mAdapter.checkToolbarIsNotAlreadyShown();
                    mAdapter.setToolbarShownIndex(myPosition);
                }
            }
        });
        
        
        if (isRtl)
        {
            mTitle.setGravity(Gravity.RIGHT);
            mDate.setGravity(Gravity.RIGHT);
        }
        
        mSectionId = idCategory;
    }

    /**
     * Counts refresh calls for the debug log line below.
     */
    int mRefreshCount = 0;
    public void refresh(GBPhoto photo, Bitmap defaultPhoto, Activity activity, int position, boolean isToolbarShown)
    {
        mCurrentPhoto = photo;
        
        GBLog.d(null, "!!! "+(mRefreshCount++));
        DataManager.instance().loadItemImage(mCurrentPhoto.getPhotoImage().getUrl(), mIcon, defaultPhoto, false,
                                             true, false);
        
        // A null or empty title uses GONE, so the title row takes no space.
        if (mCurrentPhoto.getTitle() != null && mCurrentPhoto.getTitle().length() != 0)
        {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(mCurrentPhoto.getTitle());
        }
        else
        {
            mTitle.setVisibility(View.GONE);
        }
        
        mDate.setText(mCurrentPhoto.getAgoString());
        
        // Stored on every refresh, since one cell can be refreshed for different positions.
        myPosition = position;
        
        mActivity = activity;
       
        // The favorite button is set from DataManager's stored state each time a new photo is
        // bound.
        mToolbar.setFavoriteSelected(DataManager.instance().isFavorite(mCurrentPhoto));
        
        // Restoring the state on refresh skips the fade; only a tap passes true.
        if(isToolbarShown)
            showToolbar(false);
        else
            hideToolbar(false);
    }
    
    public void hideToolbar(boolean isManualAnimation)
    {
        // The view is made INVISIBLE first, then a 400 ms fade from 1 to 0 is attached.
        mToolbar.setVisibility(View.INVISIBLE);
        if(isManualAnimation)
        {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(400);
            mToolbar.setAnimation(animation);
            animation.start();
        }
        
        // Clears the dimming that showToolbar puts on the image.
        mIcon.setColorFilter(Color.TRANSPARENT);
    }
    
    private void showToolbar(boolean isManualAnimation)
    {
        mToolbar.setVisibility(View.VISIBLE);
        if(isManualAnimation)
        {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(400);
            mToolbar.setAnimation(animation);
            animation.start();
        }

        // ARGB #77000000 is black at alpha 0x77 (119 of 255, about 47%), which darkens the photo
        // under the open toolbar.
        mIcon.setColorFilter(Color.parseColor("#77000000"));
    }

    @Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item)
    {
        switch (item.getType())
        {
            case FAVORITE:
                // The item's selected state stands for whether the photo is a favorite now, so a
                // click toggles it. Stats are tracked only when a favorite is added.
                if (item.isSelected())
                    DataManager.instance().deleteFavorite(mCurrentPhoto);
                else
                {
                    DataManager.instance().addFavorite(mCurrentPhoto, mSectionId);
                    
                    StatsManager.getInstance().trackItemFavorite(mCurrentPhoto, mSectionId, mCurrentPhoto.getUrlPhoto());
                }
                 
                // The button is read back from DataManager, so it shows the stored state even if
                // the add or delete did not change it.
                item.setSelected(DataManager.instance().isFavorite(mCurrentPhoto));
                break;
                
            case COMMENT:
                // Uses mActivity and mCurrentPhoto from the last refresh.
                CommentListActivity.startActivity(mActivity, mSectionId, mCurrentPhoto.getCommentsUrl(), mCurrentPhoto.getCommentsPostUrl(), mCurrentPhoto.getId(), mCurrentPhoto.getTitle());
                break;
                
            case SHARE:
                IntentUtils.share(mActivity, mCurrentPhoto.getContent(), mCurrentPhoto.getUrl(), mCurrentPhoto.getId(), mSectionId);
                
                break;
    
            default:
                break;
        }
    }

    public PhotoListInstagramNewCell(Context context)
    {
        super(context);

        // The layout goes into mContent rather than into this view, so mContent must already be
        // set once the super constructor returns.
        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
    }

    public PhotoListInstagramNewCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
    }

    public PhotoListInstagramNewCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.photo_list_instagram_new_cell, mContent, true);
    }
    
    

}
