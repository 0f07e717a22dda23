/*
 * Builds the list of articles from a section's cached items, then pages through them with
 * fragments chosen by the section's detail template, while a toolbar acts on the page on screen.
 * onCreate reads the extras and restores the text size. It then sets up the navbar and has the
 * subclass place the toolbar through placeToolbar, and finally starts the pager. pageShown syncs
 * the favorite button and the stats each time a page appears. A font change is saved to the
 * preferences and pushed into the live pages that the parent keeps in mFragList.
 */
package com.obvizo.v2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailBannerInfosFragment;
import com.obvizo.v2.fragments.articles.ArticleDetailClassicFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;
import com.obvizo.v2.views.UpToolbarItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The pager over a section's articles. Extras: "sectionIndex" (section id), "items" (the article
 * ids, looked up in the items DataManager fetched for the section), "selectedItem" (index into
 * "items"), "subsectionIndex". The page is the fragment the section's detail template names; the
 * toolbar (font - and +, favorite, comment, share) sits where the subclass puts it. The text size
 * is kept in the preferences the pages read.
 */
public abstract class ArticleDetailActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener {

	/**
	 * Each font click moves the size by 3, clamped to 12..25: from 15, four plus clicks give 18,
	 * 21, 24, then 25 instead of 27.
	 */
	protected static final int FONT_SIZE_GAP = 3;
	protected static final int FONT_SIZE_MIN = 12;
	protected static final int FONT_SIZE_MAX = 25;
	/**
	 * Used only when no size was ever saved and the section's size setting is 0.
	 */
	private static final int FONT_SIZE_DEFAULT = 15;

	protected List<GBArticle> mArticles = new ArrayList<GBArticle>();
	/**
	 * The current text size: new pages get it in newFragment, and the toolbar saves it under
	 * "textSize".
	 */
	protected int mArticleTextSize;
	protected ArticleDetailToolbar mToolbar;
	protected View mBottomBar;
	/**
	 * The height placeToolbar reported, passed to every page fragment as its bottom padding.
	 */
	private int mPaddingBottom;
	private SharedPreferences mPreferences;

	/** Puts the toolbar where the template wants it; answers the space it takes under the pages (px). */
	protected abstract int placeToolbar(ArticleDetailToolbar toolbar);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		mSectionId = b.getString("sectionIndex");
		int selected = b.getInt("selectedItem");
		ArrayList<String> ids = b.getStringArrayList("items");
		// Items missing from the cache or not articles are skipped, and one that sits before the
		// selection shifts it down. Example: ids [a, x, b, c], selected 2, x not an article; at
		// i=1, 1 < 2 gives selected 1, which is b in [a, b, c].
		for (int i = 0; ids != null && i < ids.size(); i++) {
			GBItem item = DataManager.instance().getCachedItem(mSectionId, ids.get(i));
			if (item instanceof GBArticle) {
				mArticles.add((GBArticle) item);
			} else if (i < selected) {
				selected--;
			}
		}
		// With no article found there is nothing to page through; the return keeps the rest of
		// onCreate off an empty list.
		if (mArticles.isEmpty()) {
			finish();
			return;
		}

