package com.obvizo.v2.activities;

/** Article pages with the toolbar at the bottom, swiped away while reading down and back when scrolling up. */
public class ArticleDetailToolbarSwipeActivity extends ArticleDetailActivity {

	@Override
	protected int placeToolbar(ArticleDetailToolbar toolbar) {
		return placeToolbarAtBottom(toolbar);
	}

	@Override
	public void onScroll(float oldY, float newY) {
		super.onScroll(oldY, newY);
		if (newY <= 0 || newY < oldY) {
			mBottomBar.animate().translationY(0);
		} else if (newY > oldY) {
			mBottomBar.animate().translationY(mBottomBar.getHeight());
		}
	}
}
