/*
 * The frame of every pulled list. initUI creates the list (a ListView or an ExpandableListView,
 * with RelativeLayout params) and returns it, so the list never carries header or footer views
 * and getAdapter() stays the caller's own adapter.
 *
 * Pull to refresh (PTR): with the list at its top, dragging down slides the list down and opens an
 * indicator just under the navbar and category bar; released past the indicator's height it calls
 * RefreshListener.onRefreshPTR() and keeps showing "loading" until hidePullToRefresh.
 * Release to load more (RTLM): with the list at its end and more pages (setNoMore(false)),
 * dragging up opens an indicator at the bottom; released past its height it calls
 * RefreshListener.onRefreshRTLM() until hideReleaseToLoadMore. Only one load runs at a time.
 */
package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;

public class PullToRefreshLayout extends RelativeLayout {

	/** The list initUI creates. */
	public enum AbsListViewType {
		LISTVIEW, EXPANDABLE_LISTVIEW
	}

	/** The loads a pull starts. */
	public interface RefreshListener {
		/** The list was pulled down and released: reload the first page. */
		void onRefreshPTR();

		/** The list was pulled up at its end and released: load the next page. */
		void onRefreshRTLM();
	}

	/** Every scroll of the list. */
	public interface ListScrollListener {
		void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	/** The pull gesture, for a screen whose header follows it (initUIwithHeader). */
	public interface HeaderListener {
		/** The refresh ended (hidePullToRefresh). */
		void onFinishLoading();

		/** The list is pulled down by currentY pixels, moveDelta since the last move. */
		void onPullMoveExpand(float currentY, float moveDelta);

		/** Released at currentY without refreshing: the list goes back. */
		void onPullUpExpand(float currentY);

		/** Released at currentY: a refresh starts, the list rests at getPullToRefreshHeight(). */
		void onPullUpExpandWithRefreshing(float currentY);
	}

	private static final int NONE = 0, DOWN = 1, UP = 2;
	private static final float RESISTANCE = 0.5f;
	private static final int ANIM_MS = 200;

