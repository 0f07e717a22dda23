/*
 * Builds the up toolbar for the map detail screen, with zero, one or two rounded buttons for
 * comments and share depending on the section's settings. Each constructor inflates the toolbar
 * layout into itself, and initUI must then be called to find the item container and create the
 * buttons.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class MapsDetailClassicToolbar extends AbstractToolbar {

	@SuppressWarnings("unused")
	private static final String TAG = MapsDetailClassicToolbar.class
			.getSimpleName();
	/**
	 * Container from the inflated layout that receives the buttons; it is only set once initUI
	 * runs.
	 */
	private ViewGroup itemsContainer;

	/**
	 * All three constructors inflate the same layout and attach it to this view.
	 */
	public MapsDetailClassicToolbar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(
				R.layout.article_detail_toolbar_up, this, true);
	}

	public MapsDetailClassicToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(
				R.layout.article_detail_toolbar_up, this, true);

	}

	public MapsDetailClassicToolbar(Context context) {
		super(context);

		LayoutInflater.from(context).inflate(
				R.layout.article_detail_toolbar_up, this, true);
	}

	// ------------------------------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	// ------------------------------------------------------------------------------------------------------------------

	public void initUI(Context pContext, String pSectionId,
			CommonToolbarListener pListener) {
		// settings default view layout params
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each call to initUI appends new buttons to itemsList and the container without removing
		// earlier ones, and it stores the listener in the inherited field.
		setLayoutParams(lp);
		mListener = pListener;

		itemsContainer = (ViewGroup) findViewById(R.id.toolbar_items);

		// Create the buttons
		int nbButtons = 0;
		int offBackgroundColor = Color.TRANSPARENT;
		Bitmap offBackgroundTexture = null;

		boolean isShareEnabled = Settings
				.getGbsettingsSectionDetailShareenabled(pSectionId);
		boolean isCommentsEnabled = Settings
				.getGbsettingsSectionDetailCommentsenabled(pSectionId);

		if (isShareEnabled) {
			nbButtons++;
		}
		if (isCommentsEnabled) {
			nbButtons++;
		}

		// Navbar button color and texture are looked up only when at least one button will be
		// shown; with none, the defaults stay transparent and null.
		if (nbButtons != 0) {
			offBackgroundColor = Settings
					.getGbsettingsSectionsNavbarButtonbackgroundcolor(pSectionId);
			String imageOff = Settings
					.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(pSectionId);
			// A null texture URL leaves the texture null, so the buttons use the background color
			// alone.
			if (imageOff != null) {
				offBackgroundTexture = DataManager.instance()
						.getSettingsBitmap(imageOff);
			}
		}

		// A single button is fully rounded, and its icon and item type follow whichever feature is
		// enabled, with comments taking priority.
		if (nbButtons == 1) {
			UpToolbarItem button = new UpToolbarItem(pContext);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					(isCommentsEnabled) ? R.drawable.comments
							: R.drawable.share);
			button.initUIOther(pContext, pSectionId, offBackgroundTexture,
					offBackgroundColor, icon, UpToolbarItem.Type.ROUNDED, pListener,
					(isCommentsEnabled) ? CommonToolbarItem.ItemType.COMMENT : CommonToolbarItem.ItemType.SHARE);
			itemsList.add(button);
			itemsContainer.addView(button);
		}

		else if (nbButtons == 2) {
			// Button 1: comments
			UpToolbarItem button = new UpToolbarItem(pContext);
			// With both features on, comments is always the left-rounded button and share the
			// right-rounded one, added in that order.
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.comments);
			button.initUIOther(pContext, pSectionId, offBackgroundTexture,
					offBackgroundColor, icon, UpToolbarItem.Type.ROUNDED_LEFT, pListener,
					CommonToolbarItem.ItemType.COMMENT);
			itemsList.add(button);
			itemsContainer.addView(button);

			// Button 2: share
			UpToolbarItem shareButton = new UpToolbarItem(pContext);
			icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.share);
			shareButton.initUIOther(pContext, pSectionId, offBackgroundTexture,
					offBackgroundColor, icon, UpToolbarItem.Type.ROUNDED_RIGHT, pListener,
					CommonToolbarItem.ItemType.SHARE);
			itemsList.add(shareButton);
			itemsContainer.addView(shareButton);

		}
	}
}
