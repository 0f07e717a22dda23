package com.obvizo.v2.activities;

import com.obvizo.v2.data.Settings;

/** Article pages with the toolbar on the right of the navbar, as Android action bars have it. */
public class ArticleDetailToolbarAndroidActivity extends ArticleDetailActivity {

	@Override
	protected int placeToolbar(ArticleDetailToolbar toolbar) {
		mNavbar.addToolbar(toolbar, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId), true);
		return 0;
	}
}
