/*
 * Shows one user as a list row, built on CommonCell2. The constructors inflate the row layout into
 * the inherited mContent. initUI applies the style settings once, and refresh binds each user's
 * name, location and photo.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.views.RoundedImageView;

public class UsersListClassicCell extends CommonCell2 {

	private final static String TAG = UsersListClassicCell.class.getSimpleName();
	private TextView mDistance;
	public RoundedImageView mIcon;
	protected TextView mTitle;
	protected TextView mSubtitle;


	/**
	 * Inflates into mContent, so the superclass constructor must already have created that
	 * container.
	 */
	public UsersListClassicCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.users_list_classic_cell, mContent, true);

	}

	public UsersListClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.users_list_classic_cell, mContent, true);
	}

	public UsersListClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.users_list_classic_cell, mContent, true);
	} 

	/**
	 * Passes the shared border, separator, section and background settings to CommonCell2 first.
	 * Then it styles this row's own views. thumbPosition decides whether the left or the right
	 * icon view becomes mIcon; the other one is left as the layout defines it.
	 */
	public void initUI(Context context, Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor, SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition,
			int borderColor, boolean avatarRounded, boolean showThumb, SettingsConstants.SeparatorType divider, int separatorColor,
			String sectionId, boolean isRtl) 
	{

		super.initUI(context, borderColor, divider, separatorColor, sectionId, backgroundColor);
		addCommonPadding();

		mTitle = (TextView) findViewById(R.id.user_name);
		mDistance = (TextView) findViewById(R.id.user_distance);
		mSubtitle = (TextView) findViewById(R.id.user_infos);

		if (isRtl) {
			mTitle.setGravity(Gravity.RIGHT);
			mSubtitle.setGravity(Gravity.RIGHT);
		}
		
		mSubtitle.setVisibility(View.VISIBLE);
		mIcon = thumbPosition == SettingsConstants.ThumbPosition.LEFT  ? (RoundedImageView) findViewById(R.id.user_icon_left)
				: (RoundedImageView) findViewById(R.id.user_icon_right);
		// A radius of 1 is passed for round avatars and 0 for square ones.
		if (avatarRounded)
			mIcon.setImageRadius(1);
		else
			mIcon.setImageRadius(0);

		if (showThumb)
			mIcon.setVisibility(View.VISIBLE);
		else
			mIcon.setVisibility(View.GONE);

		mTitle.setTextColor(titleColor);
		mTitle.setTypeface(titleTypeface);
		mTitle.setTextSize(titleSize);


		// The distance view uses the title style, but refresh always hides it.
		mDistance.setTextColor(titleColor);
		mDistance.setTypeface(titleTypeface);
		mDistance.setTextSize(titleSize);

		mSubtitle.setTextColor(subtitleColor);
		mSubtitle.setTypeface(subtitleTypeface);
		mSubtitle.setTextSize(subtitleSize);
	}

	/**
	 * The item must be a GBUser, or the cast throws. defaultIcon is handed to the image loader
	 * together with the user's photo URL.
	 */
	public void refresh(GBItem item, Bitmap defaultIcon) {
		GBUser user = (GBUser) item;

		mTitle.setText(user.getDisplayName());
		mSubtitle.setText(user.getLocation());
		mDistance.setVisibility(View.GONE);
		DataManager.instance().loadItemImage(user.getUrlPhoto(), mIcon, defaultIcon);
	}
}