		mPreferences = getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE);
		// -1 marks "never saved". The key is not per section, so a size saved in one section also
		// applies in every other.
		mArticleTextSize = mPreferences.getInt("textSize", -1);
		if (mArticleTextSize == -1) {
			int size = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
			mArticleTextSize = size == 0 ? FONT_SIZE_DEFAULT : size;
		}

		getLayoutInflater().inflate(R.layout.article_detail_activity, mRootContainer, true);
		mRootContainer.setBackground(DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));
		// The navbar must exist before placeToolbar, because two subclasses put the toolbar into
		// mNavbar.
		initNavbar(R.id.article_detail_navbar);
		mBottomBar = findViewById(R.id.article_detail_bottom_bar);
		mToolbar = new ArticleDetailToolbar(this);
		// The items must exist before they are placed by placeToolbar or enabled by
		// refreshFontButtons.
		mToolbar.initUI(this, mSectionId, this);
		// Known before the adapter is set, since newFragment hands it to every page.
		mPaddingBottom = placeToolbar(mToolbar);
		refreshFontButtons();

		mPager = (ViewPager) findViewById(R.id.article_detail_pager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(selected);
		// The listener is attached after setCurrentItem, so the first page is handled by the
		// explicit pageShown call below.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageShown(position);
			}
		});
		pageShown(selected);
	}

	/** The bottom bar of the templates that keep the toolbar there. */
	protected int placeToolbarAtBottom(ArticleDetailToolbar toolbar) {
		mBottomBar.setBackgroundColor(Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId));
		((ViewGroup) mBottomBar).addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mBottomBar.setVisibility(View.VISIBLE);
		// The pages get one toolbar height of bottom padding so the bar does not cover their end.
		return getResources().getDimensionPixelSize(R.dimen.toolbar_height);
	}

	private void pageShown(int position) {
		// Runs for each page shown: the favorite button takes that article's state, and a page
		// view plus the item are reported to stats.
		GBArticle article = mArticles.get(position);
		CommonToolbarItem favorite = mToolbar.getItem(ItemType.FAVORITE);
		if (favorite != null) {
			favorite.setSelected(DataManager.instance().isFavorite(article));
		}
		StatsManager.getInstance().trackPageView("ArticleDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(article, article.getThumbnail(), mSectionId);
	}

	@Override
	protected Fragment newFragment(int position) {
		GBArticle article = mArticles.get(position);
		TemplateType template = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
		// Only the two banner templates get their own fragments; any other template, or none,
		// gives the classic page.
		if (template == TemplateType.ARTICLE_DETAIL_BANNER) {
			return new ArticleDetailBannerFragment(mSectionId, article, mArticleTextSize, mPaddingBottom, null);
		} else if (template == TemplateType.ARTICLE_DETAIL_BANNER_INFOS) {
			return new ArticleDetailBannerInfosFragment(mSectionId, article, mArticleTextSize, mPaddingBottom);
		}
		return new ArticleDetailClassicFragment(mSectionId, article, mArticleTextSize, mPaddingBottom);
	}

	@Override
	protected int nbFragments() {
		return mArticles.size();
	}

	/** The text size of the pages when the preferences hold none. */
	public int getmArticleTextSize() {
		return mArticleTextSize;
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item) {
		// Every button acts on the article of the page currently on screen.
		GBArticle article = mArticles.get(mPager.getCurrentItem());
		switch (item.getType()) {
		case FONT_MINUS:
		case FONT_PLUS:
			boolean plus = item.getType() == ItemType.FONT_PLUS;
			// Clamped to 12..25: at 24, plus gives min(25, 27) = 25; at 13, minus gives max(12,
			// 10) = 12.
			mArticleTextSize = Math.max(FONT_SIZE_MIN, Math.min(FONT_SIZE_MAX, mArticleTextSize + (plus ? FONT_SIZE_GAP : -FONT_SIZE_GAP)));
			StatsManager.getInstance().trackEvent("Article font", plus ? "Increased" : "Decreased", article.getTitle());
			// Only live Classic and Banner pages are resized in place; pages created later read
			// mArticleTextSize in newFragment.
			for (int i = 0; i < mFragList.size(); i++) {
				Fragment page = mFragList.valueAt(i).get();
				if (page instanceof ArticleDetailClassicFragment) {
					((ArticleDetailClassicFragment) page).updateFontSize(mArticleTextSize);
				} else if (page instanceof ArticleDetailBannerFragment) {
					((ArticleDetailBannerFragment) page).updateFontSize(mArticleTextSize);
				}
			}
			// Saved so the next article screen starts from this size rather than the section's.
			mPreferences.edit().putInt("textSize", mArticleTextSize).commit();
			refreshFontButtons();
			break;
		case FAVORITE:
			if (item.isSelected()) {
				DataManager.instance().deleteFavorite(article);
			} else {
				DataManager.instance().addFavorite(article, mSectionId);
				StatsManager.getInstance().trackItemFavorite(article, mSectionId, article.getThumbnail());
			}
			// The state is read back from DataManager rather than flipped, so the button shows
			// what was actually stored.
			item.setSelected(DataManager.instance().isFavorite(article));
			break;
		case SHARE:
			IntentUtils.share(this, article.getTitle(), article.getUrl(), article.getId(), mSectionId);
			break;
		case COMMENT:
			// When the section enables Disqus, it takes precedence over the built-in comment list.
			if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
				DisqusCommentsActivity.startActivity(this, mSectionId, Settings.getGbsettingsSectionsDisqusshortname(mSectionId),
						article.getUrl(), article.getTitle());
			} else {
				CommentListActivity.startActivity(this, mSectionId, article.getCommentsUrl(), article.getCommentsPostUrl(),
						article.getId(), article.getTitle());
			}
			break;
		default:
			break;
		}
	}

	private void refreshFontButtons() {
		// The minus button is off at 12 and the plus button at 25, matching the clamp in
		// notifyToolbarButtonClicked.
		mToolbar.getItem(ItemType.FONT_MINUS).setEnabled(mArticleTextSize > FONT_SIZE_MIN);
		mToolbar.getItem(ItemType.FONT_PLUS).setEnabled(mArticleTextSize < FONT_SIZE_MAX);
	}

	/** A page scrolled: with the HIDE effect the navbar follows the scroll up to its own height. */
	public void onScroll(float oldY, float newY) {
		// The navbar moves only with the HIDE effect; every other effect leaves it in place.
		if (mNavbar.mNavbarEffect != NavbarEffect.HIDE) {
			return;
		}
		float height = getResources().getDimension(R.dimen.navbar_height);
		// Both offsets are clamped to the navbar height. Example with a height of 56: newY 20 lays
		// the navbar out from -20 to 36 and scales it from 1 - old/56 toward 1 - 20/56.
		float y = Math.max(0, Math.min(newY, height));
		float old = Math.max(0, Math.min(oldY, height));
		int bottom = (int) (height - y);
		mNavbar.getContainer().layout(0, (int) -y, mNavbar.getWidth(), bottom);
		mNavbar.getBackgroundImage().layout(0, (int) -y, mNavbar.getWidth(), bottom);
		mNavbar.checkNavBarLayout(bottom);
		mNavbar.setAspectScaleAnim(1 - old / height, 1 - y / height);
	}

	/** Results of what a page started (the YouTube player...) go to the page on screen. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mFragList holds the live page at each position; the result is dropped when that page is
		// gone or already collected.
		WeakReference<Fragment> page = mFragList.get(mPager.getCurrentItem());
		if (page != null && page.get() != null) {
			page.get().onActivityResult(requestCode, resultCode, data);
		}
	}

	/** The article toolbar: font - and +, favorite (with the bookmarks module), comment and share as the section enables them. */
	public static class ArticleDetailToolbar extends AbstractToolbar {

		public ArticleDetailToolbar(Context context) {
			super(context);
			// The inflated layout must hold the toolbar_items row that add fills.
			LayoutInflater.from(context).inflate(R.layout.article_detail_toolbar_up, this, true);
		}

		void initUI(Context context, String sectionId, CommonToolbarListener listener) {
			// Stored first, because add hands mListener to each item.
			mListener = listener;
			// The font buttons are always added, which refreshFontButtons relies on; favorite,
			// comment and share depend on the module and the section settings.
			add(context, sectionId, R.drawable.toolbar_font_minus, ItemType.FONT_MINUS);
			add(context, sectionId, R.drawable.toolbar_font_plus, ItemType.FONT_PLUS);
			if (Settings.isModulePresent(ModuleType.BOOKMARK)) {
				add(context, sectionId, R.drawable.toolbar_favorite, ItemType.FAVORITE);
			}
			if (Settings.getGbsettingsSectionDetailCommentsenabled(sectionId) || Settings.getGbsettingsSectionsDisqusenabled(sectionId)) {
				add(context, sectionId, R.drawable.comments, ItemType.COMMENT);
			}
			if (Settings.getGbsettingsSectionDetailShareenabled(sectionId)) {
				add(context, sectionId, R.drawable.share, ItemType.SHARE);
			}
		}

		private void add(Context context, String sectionId, int icon, ItemType type) {
			UpToolbarItem item = new UpToolbarItem(context);
			item.initUIOther(context, sectionId, null, Color.TRANSPARENT, BitmapFactory.decodeResource(getResources(), icon),
					UpToolbarItem.Type.ROUNDED, mListener, type);
			// Kept in itemsList for getItem and also added to the visible row, in initUI order.
			itemsList.add(item);
			((ViewGroup) findViewById(R.id.toolbar_items)).addView(item);
		}

		/** The item of that type, null if the section has none. */
		public CommonToolbarItem getItem(ItemType type) {
			// initUI adds each type at most once, so the first match is the only one.
			for (CommonToolbarItem item : itemsList) {
				if (item.getType() == type) {
					return item;
				}
			}
			return null;
		}
	}
}
