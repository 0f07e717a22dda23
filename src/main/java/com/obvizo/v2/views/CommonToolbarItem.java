/*
 * Base of a toolbar button: an ImageButton (mImageButton, set up by the subclass) and the action
 * it stands for. Selected and enabled states reach the button, whose drawables follow them.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

public class CommonToolbarItem extends FrameLayout {

	/** The action of an item. */
	public enum ItemType {
		SHARE, COMMENT, FAVORITE, FONT_MINUS, FONT_PLUS, LIKE, POCKET, PURCHASE
	}

	protected ImageButton mImageButton;
	private ItemType mType;

	public CommonToolbarItem(Context context) {
		super(context);
	}

	public CommonToolbarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonToolbarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ItemType getType() {
		return mType;
	}

	public void setType(ItemType type) {
		mType = type;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (mImageButton != null)
			mImageButton.setEnabled(enabled);
	}

	/** The icon in the section's selected icon colour. */
	public BitmapDrawable createToolbarIconOn(Bitmap icon, String sectionId) {
		return new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(icon, Settings.getGbsettingsSectionsMenuIconSelectedcolor(sectionId)));
	}

	/** The icon in the section's normal icon colour. */
	public BitmapDrawable createToolbarIconOff(Bitmap icon, String sectionId) {
		return new BitmapDrawable(getResources(), UiUtils.createColoredBitmap(icon, Settings.getGbsettingsSectionsMenuIconNormalcolor(sectionId)));
	}
}
