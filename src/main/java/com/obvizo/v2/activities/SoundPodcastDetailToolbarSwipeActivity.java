package com.obvizo.v2.activities;

import android.view.View;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.AbstractToolbar;

/** Podcast pages with the toolbar at the bottom, swiped away while reading down and back when scrolling up. */
public class SoundPodcastDetailToolbarSwipeActivity extends SoundPodcastDetailToolbarUpActivity {

	@Override
	protected void placeToolbar(AbstractToolbar toolbar) {
		mBottomBar.setBackgroundColor(Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId));
		mBottomBar.addView(toolbar);
		mBottomBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScroll(float oldY, float newY, int podcastPlayerBottom) {
		super.onScroll(oldY, newY, podcastPlayerBottom);
		if (newY <= 0 || newY < oldY) {
			mBottomBar.animate().translationY(0);
		} else if (newY > oldY) {
			mBottomBar.animate().translationY(getResources().getDimension(R.dimen.toolbar_height));
		}
	}
}
