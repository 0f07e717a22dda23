package com.obvizo.v2.activities;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.AbstractToolbar;

/** Podcast pages with the toolbar on the right of the navbar, as Android action bars have it. */
public class SoundPodcastDetailToolbarAndroidActivity extends SoundPodcastDetailToolbarUpActivity {

	@Override
	protected void placeToolbar(AbstractToolbar toolbar) {
		mNavbar.addToolbar(toolbar, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), true);
	}
}
