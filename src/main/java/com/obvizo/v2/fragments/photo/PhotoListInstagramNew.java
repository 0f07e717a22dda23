/*
 * A photo section: its photos in a pulled list of PhotoListInstagramNewCell (a tap on a photo
 * shows its toolbar: favorite, comments, share). A pull reloads the first page, a pull at the
 * end loads the next one.
 */
package com.obvizo.v2.fragments.photo;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.PhotoListInstagramAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PhotoListInstagramNew extends SimpleNavbarListFragment {

	/**
	 * The photos shown, exposed through getItems. itemsRetrieved replaces them on a first load or
	 * a pull, and appends to them on a load-more.
	 */
	private final List<GBPhoto> mItems = new ArrayList<GBPhoto>();
	private PullToRefreshLayout mPullLayout;
	private ListView mList;
	private PhotoListInstagramAdapter mAdapter;

	public PhotoListInstagramNew() {
		super();
	}

	public PhotoListInstagramNew(String sectionId, int subsectionIndex) {
		super(sectionId, subsectionIndex);
		// Same argument handling as the other section fragments: onCreate restores the bundle
		// through recoverBundle before super.onCreate.
		setArguments(createOrGetBundle());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		recoverBundle(getArguments());
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		mPullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI sets up the pull layout and returns the list inside it.
		mList = (ListView) mPullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom,
				mUnderNavbar, mFirstCell, mCategoryTemplate, mSectionId, this);
		mList.setDivider(new ColorDrawable(Color.TRANSPARENT));
		mList.setDividerHeight(0);
		mList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), marginTop,
				Settings.getGbsettingsSectionsMarginRight(mSectionId, true), marginBottom);
		// Rows can scroll into the side and vertical margins instead of being cut at them.
		mList.setClipToPadding(false);
		mAdapter = new PhotoListInstagramAdapter(this, getActivity(), mSectionId);
		mList.setAdapter(mAdapter);
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}

	/** The photos shown. */
	public List<GBPhoto> getItems() {
		return mItems;
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		unlockFromGoneFishing(mList, mAdapter);
		// A pull replaces the photos; resetting the toolbar index to -1 leaves no row with its
		// toolbar open.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(true);
			mItems.clear();
			mAdapter.setToolbarShownIndex(-1);
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		} else {
			mItems.clear();
			mAdapter.setToolbarShownIndex(-1);
		}
		// A null next page tells the pull layout that nothing more can be loaded.
		nextPage = container.nextPage;
		mPullLayout.setNoMore(nextPage == null);
		for (GBItem item : container.items) {
			// Items that are not photos are skipped.
			if (item instanceof GBPhoto) {
				mItems.add((GBPhoto) item);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void itemsNotRetrieved() {
		// On failure only the loading indicators are hidden; the photos shown stay.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(false);
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		}
		// When the app is deactivated, further loads stop and the gone-fishing view is shown.
		if (DataManager.instance().isAppDeactivate()) {
			mPullLayout.setNoMore(true);
			processGoneFishing(mList);
		}
	}
}
