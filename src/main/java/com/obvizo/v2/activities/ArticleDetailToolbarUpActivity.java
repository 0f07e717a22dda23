package com.obvizo.v2.activities;

/** Article pages with the toolbar up in the navbar, in place of the title. */
public class ArticleDetailToolbarUpActivity extends ArticleDetailActivity {

	@Override
	protected int placeToolbar(ArticleDetailToolbar toolbar) {
		mNavbar.addToolbar(toolbar, false, false);
		return 0;
	}
}
