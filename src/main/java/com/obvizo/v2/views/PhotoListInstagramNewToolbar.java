/*
 * The toolbar shown over a photo of the photo list: round favorite, comment and share buttons.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class PhotoListInstagramNewToolbar extends AbstractToolbar {

	public PhotoListInstagramNewToolbar(Context context) {
		super(context);
	}

	public PhotoListInstagramNewToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoListInstagramNewToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Builds the buttons in the section's navbar colours; their clicks go to listener. */
	public void initUI(Context context, String sectionId, CommonToolbarListener listener) {
		// This must be set before the addItem calls below, because each item is built with the
		// listener's current value.
		mListener = listener;
		// Clearing both the child views and itemsList makes initUI repeatable, so calling it again
		// rebuilds the three buttons instead of adding duplicates.
		removeAllViews();
		itemsList.clear();
		setGravity(Gravity.CENTER);
		// The navbar background is the normal colour and the navbar button background is the
		// clicked colour, and every item gets both unchanged.
		int normalColor = Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId);
		int clickedColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId);
		addItem(context, sectionId, R.drawable.toolbar_favorite, CommonToolbarItem.ItemType.FAVORITE, normalColor, clickedColor);
		addItem(context, sectionId, R.drawable.comments, CommonToolbarItem.ItemType.COMMENT, normalColor, clickedColor);
		addItem(context, sectionId, R.drawable.share, CommonToolbarItem.ItemType.SHARE, normalColor, clickedColor);
	}

	/**
	 * Builds one button from the decoded icon bitmap and the shared listener, then records it in
	 * itemsList so that setFavoriteSelected can find it by type.
	 */
	private void addItem(Context context, String sectionId, int icon, CommonToolbarItem.ItemType type, int normalColor, int clickedColor) {
		PhotoInstagramNewToolbarItem item = new PhotoInstagramNewToolbarItem(context);
		item.initUI(context, sectionId, DataManager.instance().getBitmapFromResources(icon), mListener, type, normalColor, clickedColor);
		addView(item);
		itemsList.add(item);
	}

	/** Shows whether the photo is a favorite. */
	public void setFavoriteSelected(boolean selected) {
		// Every item is checked, so each FAVORITE button is updated, not just the first.
		for (CommonToolbarItem item : itemsList) {
			if (item.getType() == CommonToolbarItem.ItemType.FAVORITE) {
				item.setSelected(selected);
			}
		}
	}
}
