/*
 * Shows a section's events in a pull-to-refresh expandable list whose groups the adapter rebuilds
 * after each load, and keeps a map listener in step with the loaded items. onCreateView reads the
 * two expansion settings and the margins, sets up the list, and installs group and child click
 * handlers. Then it requests the first page with this fragment as the callback. itemsRetrieved
 * replaces or extends mListItems, drops finished events, sorts, rebuilds the groups, applies the
 * starting expansion mode and passes the list to mListener. onRefreshPTR and onRefreshRTLM build
 * request URLs, filling the "[GEOLOC]" placeholder from the last known location when one exists.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.adapters.EventsListMapExpandableAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class EventListMapExpandable extends SimpleMulticatListFragment  {

	/**
	 * This uses EventListClassic's name, so log lines from this fragment carry that class's tag.
	 */
	private static final String TAG = EventListClassic.class.getSimpleName();
	private EventsListMapExpandableAdapter adapter;
	private PullToRefreshLayout pullLayout;
	private ExpandableListView eventsList;

	private ArrayList<GBEvent> mListItems = new ArrayList<GBEvent>(0);
	/**
	 * Stays null when the no-argument constructor is used. itemsRetrieved checks it before
	 * calling.
	 */
	private EventListMapPagerFragment.MapsListListener mListener;

	// Settings
	private SettingsConstants.ExpandableMode mExpandableMode;
	/**
	 * Both are set in onCreateView. itemsRetrieved and manageOnGroupClick depend on them being
	 * read first.
	 */
	private SettingsConstants.StartExpandableMode mStartExpandableMode;

	public EventListMapExpandable() { 

	}

	public EventListMapExpandable(String pSectionId, int pSubsectionIndex, EventListMapPagerFragment.MapsListListener listener) { 
		super(pSectionId, pSubsectionIndex);
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

		mStartExpandableMode = Settings.getGbsettingsSectionsStartexpandablemode(mSectionId);
		mExpandableMode = Settings.getGbsettingsSectionsExpandablemode(mSectionId);

		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

		View underNavBarRef = mFirstCell;

		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		eventsList = (ExpandableListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.EXPANDABLE_LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
		// Removes the default expand/collapse arrow from group headers.
		eventsList.setGroupIndicator(null);
		((RelativeLayout.LayoutParams) eventsList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		eventsList.setPadding(0, marginTop, 0, marginBottom);

		// Set the adapter
		adapter = new EventsListMapExpandableAdapter(this, getActivity(), mSectionId); 
		eventsList.setAdapter(adapter);

		// Set the listeners
		eventsList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				manageOnGroupClick(parent, groupPosition, false);
				// Returning true consumes the click, so the list's built-in toggle does not run
				// and only manageOnGroupClick changes expansion.
				return true;
			}
		});

		eventsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

				SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

				Intent i = null;

				if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC ) {
					i = new Intent(getActivity(), EventDetailActivity.class);
				} else if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER) {
					i = new Intent(getActivity(), EventDetailMapActivity.class);
				} else {
					i = new Intent(getActivity(), EventDetailActivity.class);
				}

				// Only the tapped event is sent, with no selectedItem extra, unlike the classic
				// list.
				ArrayList<GBEvent> eventClicked = new ArrayList<GBEvent>(1);
				eventClicked.add(adapter.getGbeventWithGroupAndChildPositions(groupPosition, childPosition)); 

				i.putParcelableArrayListExtra("items", eventClicked);
				i.putExtra("sectionIndex", mSectionId);

				Activity activity = getActivity();
				// Started from the fragment with request code 555, so the result returns to this
				// fragment rather than only to the activity.
				startActivityForResult(i, 555);
				activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);

				return true;
			}
		});

		GBLog.d(TAG, "mSubsectionIndex = " + mSubsectionIndex);
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	@Override
	public void itemsNotRetrieved() {

		if (pullLayout.isPtrRefreshed())
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();

		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(eventsList);
		}
	}

	@Override
	public void itemsRetrieved(final IDataManager.ItemsContainer container) {

		// Restores the real adapter if a gone-fishing adapter was set after an earlier failure.
		if (eventsList.getExpandableListAdapter() instanceof GoneFishingAdapter)
			eventsList.setAdapter(adapter);

		// Pull-to-refresh and the first load replace the list. Load-more appends.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else  if (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListItems().clear();
		}
		
		mNextPage = container.nextPage;
		// A null next page marks the last page and disables load-more.
		pullLayout.setNoMore(mNextPage == null);

		getmListItems().addAll((Collection<? extends GBEvent>) (Collection) container.items);
		removeOldEvents();
		Collections.sort(getmListItems());
		// The groups are rebuilt from the filtered, sorted list before the change is announced.
		adapter.refreshDateGroups();

		((BaseAdapter) eventsList.getAdapter()).notifyDataSetChanged();

		// Expansion is applied only when some events survived filtering.
		if (getmListItems().size() != 0) {
			switch (mStartExpandableMode) {
			case NONE_OPENED:
				openOrCloseAllGroups(false);
				break;

			case ALL_OPENED:
				openOrCloseAllGroups(true);
				break;

			// Any other start mode collapses groups from index 1 onwards and then opens only group
			// 1.
			default:
				openOrCloseAllGroups(false);
				eventsList.expandGroup(1);
				break;
			}
		}

		// reload points on map
		if(mListener!= null)
			mListener.refreshMapPlaces(mListItems, mSubsectionIndex);
	}

	/**
	 * Same filter as the classic list: an event is dropped only when both its start and end are
	 * before now. Here now is taken once, so every event is compared against the same instant. The
	 * backward loop keeps removals from shifting unvisited indices.
	 */
	private void removeOldEvents() {

		Date now = new Date();
		int eventListSize = getmListItems().size()-1;
		GBEvent event;

		for (int i = eventListSize; i >= 0; i--) {
			event = getmListItems().get(i);
			if (event.getDateObject(event.getDate()).before(now) && event.getDateObject(event.getEndDate()).before(now)) {
				getmListItems().remove(i);
			}
		}

	}

	public ArrayList<GBEvent> getmListItems() {
		return mListItems;
	}

	/**
	 * Starts at index 1, so group 0 is never expanded or collapsed here. With 4 groups, only
	 * groups 1, 2 and 3 change.
	 */
	private void openOrCloseAllGroups(boolean doOpen) {
		for (int i = 1; i < adapter.getGroupCount(); i++) {
			if (doOpen)
				eventsList.expandGroup(i);
			else
				eventsList.collapseGroup(i);
		}
	}

	/**
	 * forbideClose set to true would force the expand branch. The only caller passes false.
	 */
	private void manageOnGroupClick(ExpandableListView parent, int groupPosition, boolean forbideClose) {

		// An open group in OPENING_ONE_OPENS_ALL mode collapses every group from 1. Any other
		// mode, including OPENING_ONE_CLOSE_OTHERS, collapses just the clicked group.
		if (parent.isGroupExpanded(groupPosition) && ! forbideClose) {
			if (mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL)
				openOrCloseAllGroups(false);
			else
				parent.collapseGroup(groupPosition);
		} else {
			// A closed group in OPENING_ONE_OPENS_ALL mode opens every group from 1.
			// OPENING_ONE_CLOSE_OTHERS collapses the rest and opens the clicked one. Other modes
			// open only the clicked group.
			if (mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_OPENS_ALL)
				openOrCloseAllGroups(true);
			else if (mExpandableMode == SettingsConstants.ExpandableMode.OPENING_ONE_CLOSE_OTHERS) {
				openOrCloseAllGroups(false);
				parent.expandGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}
		}
	}

	

	// //////// //
	// PTR RTLM //
	// //////// //

	public void onRefreshPTR() {
		// Records a stats event titled with the section name, then reloads with location allowed.
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		getMapItems(true);
	}

	/**
	 * Relies on mNextPage having been set by the previous itemsRetrieved. The placeholder becomes
	 * "lat,lon" when a location is known, for example 48.85 and 2.35 give "48.85,2.35". Otherwise
	 * it is removed.
	 */
	public void onRefreshRTLM() {

		String url = null;
		Location loc = GBGeolocManager.getInstance().getLastLocation();
		if (loc != null)
			url = mNextPage.replace("[GEOLOC]", loc.getLatitude() + "," + loc.getLongitude());
		else
			url = mNextPage.replace("[GEOLOC]", "");

		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, true, true, false);
	}

	/**
	 * A subsection index of -1 selects the section's own content URL, and any other index selects
	 * that subsection's URL. If Utils.isStringValid rejects the URL, no request is made.
	 */
	private void getMapItems(boolean useGeoloc) {

		String url = null;

		if(mSubsectionIndex == -1)
			url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		else
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);

		if (Utils.isStringValid(url)) {
			
			// A URL with the placeholder is either sent to the geolocated fetch or stripped of the
			// placeholder, depending on useGeoloc. A URL without it goes through the same call
			// onCreateView uses.
			if (hasGeolocPattern(url) && useGeoloc)
				getItemsWithGeoloc(url);
			else if (hasGeolocPattern(url))
				getItemsWithoutGeoloc(url);
			else
				DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		}
	}

	private void getItemsWithGeoloc(String url) {
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, true, false, true);
	}

	private void getItemsWithoutGeoloc(String url) {
		// The placeholder is removed, so the server receives the URL without any position.
		DataManager.instance().getItems(this, url.replace("[GEOLOC]", ""), mSectionId, mSubsectionIndex, true, false, true, false);
	}
	
	private boolean hasGeolocPattern(String url) {
		return url.contains("[GEOLOC]");
	}

}
