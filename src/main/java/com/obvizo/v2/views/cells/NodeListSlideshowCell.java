/*
 * Inflates the slideshow cell layout and sets it up in two calls. initUI binds the child views,
 * keeps the alignment, visibility and image-effect choices in fields, and styles the title.
 * instantiateCell then fills in the title, background and icon and applies the stored effect, so
 * initUI must run first or the view fields and mEffectImage are still null. getTitleAlign turns
 * the two alignment enums into one gravity shared by the title and the band overlay. setBlurParams
 * places the band overlay to match the vertical alignment and tints it with the band color at the
 * given opacity.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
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

/**
 * This class represents a cell in the slideshow list section
 * A cell contains   :
 * - a background image
 * - an optional icon
 * - a title for the section
 *
 */
public class NodeListSlideshowCell extends RelativeLayout
{

    private String mSectionId;
    
    /**
     * Used by instantiateCell to choose the band position, after initUI has already used it for
     * the title margin.
     */
    private SettingsConstants.VerticalAlign mVerticalAlign;
    private SettingsConstants.HorizontalAlign mHorizontalAlign;
    /**
     * Chooses in instantiateCell between the band overlay (BLUR), the gradient view (GRADIENT) or
     * neither.
     */
    private SettingsConstants.EffectImage mEffectImage;
    private boolean mShowIcon;
    private boolean mShowTitle;
    
    private TextView mBandOverlay;
    private View mGradient;
    
    protected TextView mTitle;
    protected ImageView mIcon;
    protected ImageView mBackground;
    
    /**
     * Set by setBlurParams as fractions of the cell: a band the full width and a quarter of the
     * height, starting at blurYInitPerc.
     */
    private int radiusBlur;
    private double blurXInitPerc;
    private double blurYInitPerc;
    private double blurWidthPerc;
    private double blurHeightPerc;
    
    
    public void initUI(String sectionId, Boolean showIcon, Boolean showTitle, SettingsConstants.VerticalAlign verticalAlign, SettingsConstants.HorizontalAlign horizontalAlign, Typeface typeface, int color, int size, SettingsConstants.EffectImage effectImage)
    {
        mSectionId = sectionId;
        
        mEffectImage = effectImage;
        mVerticalAlign = verticalAlign;
        mHorizontalAlign = horizontalAlign;
        // showIcon and showTitle are Boolean objects, so passing null throws NullPointerException
        // when they are unboxed here.
        mShowIcon = showIcon;
        mShowTitle = showTitle;
        
        mBackground = (ImageView) findViewById(R.id.node_list_slideshow_cell_background);
        mIcon = (ImageView) findViewById(R.id.node_list_slideshow_cell_icon);
        mTitle = (TextView) findViewById(R.id.node_list_slideshow_cell_title);
        mBandOverlay = (TextView) findViewById(R.id.node_list_slideshow_band);
        mGradient = findViewById(R.id.node_list_slideshow_gradient);
        mTitle.setTextColor(color);
        mTitle.setTypeface(typeface);
        mTitle.setTextSize(size);
        
        // The same gravity is applied to both the title and the band overlay so the text and its
        // band line up.
        mTitle.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        mBandOverlay.setGravity(getTitleAlign(verticalAlign, horizontalAlign));
        
        // Only TOP gets the extra top margin of navbar_height, applied to both the title and the
        // band.
        if(mVerticalAlign.equals(SettingsConstants.VerticalAlign.TOP))
        {
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(mTitle.getLayoutParams());
            titleParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.navbar_height), 0, 0);
            mTitle.setLayoutParams(titleParams);
            