	private AbsListView mList;
	private View mHeader;
	private View mFooter;
	private RefreshListener mRefreshListener;
	private ListScrollListener mScrollListener;
	private HeaderListener mHeaderListener;
	private String mSectionId;
	private int mIndicatorHeight;
	private int mHeaderTop;
	private boolean mPtrRefreshed;
	private boolean mRtlmRefreshed;
	private boolean mNoMore = true;
	private int mDrag = NONE;
	private float mDownY;
	private float mPull;
	private final int mTouchSlop;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mIndicatorHeight = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height);
	}

	/**
	 * Creates the list of the given type and wires the pulls to refreshListener and the scrolls to
	 * scrollListener. marginTop is the list's top padding: the PTR indicator opens below it, the
	 * navbar and the section's category bar. underNavbar, underNavBarRef and parent are kept for
	 * the screen; they do not change what the list does.
	 */
	public AbsListView initUI(Activity activity, RefreshListener refreshListener, AbsListViewType type, int marginTop,
			int marginBottom, View underNavbar, View underNavBarRef, CategoryTemplate categoryTemplate, String sectionId,
			Fragment parent, ListScrollListener scrollListener) {
		removeAllViews();
		mRefreshListener = refreshListener;
		mScrollListener = scrollListener;
		mSectionId = sectionId;
		mHeaderTop = marginTop + getResources().getDimensionPixelSize(R.dimen.navbar_height)
				+ categoryBarHeight(getResources(), categoryTemplate, sectionId);

		mList = type == AbsListViewType.EXPANDABLE_LISTVIEW ? new ExpandableListView(activity) : new ListView(activity);
		mList.setId(R.id.ptr_list);
		mList.setCacheColorHint(0);
		addView(mList, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (mScrollListener != null)
					mScrollListener.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});

		mHeader = createIndicator(ALIGN_PARENT_TOP);
		mFooter = createIndicator(ALIGN_PARENT_BOTTOM);
		return mList;
	}

	/** initUI without a parent pager. */
	public AbsListView initUI(Activity activity, RefreshListener refreshListener, AbsListViewType type, int marginTop,
			int marginBottom, View underNavbar, View underNavBarRef, CategoryTemplate categoryTemplate, String sectionId,
			ListScrollListener scrollListener) {
		return initUI(activity, refreshListener, type, marginTop, marginBottom, underNavbar, underNavBarRef,
				categoryTemplate, sectionId, null, scrollListener);
	}

	/** initUI for a screen with its own header above the list, told of the pull by setOnHeaderListener. */
	public AbsListView initUIwithHeader(Activity activity, RefreshListener refreshListener, AbsListViewType type,
			int marginTop, int marginBottom, View underNavbar, View underNavBarRef, CategoryTemplate categoryTemplate,
			String sectionId, Fragment parent, ListScrollListener scrollListener) {
		return initUI(activity, refreshListener, type, marginTop, marginBottom, underNavbar, underNavBarRef,
				categoryTemplate, sectionId, parent, scrollListener);
	}

	public void setOnHeaderListener(HeaderListener listener) {
		mHeaderListener = listener;
	}

	/** With an image under the navbar, the PTR indicator opens right below the navbar. */
	public void setIsImageUnderNavBar(boolean isImageUnderNavBar) {
		if (isImageUnderNavBar)
			mHeaderTop = getResources().getDimensionPixelSize(R.dimen.navbar_height);
	}

	/** The height of the indicators, i.e. how far a pull must go to start a load. */
	public int getPullToRefreshHeight() {
		return mIndicatorHeight;
	}

	/** True while a pull-to-refresh load runs. */
	public boolean isPtrRefreshed() {
		return mPtrRefreshed;
	}

	/** True while a load-more runs. */
	public boolean isRtlmRefreshed() {
		return mRtlmRefreshed;
	}

	/** No next page: pulling up at the end does nothing. True until the caller says otherwise. */
	public void setNoMore(boolean noMore) {
		mNoMore = noMore;
	}

	/** Ends a pull-to-refresh load: the list goes back up. */
	public void hidePullToRefresh(boolean success) {
		mPtrRefreshed = false;
		settle(0);
		if (mHeaderListener != null)
			mHeaderListener.onFinishLoading();
	}

	/** Ends a load-more: the list goes back down. */
	public void hideReleaseToLoadMore() {
		mRtlmRefreshed = false;
		settle(0);
	}

	// ---------------------------------------------------------------------------------- touches

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mList == null || mPtrRefreshed || mRtlmRefreshed)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDrag = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && isListAtTop())
				mDrag = DOWN;
			else if (dy < -mTouchSlop && !mNoMore && isListAtEnd())
				mDrag = UP;
			if (mDrag != NONE) {
				mDownY = ev.getY();
				mPull = 0;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDrag == NONE)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float pull = Math.max(0, (mDrag == DOWN ? ev.getY() - mDownY : mDownY - ev.getY()) * RESISTANCE);
			float delta = pull - mPull;
			mPull = pull;
			show(mDrag == DOWN ? mHeader : mFooter, (int) pull, false);
			mList.setTranslationY(mDrag == DOWN ? pull : -pull);
			if (mDrag == DOWN && mHeaderListener != null)
				mHeaderListener.onPullMoveExpand(pull, delta);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release(ev.getActionMasked() == MotionEvent.ACTION_UP && mPull >= mIndicatorHeight);
			return true;
		}
		return true;
	}

	private void release(boolean load) {
		int drag = mDrag;
		mDrag = NONE;
		if (!load) {
			if (drag == DOWN && mHeaderListener != null)
				mHeaderListener.onPullUpExpand(mPull);
			settle(0);
			return;
		}
		View indicator = drag == DOWN ? mHeader : mFooter;
		show(indicator, mIndicatorHeight, true);
		mList.animate().translationY(drag == DOWN ? mIndicatorHeight : -mIndicatorHeight).setDuration(ANIM_MS);
		if (drag == DOWN) {
			mPtrRefreshed = true;
			if (mHeaderListener != null)
				mHeaderListener.onPullUpExpandWithRefreshing(mPull);
			if (mRefreshListener != null)
				mRefreshListener.onRefreshPTR();
		} else {
			mRtlmRefreshed = true;
			if (mRefreshListener != null)
				mRefreshListener.onRefreshRTLM();
		}
	}

	// ---------------------------------------------------------------------------------- helpers

	private boolean isListAtTop() {
		if (mList.getChildCount() == 0)
			return true;
		return mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= mList.getPaddingTop();
	}

	private boolean isListAtEnd() {
		int count = mList.getChildCount();
		if (count == 0)
			return false;
		return mList.getLastVisiblePosition() == mList.getCount() - 1
				&& mList.getChildAt(count - 1).getBottom() <= mList.getHeight() - mList.getPaddingBottom();
	}

	/** An indicator (hidden) on top of the list, at the top below the bars or at the bottom. */
	private View createIndicator(int rule) {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_indicator, this, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		lp.addRule(rule);
		if (rule == ALIGN_PARENT_TOP)
			lp.topMargin = mHeaderTop;
		TextView text = (TextView) v.findViewById(R.id.pull_to_refresh_text);
		int color = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
		if (color != 0)
			text.setTextColor(color);
		v.setVisibility(View.GONE);
		addView(v, lp);
		return v;
	}

	/** Shows the indicator height pixels high, with the text for its state. */
	private void show(View indicator, int height, boolean loading) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
		lp.height = height;
		if (indicator == mHeader)
			lp.topMargin = mHeaderTop;
		indicator.setLayoutParams(lp);
		indicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		ProgressBar progress = (ProgressBar) indicator.findViewById(R.id.pull_to_refresh_progress);
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		TextView text = (TextView) indicator.findViewById(R.id.pull_to_refresh_text);
		boolean ready = height >= mIndicatorHeight;
		if (loading)
			text.setText(Languages.getPullToRefreshLoading());
		else if (indicator == mHeader)
			text.setText(ready ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
		else
			text.setText(ready ? R.string.release_to_load_more_release : R.string.release_to_load_more_pull);
	}

	/** The list back at translation y, the indicators hidden when it rests. */
	private void settle(float y) {
		if (mList == null)
			return;
		mList.animate().translationY(y).setDuration(ANIM_MS);
		if (!mPtrRefreshed)
			show(mHeader, 0, false);
		if (!mRtlmRefreshed)
			show(mFooter, 0, false);
	}

	/** The height of the section's category bar, shown when it has more than one subsection. */
	private static int categoryBarHeight(Resources res, CategoryTemplate template, String sectionId) {
		if (!Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) || Settings.getGbsettingsSectionsSubsectionsCount(sectionId) <= 1)
			return 0;
		if (template == CategoryTemplate.CIRCLEBAND)
			return res.getDimensionPixelSize(R.dimen.circleband_height);
		if (template == CategoryTemplate.PAGER)
			return res.getDimensionPixelSize(R.dimen.category_pager_height);
		if (template == CategoryTemplate.DROPDOWN)
			return res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
		return 0;
	}
}
