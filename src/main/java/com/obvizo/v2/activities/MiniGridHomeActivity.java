/*
 * Builds a home screen with a background, a header image, a settings button and up to four square
 * tiles in a two-by-two grid, all driven by values from Settings. onCreate reads the root target
 * list into mTargets first. It then sizes each view from the screen width, fills each tile through
 * setSquareView from its target's title and icon, and wires clicks through setClick so that each
 * tile or the button passes its target id to goToSection. If the launching intent carries a
 * "sectionId" extra, that section is opened at the end of onCreate.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

public class MiniGridHomeActivity extends HomeBaseActivity {

	private static final String TAG = MiniGridHomeActivity.class.getSimpleName();
	/**
	 * Root section ids, set in onCreate before any setSquareView call; setSquareView reads
	 * mTargets[index] and would fail if it ran before this is set.
	 */
	private String[] mTargets;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Attaches the grid layout to the inherited mMainContainer; every findViewById below
		// relies on this having happened first.
		getLayoutInflater().inflate(R.layout.mini_grid_activity, mMainContainer, true);

		final RelativeLayout background = (RelativeLayout) findViewById(R.id.main_background);
		final ImageView titleImage = (ImageView) findViewById(R.id.grid_menu_title_image);
		final ImageView settings = (ImageView) findViewById(R.id.settings);

		final LinearLayout regionBackground = (LinearLayout) findViewById(R.id.background_region);
		final ImageView regionImage = (ImageView) findViewById(R.id.image_region);
		final TextView regionText = (TextView) findViewById(R.id.text_region);

		final LinearLayout activityBackground = (LinearLayout) findViewById(R.id.background_activity);
		final ImageView activityImage = (ImageView) findViewById(R.id.image_activity);
		final TextView activityText = (TextView) findViewById(R.id.text_activity);

		final LinearLayout plansBackground = (LinearLayout) findViewById(R.id.background_plans);
		final ImageView plansImage = (ImageView) findViewById(R.id.image_plans);
		final TextView plansText = (TextView) findViewById(R.id.text_plans);

		final LinearLayout appsBackground = (LinearLayout) findViewById(R.id.background_apps);
		final ImageView appsImage = (ImageView) findViewById(R.id.image_apps);
		final TextView appsText = (TextView) findViewById(R.id.text_apps);

		// Every size comes from the screen width. At 1080 px a tile side is 360, the tile margin
		// is 72, the header is 1080 wide, the settings icon is 86 high (86.4 truncated) and its
		// margin is 43.
		final int dimSquare = getResources().getDisplayMetrics().widthPixels / 3;
		final int marginSquare = (int) (dimSquare*0.2);
		final int dimTitle = getResources().getDisplayMetrics().widthPixels;
		final int dimSettings = (int) (getResources().getDisplayMetrics().widthPixels*0.08);	
		final int marginSettings = (int) (getResources().getDisplayMetrics().widthPixels*0.04);	

		// ##################### BACKGROUND ###########################

		String backgroundImageUrl = null;
		backgroundImageUrl = Settings.getGbsettingsRootMiniGridBackgroundimageUrl();
		// The background is set only for a non-null, non-empty URL; otherwise the header image is
		// hidden as well.
		if( backgroundImageUrl != null && ! "".equals(backgroundImageUrl) ) {
			// versions (>= 4.1)
			if(Utils.hasJellyBean_API16()) {
				background.setBackground(DataManager.instance().getSettingsDrawable(backgroundImageUrl)); 
			}
			else {
				background.setBackgroundDrawable(DataManager.instance().getSettingsDrawable(backgroundImageUrl)); 
			}
		}
		else {
			titleImage.setVisibility(View.INVISIBLE);
		}


		// ##################### TARGETS + SETTINGS BUTTON ###########################
		mTargets = Settings.getGbsettingsRootTargets();

		ViewGroup.LayoutParams params;
		// The cast assumes the settings view's parent is a RelativeLayout; any other parent throws
		// ClassCastException. The margins put the icon marginSettings from the top and right
		// edges.
		params = (RelativeLayout.LayoutParams)settings.getLayoutParams();
		((RelativeLayout.LayoutParams) params).setMargins(0, marginSettings, marginSettings, 0);
		settings.setLayoutParams(params);
		settings.setAdjustViewBounds(true);
		settings.setScaleType(ImageView.ScaleType.FIT_XY);  

		String imageUrl = null;
		if(mTargets != null && mTargets.length > 0) {
			// The settings button uses the last target. With four targets that is the same section
			// as the fourth tile; with five or more it is a target that no tile shows.
			imageUrl = Settings.getGbsettingsSectionsIconImageImageUrl(mTargets[mTargets.length-1]);
		}
		if( imageUrl != null && ! "".equals(imageUrl) ) {
			Drawable drawable = DataManager.instance().getSettingsDrawable(imageUrl);
			settings.setImageDrawable(drawable);
			params = (RelativeLayout.LayoutParams)settings.getLayoutParams();
			float heightOriginal = drawable.getIntrinsicHeight();
			float widthOriginal = drawable.getIntrinsicWidth();
			float newHeight = dimSettings;
			// Keeps the icon's aspect ratio at a fixed height: a 200x100 drawable at height 86
			// gets width 172.
			float newWidth = (int) ( ( widthOriginal / heightOriginal ) * newHeight ) ;
			params.height = (int) newHeight;
			params.width = (int) newWidth;
			settings.setLayoutParams(params);	 	

		}
		else {
			settings.setVisibility(View.INVISIBLE);
		}
		// The click is wired even when the icon was hidden above.
		if(mTargets != null && mTargets.length > 0) {
			setClick(settings, mTargets[mTargets.length-1]);
		}

		// ################### TITLE IMAGE ###########################
		params = (RelativeLayout.LayoutParams)titleImage.getLayoutParams();
		((RelativeLayout.LayoutParams) params).setMargins(0, 0, 0, marginSquare);
		titleImage.setLayoutParams(params);
		titleImage.setScaleType(ImageView.ScaleType.FIT_XY);   
		titleImage.setAdjustViewBounds(true);

		imageUrl = Settings.getGbsettingsRootMiniGridHeaderImageUrl();
		if( imageUrl != null && ! "".equals(imageUrl) ) {
			Drawable drawable = DataManager.instance().getSettingsDrawable(imageUrl);
			titleImage.setImageDrawable(drawable);
			params = (RelativeLayout.LayoutParams)titleImage.getLayoutParams();
			float heightOriginal = drawable.getIntrinsicHeight();
			float widthOriginal = drawable.getIntrinsicWidth();
			float newWidth = dimTitle;
			// Scales the header to full width with its aspect ratio kept: an 800x200 image on a
			// 1080 px screen gets height 270.
			float newHeight = (int) ( ( heightOriginal / widthOriginal ) * newWidth ) ;
			params.height = (int)newHeight;
			params.width = (int)newWidth;
			titleImage.setLayoutParams(params);	 	

		}
		else {
			titleImage.setVisibility(View.INVISIBLE);
		}

		// ####################### SQUARES VIEW  ##############################

		switch (mTargets == null ? 0 : mTargets.length) {

		case 0:
			// No target, no tile.
			break;
		// Tiles are indexed 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. The target
		// count decides how many are visible and clickable, in that order. The other tiles are
		// hidden with INVISIBLE, so they still take their space in the layout.
		case 1:
			setSquareView( regionText, regionImage, regionBackground, dimSquare, marginSquare,
					0, true, false, true ) ;
			setSquareView( activityText, activityImage, activityBackground, dimSquare, marginSquare, 
					1, false, false, false ) ;
			setSquareView( plansText, plansImage, plansBackground, dimSquare, marginSquare, 
					2, true, true, false ) ;
			setSquareView( appsText, appsImage, appsBackground, dimSquare, marginSquare, 
					3, false, true, false ) ;
			setClick(regionBackground, mTargets[0]);
			break;
		case 2:
			setSquareView( regionText, regionImage, regionBackground, dimSquare, marginSquare,
					0, true, false, true ) ;
			setSquareView( activityText, activityImage, activityBackground, dimSquare, marginSquare, 
					1, false, false, true ) ;
			setSquareView( plansText, plansImage, plansBackground, dimSquare, marginSquare, 
					2, true, true, false ) ;
			setSquareView( appsText, appsImage, appsBackground, dimSquare, marginSquare, 
					3, false, true, false ) ;

			setClick(regionBackground, mTargets[0]);
			setClick(activityBackground, mTargets[1]);
			break;
		case 3:
			setSquareView( regionText, regionImage, regionBackground, dimSquare, marginSquare,
					0, true, false, true ) ;
			setSquareView( activityText, activityImage, activityBackground, dimSquare, marginSquare, 
					1, false, false, true ) ;
			setSquareView( plansText, plansImage, plansBackground, dimSquare, marginSquare, 
					2, true, true, true ) ;
			setSquareView( appsText, appsImage, appsBackground, dimSquare, marginSquare, 
					3, false, true, false ) ;

			setClick(regionBackground, mTargets[0]);
			setClick(activityBackground, mTargets[1]);
			setClick(plansBackground, mTargets[2]);
			break;
		case 4:
			setSquareView( regionText, regionImage, regionBackground, dimSquare, marginSquare,
					0, true, false, true ) ;
			setSquareView( activityText, activityImage, activityBackground, dimSquare, marginSquare, 
					1, false, false, true ) ;
			setSquareView( plansText, plansImage, plansBackground, dimSquare, marginSquare, 
					2, true, true, true ) ;
			setSquareView( appsText, appsImage, appsBackground, dimSquare, marginSquare, 
					3, false, true, true ) ;

			setClick(regionBackground, mTargets[0]);
			setClick(activityBackground, mTargets[1]);
			setClick(plansBackground, mTargets[2]);
			setClick(appsBackground, mTargets[3]);
			break;
		// More than four targets shows only the first four as tiles.
		default:
			setSquareView( regionText, regionImage, regionBackground, dimSquare, marginSquare,
					0, true, false, true ) ;
			setSquareView( activityText, activityImage, activityBackground, dimSquare, marginSquare, 
					1, false, false, true ) ;
			setSquareView( plansText, plansImage, plansBackground, dimSquare, marginSquare, 
					2, true, true, true ) ;
			setSquareView( appsText, appsImage, appsBackground, dimSquare, marginSquare, 
					3, false, true, true ) ;

			setClick(regionBackground, mTargets[0]);
			setClick(activityBackground, mTargets[1]);
			setClick(plansBackground, mTargets[2]);
			setClick(appsBackground, mTargets[3]);
			break;
		}
		
		// Si on click sur une notification
		String notificationIdToGo = getIntent().getStringExtra("sectionId");
		// Set when the activity is opened from a notification; the section is opened only after
		// the whole grid has been built.
		if(notificationIdToGo != null) {
			goToSection(notificationIdToGo);
		}
	}

	/**
	 * Logs the target, then captures it in a listener that passes it to goToSection on each click.
	 */
	private void setClick(View v, final String target) {
		GBLog.i(TAG, "target " +target);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goToSection(target);				
			}
		});
	}

	/**
	 * Lays out one tile: heightSquare is the side length, index picks both the target in mTargets
	 * and the tile, isLeft drops the left margin and isBottom drops the bottom margin. When
	 * visible is false only the background is hidden and no size or margin is applied.
	 */
	@SuppressLint({ "NewApi"})
	private void setSquareView (TextView text, ImageView image, LinearLayout background,
			int heightSquare, int marginSquare, int index, boolean isLeft, boolean isBottom, boolean visible ) {
		if(visible) {
			// Inner spacing is a quarter of the tile margin: 72 gives 18 px between the title and
			// the icon.
			int marginIn = marginSquare/4;
			ViewGroup.LayoutParams params;

			//FIRST TEXT
			params = (LinearLayout.LayoutParams)text.getLayoutParams();
			((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, marginIn);
			text.setLayoutParams(params);
			String textString = null;
			textString = Settings.getGbsettingsSectionsTitle(mTargets[index]);
			// An empty or missing title hides the text view; font color, typeface and size then
			// come from the mini-grid settings.
			if( textString != null && textString.length() > 0 ) {
				GBLog.i(TAG, "text "+ textString);
				text.setText(textString);
				text.setTextColor(Settings.getGbsettingsRootMiniGridTitlefontColor());
				text.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootMiniGridTitlefontUrl()));
				text.setTextSize(Settings.getGbsettingsRootMiniGridTextfontSize());
			}
			else {
				// The title is hidden with INVISIBLE, so it still takes its space in the tile.
				text.setVisibility(View.INVISIBLE);
			}

			// THEN IMAGE
			params = (LinearLayout.LayoutParams)image.getLayoutParams();
			((LinearLayout.LayoutParams) params).setMargins(0, marginIn, 0, marginIn);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);   
			image.setAdjustViewBounds(true);

			String iconsImageUrl = null;
			iconsImageUrl = Settings.getGbsettingsSectionsIconImageImageUrl(mTargets[index]);
			if( iconsImageUrl != null && ! "".equals(iconsImageUrl) ) {
				Drawable drawable = DataManager.instance().getSettingsDrawable(iconsImageUrl);
				image.setImageDrawable(drawable);
				params = (LinearLayout.LayoutParams)image.getLayoutParams();
				float heightOriginal = drawable.getIntrinsicHeight();
				float widthOriginal = drawable.getIntrinsicWidth();
				// The icon is 60% of the tile width with its aspect ratio kept: on a 360 px tile a
				// square icon becomes 216x216.
				float newWidth = (int)(heightSquare*0.6);
				float newHeight = (int) ( ( heightOriginal / widthOriginal ) * newWidth ) ;
				params.height = (int)newHeight;
				params.width = (int)newWidth;
				image.setLayoutParams(params);	 
				
				String imageUrlTexture = null;
				imageUrlTexture = Settings.getGbsettingsRootMiniGridIconTextureImageurl();
				int iconColor = 0;
				iconColor = Settings.getGbsettingsRootMiniGridIconColor();
				
				// Only when a texture URL is set are the icon bitmap, the texture bitmap and the
				// icon color passed to UiUtils.createTexturedOrColoredBitmap. The result becomes
				// the image view's background and is drawn behind the drawable set above.
				if( imageUrlTexture != null && ! "".equals(imageUrlTexture) ){
					Bitmap specialIconsBitmap = DataManager.instance().getSettingsBitmap(iconsImageUrl);
					Bitmap specialTextureBitmap = DataManager.instance().getSettingsBitmap(imageUrlTexture);
					
					Bitmap bmp = UiUtils.createTexturedOrColoredBitmap(specialIconsBitmap, specialTextureBitmap, iconColor);
					
					// versions (>= 4.1)
					Drawable d = new BitmapDrawable(getResources(), bmp);
					if(Utils.hasJellyBean_API16()) {
						image.setBackground(d); 
					}
					else {
						image.setBackgroundDrawable(d); 
					}
					
				}
			
			}		
			else {
				// Without an icon URL the image is hidden, and no size or texture is applied to
				// it.
				image.setVisibility(View.INVISIBLE);
			}
			
			
			// THEN BACKGROUND HEIGHT
			params = (RelativeLayout.LayoutParams )background.getLayoutParams();
			params.height = heightSquare;
			params.width = heightSquare;
			((RelativeLayout.LayoutParams) params).setMargins( (isLeft ? 0 : marginSquare), 0, 0, (isBottom ? 0 : marginSquare));
			background.setLayoutParams(params);
			int backgroundImageColor = 0;
			float alpha = 0;
			backgroundImageColor = Settings.getGbsettingsRootMiniGridBackgroundcolor();
			// The icon opacity setting is applied to the tile background color through
			// UiUtils.addOpacity, not to the icon.
			alpha = Settings.getGbsettingsRootMiniGridIconOpacity();
			GBLog.i(TAG, "alpha " +alpha);
			if(!"".equals(backgroundImageColor)) {
			    background.setBackgroundColor(UiUtils.addOpacity(backgroundImageColor, alpha));
			}
			else {
				background.setVisibility(View.INVISIBLE);
			}
		}
		else {
			// A hidden tile keeps whatever size and margins its XML layout gives it.
			background.setVisibility(View.INVISIBLE);
		}
	}
}
