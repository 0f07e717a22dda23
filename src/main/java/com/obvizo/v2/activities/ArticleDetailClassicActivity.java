package com.obvizo.v2.activities;

/** Article pages with the toolbar in a bar at the bottom (also the banner templates' host). */
public class ArticleDetailClassicActivity extends ArticleDetailActivity {

	@Override
	protected int placeToolbar(ArticleDetailToolbar toolbar) {
		return placeToolbarAtBottom(toolbar);
	}
}
