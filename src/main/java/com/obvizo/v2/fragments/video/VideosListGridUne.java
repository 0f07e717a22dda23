/*
 * Lists a video section page in a ListView inside a PullToRefreshLayout, with rows built by
 * VideosListGridUneAdapter, which calls onClickItem for a tapped item. Data comes from
 * DataManager.getItems into itemsRetrieved or itemsNotRetrieved. These replace the superclass's
 * shared item list on a first load or refresh, append on load more, and keep mNextPage current.
 * onClickItem picks the video detail activity from the section's detail template and passes it the
 * whole list.
 */
package com.obvizo.v2.fragments.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.VideosListGridUneAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.views.PullToRefreshLayout;

/**
 * One page (a subsection, or the section itself) of a video section with the grid list template:
 * the feed's videos two a row, with pull to refresh and load more. A tap opens the video pager that
 * the section's detail template names, on the tapped video.
 */
public class VideosListGridUne extends SearchMulticatListFragment implements VideosListGridUneAdapter.GridUneListener {

	private ListView mList;
	private VideosListGridUneAdapter mAdapter;
	private PullToRefreshLayout mPullLayout;

	public VideosListGridUne() {
		super();
	}

	@SuppressLint("ValidFragment")
	public VideosListGridUne(String sectionId, int subsectionIndex) {
		super(sectionId, subsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mPullLayout = new PullToRefreshLayout(getActivity());
		// Index 0 places the pull layout below any views the superclass already added.
		getContentView().addView(mPullLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (mSearchEnabled) {
			// shown with the first page
			mSearchLL.setVisibility(View.GONE);
		}
		mList = (ListView) mPullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, 0, 0, mUnderNavbar,
				mSearchEnabled ? mSearchLL : mFirstCell, mCategoryTemplate, mSectionId, getParentFragment(), this);
		mList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), 0, Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
				Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));
		mList.setClipToPadding(false);
		// No divider, selector or background of its own, so the grid cells and the section
		// background show through as they are.
		mList.setDivider(null);
		mList.setSelector(android.R.color.transparent);
		mList.setBackgroundColor(Color.TRANSPARENT);
		mAdapter = new VideosListGridUneAdapter(this, mSectionId, this);
		mList.setAdapter(mAdapter);
		// Starts the first load; results come back through the two callbacks below.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}

	@Override
	public void itemsNotRetrieved() {
		// Closes only the gesture that started the failed load.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(false);
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		}
		// A deactivated app turns off load more and shows the gone fishing state; any other
		// failure only updates the empty-content image.
		if (DataManager.instance().isAppDeactivate()) {
			mPullLayout.setNoMore(true);
			processGoneFishing(mList);
		} else {
			manageNoContentImageDisplay();
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		unlockFromGoneFishing(mList, mAdapter);
		// A refresh, or a fresh page that is not a load more, replaces the items, while a load
		// more appends. For example, 10 items shown plus a load more of 10 gives 20.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}
		mNextPage = container.nextPage;
		// Load more stays enabled only while the result names a next page.
		mPullLayout.setNoMore(mNextPage == null);
		getmItemsList().addAll(container.items);
		((BaseAdapter) mList.getAdapter()).notifyDataSetChanged();
		if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			mList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			// Scrolls so list position 1 sits at the category offset from the top.
			mList.setSelectionFromTop(1, getCategoryOffset());
		}
		manageNoContentImageDisplay();
	}

	@Override
	public void onClickItem(int position) {
		TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
		// Each of the three toolbar templates has its own pager; any other template, null
		// included, opens the classic pager.
		Class<?> detail = type == TemplateType.VIDEO_DETAIL_TOOLBARUP ? VideoDetailToolbarUpActivity.class
				: type == TemplateType.VIDEO_DETAIL_TOOLBAR_SWIPE ? VideoDetailToolbarSwipeActivity.class
				: type == TemplateType.VIDEO_DETAIL_TOOLBAR_ANDROID ? VideoDetailToolbarAndroidActivity.class : VideoDetailClassicActivity.class;
		Activity activity = getActivity();
		Intent i = new Intent(activity, detail);
		i.putParcelableArrayListExtra("items", getmItemsList());
		// The position from the adapter is sent as the selected index into the full list.
		i.putExtra("selectedItem", position);
		i.putExtra("sectionIndex", mSectionId);
		activity.startActivity(i);
		// The new screen slides in from the right.
		activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}
}
