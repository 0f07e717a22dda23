/*
 * Builds one circular icon button for a photo toolbar. initUI reads sizes from resources, derives
 * on, off, disabled and faded icon variants from one bitmap, and layers them with colored circles
 * into state-list drawables. The ItemType chooses between two sets of state mappings: a FAVORITE
 * item looks different when selected and when not, while other types look the same. The
 * constructors only inflate, so initUI must run afterwards to find and set up the button, which
 * reports clicks to the toolbar listener.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

public class PhotoInstagramNewToolbarItem extends CommonToolbarItem{

    
    public PhotoInstagramNewToolbarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.photo_instagram_toolbar_item, this, true);
    }
    
    public PhotoInstagramNewToolbarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.photo_instagram_toolbar_item, this, true);
    }

    public PhotoInstagramNewToolbarItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.photo_instagram_toolbar_item, this, true);
    }
    
    @SuppressLint("NewApi")
    public void initUI(final Context context, String sectionId, Bitmap itemImage, final AbstractToolbar.CommonToolbarListener listener, ItemType type, int normalColor, int clickedColor)
    {
        // The type is stored first because both switch statements below branch on it.
        setType(type);
        
        // mImageButton is not declared here, so it comes from CommonToolbarItem.
        mImageButton = (ImageButton) findViewById(R.id.toolbar_item);
        
        Resources res = getResources();
        // The cell height serves as the button's width and height and as the diameter of both
        // circles.
        final int cellHeight = res.getDimensionPixelOffset(R.dimen.photo_new_cell_instagram_toolbaritem_height);
        final int buttonsHalfMargin = res.getDimensionPixelOffset(R.dimen.photo_new_cell_instagram_toolbaritem_half_margin);
        final int iconPadding = res.getDimensionPixelOffset(R.dimen.photo_new_cell_instagram_toolbaritem_icon_padding);
        
        // The "on" icon is the createToolbarIconOn bitmap passed through
        // UiUtils.createPressedBitmap; the off icon is used as built.
        BitmapDrawable imageOn = new BitmapDrawable(getResources(), UiUtils.createPressedBitmap(createToolbarIconOn(itemImage,sectionId).getBitmap()));
        final BitmapDrawable imageOff = createToolbarIconOff(itemImage,sectionId);
        
        //BACKGROUND
        ShapeDrawable pressedShape = new ShapeDrawable ( new OvalShape() );
        // Setting equal intrinsic width and height plus square bounds makes the oval a circle with
        // a diameter of cellHeight.
        pressedShape.setIntrinsicHeight( cellHeight );
        pressedShape.setIntrinsicWidth( cellHeight );
        pressedShape.setBounds( new Rect(0, 0, cellHeight, cellHeight) );
        // This circle is filled with normalColor and the next one with clickedColor; the state
        // list below decides which circle appears in which state.
        pressedShape.getPaint().setColor( normalColor );
        
        ShapeDrawable unpressedShape = new ShapeDrawable ( new OvalShape() );
        unpressedShape.setIntrinsicHeight( cellHeight );
        unpressedShape.setIntrinsicWidth( cellHeight );
        unpressedShape.setBounds( new Rect(0, 0, cellHeight, cellHeight) );
        unpressedShape.getPaint().setColor( clickedColor );
        
        StateListDrawable background = new StateListDrawable();
        // A StateListDrawable uses the first entry whose states all match, so the disabled entry
        // goes first: a disabled button shows the clickedColor circle whatever its selection.
        background.addState(new int[] { -android.R.attr.state_enabled }, unpressedShape);
        
        // Example: a FAVORITE that is selected shows the normalColor circle, and one that is not
        // selected shows the clickedColor circle. For any other type, both entries are the
        // normalColor circle, so an enabled button never changes its background.
        switch (type) 
        {
        case FAVORITE:
            
            background.addState(new int[] { android.R.attr.state_selected }, pressedShape);
            // An empty state array matches every state, so it must be added last; any entry added
            // after it would never be used.
            background.addState(new int[] {                                 }, unpressedShape);
            break;
            
        default:
            background.addState(new int[] { android.R.attr.state_selected }, pressedShape);
            background.addState(new int[] {                                 }, pressedShape);
            break;
        }
        
        
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable; the
        // version check is why the NewApi lint warning is suppressed on this method.
        if (Utils.hasJellyBean_API16())
        {
            mImageButton.setBackground(background);
        } else
        {
            mImageButton.setBackgroundDrawable(background);
        }
        
        //ICON
        StateListDrawable image = new StateListDrawable();
        // The pressed entry comes first, so press feedback (the on icon) overrides the disabled
        // and selected looks.
        image.addState(new int[] { android.R.attr.state_pressed }, imageOn);
        // The disabled icon is derived from the off icon through UiUtils.createDisabledBitmap.
        image.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(getResources(), UiUtils.createDisabledBitmap(imageOff.getBitmap())));
        
        switch (type)
        {
        case FAVORITE:
            image.addState(new int[] {       android.R.attr.state_selected}, imageOff);
            // An unselected FAVORITE shows a copy of the off icon whose opacity
            // UiUtils.adjustOpacity has changed using 125, while a selected FAVORITE shows the
            // plain off icon.
            image.addState(new int[] {                                     }, new BitmapDrawable(getResources(), UiUtils.adjustOpacity(imageOff.getBitmap(), 125)));
            break;
            
        default:
            // For other types, selected uses the same on icon as pressed, and every remaining
            // state uses the off icon.
            image.addState(new int[] {       android.R.attr.state_selected}, imageOn);
            image.addState(new int[] {                                     }, imageOff);
            break;

        }
        
        mImageButton.setImageDrawable(image);
        
        //PARAMS
       
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cellHeight, cellHeight);
        // Each side gets buttonsHalfMargin, so two adjacent items are separated by twice that
        // value.
        layoutParams.leftMargin = buttonsHalfMargin;
        layoutParams.rightMargin = buttonsHalfMargin;
        mImageButton.setLayoutParams(layoutParams);
        // The equal padding insets the icon inside the circle, and CENTER_INSIDE only scales the
        // icon down to fit, never up.
        mImageButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        mImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        
        //LISTENER
        
        if (listener != null)
        {
            // Without a listener no click handler is set, but the press and selection visuals
            // still work. The handler passes this toolbar item, not the inner button.
            mImageButton.setOnClickListener(new View.OnClickListener() {
    
                @Override 
                public void onClick(View v)
                {
                    listener.notifyToolbarButtonClicked(PhotoInstagramNewToolbarItem.this);
                }
            });
        }
    }

}
