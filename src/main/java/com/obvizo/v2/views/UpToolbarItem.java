/*
 * A toolbar button of the "up" toolbars: the icon on a background of a colour or a tiled texture,
 * rounded on both sides or on one (for two buttons side by side).
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.utils.UiUtils;

public class UpToolbarItem extends CommonToolbarItem {

	/** Which sides are rounded. */
	public enum Type {
		ROUNDED, ROUNDED_LEFT, ROUNDED_RIGHT
	}

	public UpToolbarItem(Context context) {
		super(context);
	}

	public UpToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UpToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds the button: offTexture (tiled) or else offColor as background, icon in the section's
	 * colours (on while pressed or selected), listener told of clicks as itemType.
	 */
	public void initUIOther(Context context, String sectionId, Bitmap offTexture, int offColor, Bitmap icon, Type type,
			final AbstractToolbar.CommonToolbarListener listener, ItemType itemType) {
		setType(itemType);
		Resources res = getResources();
		float r = res.getDimension(R.dimen.navbar_button_corner);
		float left = type == Type.ROUNDED_RIGHT ? 0 : r;
		float right = type == Type.ROUNDED_LEFT ? 0 : r;
		float[] radii = { left, left, right, right, right, right, left, left };

		mImageButton = new ImageButton(context);
		mImageButton.setBackground(CommonNavbarButton.createBackground(res, offTexture, offColor, radii));

		BitmapDrawable on = createToolbarIconOn(icon, sectionId);
		BitmapDrawable off = createToolbarIconOff(icon, sectionId);
		StateListDrawable image = new StateListDrawable();
		image.addState(new int[] { android.R.attr.state_pressed }, on);
		image.addState(new int[] { -android.R.attr.state_enabled }, new BitmapDrawable(res, UiUtils.createDisabledBitmap(off.getBitmap())));
		image.addState(new int[] { android.R.attr.state_selected }, on);
		image.addState(new int[] {}, off);
		mImageButton.setImageDrawable(image);
		mImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int padding = res.getDimensionPixelSize(R.dimen.toolbar_item_icon_padding);
		mImageButton.setPadding(padding, padding, padding, padding);

		if (listener != null) {
			mImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.notifyToolbarButtonClicked(UpToolbarItem.this);
				}
			});
		}
		addView(mImageButton, new FrameLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.toolbar_item_width),
				res.getDimensionPixelSize(R.dimen.toolbar_item_height)));
	}
}
