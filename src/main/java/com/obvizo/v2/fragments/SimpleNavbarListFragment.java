package com.obvizo.v2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * A section shown as one list under its own navbar (no pager). The list runs behind the navbar
 * and starts with mFirstCell, a spacer row the adapter sizes to it. Subclasses inflate their list
 * into getContentView() and load their items through DataManager with this fragment as listener;
 * by default a pull reloads the first page and a pull at the end loads nextPage.
 */
public abstract class SimpleNavbarListFragment extends SimpleNavbarFragment implements IDataManager, PullToRefreshLayout.RefreshListener,
		PullToRefreshLayout.ListScrollListener {

	/** The list's first row: a spacer as high as the navbar over the list. */
	public View mFirstCell;
	/** The URL of the next page, null after the last one. */
	protected String nextPage;

	public SimpleNavbarListFragment() {
		super();
	}

	public SimpleNavbarListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		getContentView().setPadding(0, 0, 0, 0);
		mFirstCell = new View(getActivity());
		return v;
	}

	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
	}

	@Override
	public void onRefreshRTLM() {
		if (nextPage != null) {
			DataManager.instance().getItems(this, nextPage, mSectionId, mSubsectionIndex, false, true, true, false);
		}
	}

	@Override
	public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/** Shows, in place of the list's items, that the app is deactivated. */
	protected void processGoneFishing(AbsListView list) {
		GoneFishingAdapter.showOn(list, getHeaderHeight(mSectionId));
	}

	/** Gives the list its adapter back after processGoneFishing (does nothing otherwise). */
	protected void unlockFromGoneFishing(ListView list, BaseAdapter adapter) {
		GoneFishingAdapter.removeFrom(list, adapter);
	}
}