            RelativeLayout.LayoutParams blurParams = new RelativeLayout.LayoutParams(mBandOverlay.getLayoutParams());
            blurParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.navbar_height), 0, 0);
            mBandOverlay.setLayoutParams(blurParams);
        }
        
        // Hiding the title hides its band overlay as well, and INVISIBLE keeps their space in the
        // layout.
        if(mShowTitle)
            mTitle.setVisibility(View.VISIBLE);
        else
        {
            mTitle.setVisibility(View.INVISIBLE);
            mBandOverlay.setVisibility(View.INVISIBLE);
        }
        
        // GONE, unlike the title's INVISIBLE, removes the icon's space from the layout.
        if(mShowIcon)
            mIcon.setVisibility(View.VISIBLE);
        else
            mIcon.setVisibility(View.GONE);

    }

    public void instantiateCell(String title, Context context, String backgroundUrl, String iconUrl, int bandBackgroundColor, float bandBackgroundOpacity)
    {
        // The shown text is what Settings.getGbsettingsSectionsTitle returns for the given title,
        // not the raw argument.
        mTitle.setText(Settings.getGbsettingsSectionsTitle(title));
        
        // Both bitmaps are set straight from DataManager.getSettingsBitmap inside this call, with
        // no placeholder.
        mBackground.setImageBitmap(DataManager.instance().getSettingsBitmap(backgroundUrl));
        
        mIcon.setImageBitmap(DataManager.instance().getSettingsBitmap(iconUrl));

        switch (mEffectImage) {
            // BLUR does not change the band's visibility here, so a band hidden by initUI because
            // the title is off stays hidden.
            case BLUR:
                mGradient.setVisibility(View.INVISIBLE);
                setBlurParams(mVerticalAlign, bandBackgroundColor, bandBackgroundOpacity);
                break;
            case GRADIENT:
                mBandOverlay.setVisibility(View.INVISIBLE);
                mGradient.setVisibility(View.VISIBLE);
                break;
            case NONE :
                mBandOverlay.setVisibility(View.INVISIBLE);
                mGradient.setVisibility(View.INVISIBLE);
                break;
            default:
                mBandOverlay.setVisibility(View.INVISIBLE);
                mGradient.setVisibility(View.INVISIBLE);
                break;
        }
    }
    
    /**
     * Anything other than TOP or CENTER falls back to BOTTOM, and anything other than CENTER or
     * RIGHT falls back to LEFT|START. For example, CENTER with RIGHT gives
     * CENTER_VERTICAL|RIGHT|END.
     */
    private int getTitleAlign(SettingsConstants.VerticalAlign verticalAlign,
            SettingsConstants.HorizontalAlign horizontalAlign)
    {
        int verticalGravity;
        int horizontalGravity;

        switch (verticalAlign)
        {
            case TOP:
                verticalGravity = Gravity.TOP;
            break;
            
            case CENTER:
                verticalGravity = Gravity.CENTER_VERTICAL;
            break;
            
            default:
                verticalGravity = Gravity.BOTTOM;
            break;
        }
        
        switch (horizontalAlign)
        {
            case CENTER:
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
            break;
            
            case RIGHT:
                horizontalGravity = Gravity.RIGHT | Gravity.END;
            break;
            
            default:
                horizontalGravity = Gravity.LEFT | Gravity.START;
            break;
        }
        
        return verticalGravity | horizontalGravity;
    }
    
    private void setBlurParams(SettingsConstants.VerticalAlign verticalAlign, int blurBandColor, float blurBandOpacity) 
    {
        // Edits the band's existing params in place.
        RelativeLayout.LayoutParams blurParams = (RelativeLayout.LayoutParams) mBandOverlay.getLayoutParams();
        
        // The start fraction leaves room for the 0.25 band height: CENTER gives (1 - 0.25) / 2 =
        // 0.375 and BOTTOM gives 1 - 0.25 = 0.75. Calling this again with the same alignment sets
        // the same rule again, so a reused cell still ends up with one rule.
        switch (verticalAlign)
        {
        case CENTER :
            blurYInitPerc = 0.375;
            blurParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            break;
        case TOP :
            blurYInitPerc = 0;
            blurParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            break;
        default :
            blurYInitPerc = 0.75;
            blurParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            break;
        }
        blurXInitPerc = 0;
        blurWidthPerc = 1d;
        blurHeightPerc = 0.25d;
        radiusBlur = 20;
               
        mBandOverlay.setLayoutParams(blurParams);
        // The opacity is merged into the color by UiUtils.addOpacity before it becomes the band
        // background.
        mBandOverlay.setBackgroundColor(UiUtils.addOpacity(blurBandColor, blurBandOpacity));
    }

    public NodeListSlideshowCell(Context context)
    {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.node_list_slideshow_cell, this, true);
    }

    public NodeListSlideshowCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.node_list_slideshow_cell, this, true);
    }

    public NodeListSlideshowCell(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.node_list_slideshow_cell, this, true);
    }
    
}
