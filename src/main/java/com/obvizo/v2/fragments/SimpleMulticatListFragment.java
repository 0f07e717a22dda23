package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * Base of the list that is one page (one subsection, or the section itself with -1) of a
 * SimpleNavbarPagerFragment. The page has no navbar of its own: it runs behind its parent's
 * navbar and category bar, and its list starts with mFirstCell, a spacer row the adapter sizes to
 * them. Subclasses inflate their list into getContentView(), load their items through DataManager
 * with this fragment as listener, and get the pulls of their PullToRefreshLayout: by default a
 * pull reloads the first page and a pull at the end loads mNextPage.
 */
public abstract class SimpleMulticatListFragment extends Fragment implements IDataManager, PullToRefreshLayout.RefreshListener,
		PullToRefreshLayout.ListScrollListener {

	private static final String BUNDLE_SECTION_ID = "sectionId";
	private static final String BUNDLE_SUBSECTION_INDEX = "subsectionIndex";

	protected String mSectionId;
	/** The subsection listed, -1 for the section itself. */
	protected int mSubsectionIndex = -1;

	/** The list's first row: a spacer as high as the navbar and category bar over the list. */
	public View mFirstCell;
	/** The parent's strip behind its navbar and category bar (null without a SimpleNavbarPagerFragment parent). */
	protected View mUnderNavbar;
	protected CategoryTemplate mCategoryTemplate = CategoryTemplate.NONE;
	/** The URL of the next page, null after the last one. */
	protected String mNextPage;

	private ViewGroup mContentView;

	public SimpleMulticatListFragment() {
	}

	public SimpleMulticatListFragment(String pSectionId, int pSubsectionIndex) {
		mSectionId = pSectionId;
		mSubsectionIndex = pSubsectionIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mSectionId = savedInstanceState.getString(BUNDLE_SECTION_ID, mSectionId);
			mSubsectionIndex = savedInstanceState.getInt(BUNDLE_SUBSECTION_INDEX, mSubsectionIndex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = new FrameLayout(getActivity());
		mFirstCell = new View(getActivity());
		mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
		if (getParentFragment() instanceof SimpleNavbarPagerFragment) {
			mUnderNavbar = ((SimpleNavbarPagerFragment) getParentFragment()).mUnderNavbar;
		}
		return mContentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLE_SECTION_ID, mSectionId);
		outState.putInt(BUNDLE_SUBSECTION_INDEX, mSubsectionIndex);
	}

	/** The view subclasses inflate their list into. */
	public ViewGroup getContentView() {
		return mContentView;
	}

	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
	}

	@Override
	public void onRefreshRTLM() {
		if (mNextPage != null) {
			DataManager.instance().getItems(this, mNextPage, mSectionId, mSubsectionIndex, false, true, true, false);
		}
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** Shows, in place of the list's items, that the app is deactivated. */
	protected void processGoneFishing(AbsListView list) {
		GoneFishingAdapter.showOn(list, getCategoryOffset());
	}

	/** Gives the list its adapter back after processGoneFishing (does nothing otherwise). */
	protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		GoneFishingAdapter.removeFrom(list, adapter);
	}

	/** The height of the navbar and category bar over the list, in pixels: where its content shows. */
	protected int getCategoryOffset() {
		return SimpleNavbarFragment.getHeaderHeight(mSectionId);
	}
}
