/*
 * Shows a live-stream player cell. initUI inflates the layout, tints the play button, loading
 * spinner and progress circle from playColor, and shrinks the circle and cover on short screens.
 * When an item is given, it also shows the item's duration and cover image. refreshUI then maps
 * the playing and loading flags onto the circle's spin, the button's selected and enabled states
 * and the spinner's visibility.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.LiveplusNewClassicInfosCellAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.obvizo.v2.views.SCProgressCircle;

public class LivePlusNewClassicCell extends RelativeLayout {
	
	ImageButton playButton;
	SCProgressCircle mProgressCircle;
	ProgressBar loadingIndicator;
	
	public LivePlusNewClassicCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LivePlusNewClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LivePlusNewClassicCell(Context context) {
		super(context);
	}
	
	/**
	 * Must be called before getPlayButton or refreshUI, because it inflates and binds the views;
	 * with attachToRoot true, each further call adds another copy of the layout.
	 */
	public void initUI(int backgroundColor, int playColor, int subTitleColor, int subTitleTextSize, Typeface subTitleTypeface, GBLivePlus currentItem, LiveplusNewClassicInfosCellAdapter pContainer, String placeholder) {
		
		LayoutInflater.from(getContext()).inflate(R.layout.liveplus_cell, this, true);
		
		this.setBackgroundColor(backgroundColor);
		this.setGravity(Gravity.CENTER);
		
		playButton = (ImageButton)findViewById(R.id.live_player_play_button);
		playButton.setColorFilter(playColor, PorterDuff.Mode.MULTIPLY);
		
		mProgressCircle = (SCProgressCircle) findViewById(R.id.live_progress_circle);
		
		loadingIndicator = (ProgressBar) findViewById(R.id.live_player_loading_indicator);
		// mutate gives this spinner its own drawable state, so the tint does not spread to other
		// ProgressBars sharing the same drawable.
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(playColor, PorterDuff.Mode.MULTIPLY);
		
		// The circle gets three shades of playColor: 15% opacity, 40% opacity and full color.
		mProgressCircle.initUI(UiUtils.addOpacity(playColor, 0.15f), UiUtils.addOpacity(playColor, 0.4f), playColor, getResources().getDimensionPixelSize(R.dimen.live_progress_width));
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float scaleFactor = metrics.density;
		// Converts the screen height to dp. For example, 720 px at density 1.5 gives 480 dp, which
		// counts as a small screen, while 800 px at 1.5 gives about 533 dp and keeps the default
		// sizes.
		float dpHeight = metrics.heightPixels / scaleFactor;
		
		if (dpHeight < 530) {
			int size = getResources().getDimensionPixelSize(R.dimen.liveplus_player_size_small_screens);
			// Only the circle's height is changed here; the cover below gets both height and
			// width.
			RelativeLayout.LayoutParams layoutParams = (LayoutParams) mProgressCircle.getLayoutParams();
			layoutParams.height = size;
			mProgressCircle.setLayoutParams(layoutParams);
		}
	    
		// Without an item, the duration text and cover stay as the layout defines them.
		if (currentItem != null) {
			TextView durationView = (TextView) findViewById(R.id.liveplus_cell_duration);
			// getDuration is taken as seconds and formatted by Utils.secondsToTimer.
			durationView.setText(Utils.secondsToTimer(currentItem.getDuration()));
			
			durationView.setTextColor(subTitleColor);
			durationView.setTypeface(subTitleTypeface);
			durationView.setTextSize(subTitleTextSize);
			
			RoundedImageView coverImage = (RoundedImageView) findViewById(R.id.liveplus_cell_jacket_picture);
			coverImage.setImageRadius(1f);
			coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			if (dpHeight < 530) {
				int size = getResources().getDimensionPixelSize(R.dimen.liveplus_player_size_small_screens);
				RelativeLayout.LayoutParams layoutParams = (LayoutParams) coverImage.getLayoutParams();
				layoutParams.height = size;
				layoutParams.width = size;
				coverImage.setLayoutParams(layoutParams);
			}
	        
			// The placeholder setting name is turned into a bitmap by getSettingsBitmap and shown
			// until the song image loads.
			DataManager.instance().loadItemImage(currentItem.getSongImage(), coverImage, DataManager.instance().getSettingsBitmap(placeholder), true, false, false);
		}
	}
	
	public View getPlayButton() {
		return playButton;
	}
	
	/**
	 * isPlaying takes priority over isLoading. Playing spins the circle, selects and enables the
	 * button and hides the spinner. Loading disables the button and shows the spinner. Idle
	 * enables the button and hides the spinner.
	 */
	public void refreshUI(boolean isPlaying, boolean isLoading) {
		if (isPlaying) {
			// The check avoids restarting a spin that is already running.
			if (!mProgressCircle.isSpinning()) {
				mProgressCircle.spin();
			}
			
			playButton.setSelected(true);
			playButton.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			
		} else {
			mProgressCircle.stopSpinning();
			playButton.setSelected(false);
			if (isLoading) {
				playButton.setEnabled(false);
				loadingIndicator.setVisibility(View.VISIBLE);
			} else {
				playButton.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Stops the circle without changing the button or spinner states.
	 */
	public void stopSpinning() {
		mProgressCircle.stopSpinning();
	}
	
}
