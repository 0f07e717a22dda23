package com.obvizo.v2.views.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;

/**
 * This class represents a cell in the swipe menu.
 * A cell contains an icon and a title
 *
 */
public class NewSwipeMenuCell extends RelativeLayout
{
    private Drawable mIconOn;
    private Drawable mIconOff;
    private Drawable mBackgroundOn;
    private Drawable mBackgroundOff;
    private int mTitleColorOn;
    private int mTitleColorOff;
    private ImageView mBackground;
    private ImageView mIcon;
    private TextView mTitle;
    private ImageView mDivider;
    private ImageView mTopDivider;
    private RoundedImageView mRoundedIcon;
    
    /**
     * Must run after the constructor has inflated the layout, since it looks up the child views.
     * The on/off icons are not set here, so the icon stays cleared until refresh or
     * refreshWithCustomImage supplies them.
     */
    @SuppressLint("NewApi")
    public void initUI(Context context, Drawable iconOn, Drawable iconOff, String title, int titleColorOn, int titleColorOff, int titleSize, Typeface titleFontTypeface, Drawable backgroundOn, Drawable backgroundOff, int separatorColor, SettingsConstants.SeparatorType separatorType)
    {
        mBackground = (ImageView)findViewById(R.id.root_swipe_swipemenucell_background);
        mIcon = (ImageView)findViewById(R.id.root_swipe_swipemenucell_icon);
        mTitle = (TextView)findViewById(R.id.root_swipe_swipemenucell_title);
        mDivider = (ImageView)findViewById(R.id.root_swipe_swipemenucell_bottom_divider);
        mTopDivider = (ImageView)findViewById(R.id.root_swipe_swipemenucell_top_divider);
        mRoundedIcon = (RoundedImageView) findViewById(R.id.root_swipe_swipemenucell_icon_rounded);
        
        mTitleColorOn = titleColorOn;
        mTitleColorOff = titleColorOff;
        mBackgroundOn = backgroundOn;
        mBackgroundOff = backgroundOff;
        
        mTitle.setTypeface(titleFontTypeface);
        mTitle.setTextSize(titleSize);
        
        mTitle.setText(title);
        
        if(Settings.getGbsettingsIsrtl()){
            mTitle.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            int rootMenuWidth = Settings.getGbsettingsRootMenuWidth();
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // -1 means no menu width is configured: use 80% of the screen
            if(rootMenuWidth == -1){
                rootMenuWidth = (int)(screenWidth * 0.8);
            }
            // The right padding shifts the right-aligned title left by the screen width the menu
            // does not cover. Example: screen 1080 px, no width set, menu 864 px, padding 216 px
            // plus common_padding.
            mTitle.setPadding(0, 0, screenWidth - rootMenuWidth + getContext().getResources().getDimensionPixelOffset(R.dimen.common_padding), 0);
        }

        // Every cell starts in the unselected look.
        setStillSelected(false);

        int height = Settings.getGbsettingsRootMenuCellheight();
        // -1 means no configured height, so the layout's own background height is kept.
        if (height != -1)
        {
            // The configured height is in dp.
            height = UiUtils.convertDpToPixel(height, context);

            mBackground.getLayoutParams().height = height;
            // Stretches the background drawable to fill the fixed height.
            mBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        mRoundedIcon.setImageRadius(1);

        Drawable separator = UiUtils.getListSeparator(context, separatorType, separatorColor);

        if(Utils.hasHoneycomb_API11())
        {
            // On API 11 and above the dividers are drawn with a software layer; older versions
            // have no layer types.
            mTopDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mDivider.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Both dividers share the same separator drawable instance.
        mTopDivider.setImageDrawable(separator);
        mDivider.setImageDrawable(separator);
    }
    
    /**
     * This method renews the content of the drawer cell
     * @param title The cell's title
     * @param iconOn The cell's selected icon
     * @param iconOff The cell's unselected icon
     */
    public void refresh(String title, Drawable iconOn, Drawable iconOff)
    {
        
        // Only stores the new icons. Call setStillSelected afterwards to show them.
        mTitle.setText(title);
        mIconOn = iconOn;
        mIconOff = iconOff;
    }
    
    /**
     * This method display or hide the divider at bottom of the drawer cell
     * @param displayBottomDivider Display or hide the divider in the drawer cell
     */
    public void showBottomDivider(boolean displayBottomDivider)
    {
        mDivider.setVisibility(displayBottomDivider ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * This method display or hide the divider at top of the drawer cell
     * @param displayTopDivider Display or hide the divider in the drawer cell
     */
    public void showTopDivider(boolean displayTopDivider)
    {
        mTopDivider.setVisibility(displayTopDivider ? View.VISIBLE : View.INVISIBLE);
    }
    
    /**
     * This methods sets the selected or unselected state of the drawer cell
     * 
     * @param isSelected The cell's selected state
     */
    public void setStillSelected(boolean isSelected)
    {
        // Shows the plain icon and hides the rounded one; setStillSelectedWithCustomImage does the
        // opposite.
        mIcon.setVisibility(View.VISIBLE);
        mRoundedIcon.setVisibility(View.GONE);
        if (isSelected)
        {
           mIcon.setImageDrawable(mIconOn); 
           mTitle.setTextColor(mTitleColorOn);
           mBackground.setImageDrawable(mBackgroundOn);
        }
        else
        {
            mIcon.setImageDrawable(mIconOff);
            mTitle.setTextColor(mTitleColorOff);
            mBackground.setImageDrawable(mBackgroundOff);
        }
    }
    
    /**
     * This method renews the content of the drawer cell, loading a custom image into the rounded icon
     * @param title The cell's title
     * @param defaultImg The image shown until the custom image is loaded
     * @param iconUrl The custom image URL
     * @param iconOn The cell's selected icon
     * @param iconOff The cell's unselected icon
     */
    public void refreshWithCustomImage(String title, Bitmap defaultImg, String iconUrl, Drawable iconOn, Drawable iconOff)
    {
        
        mTitle.setText(title);
        mIconOn = iconOn;
        mIconOff = iconOff;
        // defaultImg is shown in the rounded icon until the image at iconUrl is loaded.
        DataManager.instance().loadItemImage(iconUrl, mRoundedIcon, defaultImg);
    }
    
    /**
     * This methods sets the selected or unselected state of the drawer cell showing the custom image
     * 
     * @param isSelected The cell's selected state
     */
    public void setStillSelectedWithCustomImage(boolean isSelected)
    {
        // The plain icon still gets its on/off drawable but ends up INVISIBLE, so it keeps its
        // layout space next to the rounded icon.
        mRoundedIcon.setVisibility(View.VISIBLE);
       
        if (isSelected)
        {
            mBackground.setImageDrawable(mBackgroundOn);
            mIcon.setImageDrawable(mIconOn);
            mTitle.setTextColor(mTitleColorOn);
        }
        else
        {
            mBackground.setImageDrawable(mBackgroundOff);
            mIcon.setImageDrawable(mIconOff);
            mTitle.setTextColor(mTitleColorOff);
        }
        
        mIcon.setVisibility(View.INVISIBLE);
    }


    public NewSwipeMenuCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Every constructor inflates the same layout into this view, which initUI relies on.
        LayoutInflater.from(context).inflate(R.layout.root_new_swipe_menu_cell, this, true);
    }

    public NewSwipeMenuCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.root_new_swipe_menu_cell, this, true);
    }

    public NewSwipeMenuCell(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.root_new_swipe_menu_cell, this, true);
    }
    
}
