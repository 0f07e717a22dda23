/*
 * Shows a section's events in a pull-to-refresh list and opens a detail screen when a row is
 * tapped. onCreateView builds the list inside the layout, applies the section's margins, sets the
 * adapter and click listener, and then asks DataManager for items with this fragment as the
 * callback. The data comes back through itemsRetrieved or itemsNotRetrieved. Both manage the
 * refresh indicators and the gone-fishing state. On success, itemsRetrieved rebuilds mListItems by
 * dropping finished events and sorting the rest, and the click listener sends that whole list to
 * the detail screen.
 */
package com.obvizo.v2.fragments.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.activities.EventDetailActivity;
import com.obvizo.v2.activities.EventDetailMapActivity;
import com.obvizo.v2.adapters.EventsListClassicAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

public class EventListClassic extends SimpleMulticatListFragment  {
	
	private static final String TAG = EventListClassic.class.getSimpleName();
	private EventsListClassicAdapter adapter;
	private PullToRefreshLayout pullLayout;
	private ListView eventsList;

	/**
	 * The only store of loaded events. Initial and pull-to-refresh loads replace it, load-more
	 * appends to it, and every row click passes it whole to the detail screen.
	 */
	private ArrayList<GBEvent> mListItems = new ArrayList<GBEvent>(0);

	/**
	 * The platform re-creates fragments through a public no-argument constructor, so this one must
	 * exist.
	 */
	public EventListClassic() {

	}
	
	public EventListClassic(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}
	
	// Create View
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// The layout is attached to the content view (attachToRoot is true), so the pull layout is
		// looked up from v rather than taken from this call's return value.
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		
		View underNavBarRef = mFirstCell;
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI builds and returns the list view that sits inside the pull layout. The top and
		// bottom settings go into it and are also applied below as padding. Left and right become
		// plain layout margins.
		eventsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this); 
		((RelativeLayout.LayoutParams) eventsList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		// Top and bottom space is set as padding, so it lies inside the scrolling list rather than
		// around it.
		eventsList.setPadding(0, marginTop, 0, marginBottom);

		// Set the adapter
		adapter = new EventsListClassicAdapter(this, getActivity(), mSectionId); 
		eventsList.setAdapter(adapter);

		// Set the list's click listener
		eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				// Row 0 is the header and opens nothing; every later row is shifted down by one,
				// e.g. row 3 opens item 2.
				int adaptedPosition;
				if (position == 0)
					adaptedPosition = -1;
				else
					adaptedPosition = position - 1;

				if (adaptedPosition >= 0) {
					
						// Any template other than the banner one, including unknown values, opens
						// EventDetailActivity.
						SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

						Intent i = null;

						if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_CLASSIC ) {
							i = new Intent(getActivity(), EventDetailActivity.class);
						} else if (type == SettingsConstants.TemplateType.AGENDA_DETAIL_BANNER) {
							i = new Intent(getActivity(), EventDetailMapActivity.class);
						} else {
							i = new Intent(getActivity(), EventDetailActivity.class);
						}

						// The whole list is sent, and the shifted position indexes into it, so
						// that index refers to the filtered, sorted order built in itemsRetrieved.
						i.putParcelableArrayListExtra("items", getmListItems());
						i.putExtra("selectedItem", adaptedPosition);
						i.putExtra("sectionIndex", mSectionId);

						Activity activity = getActivity();
						activity.startActivity(i);
						activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
					
				}

			}
		});

		GBLog.d(TAG, "mSubsectionIndex = " + mSubsectionIndex);
		// The reply arrives later through itemsRetrieved or itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}
	
	@Override
	public void itemsNotRetrieved() {
		
		// Only the indicator that started this load is closed. A failed pull-to-refresh passes
		// false, where a successful one passes true.
		if (pullLayout.isPtrRefreshed())
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();		
		
		// When the app is deactivated, load-more is switched off and the gone-fishing view
		// replaces the list.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(eventsList);
		}
	}

	@Override
	public void itemsRetrieved(final IDataManager.ItemsContainer container) {
		
		boolean noMore = true;

		// If a gone-fishing adapter took over after an earlier failure, the real adapter is put
		// back before the new data is shown.
		if (eventsList.getAdapter() instanceof GoneFishingAdapter)
			unlockFromGoneFishing(eventsList, adapter);

		// Pull-to-refresh and the first load replace the list. Load-more keeps what is already
		// there and appends.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if  (pullLayout.isRtlmRefreshed()) {
			pullLayout.hideReleaseToLoadMore();
		} else {
			getmListItems().clear();
		}

		// A null next page marks the last page and switches load-more off.
		mNextPage = container.nextPage;
		if (mNextPage != null)
			noMore = false;

		pullLayout.setNoMore(noMore);

		// The raw Collection cast bridges the container's element type. Each element is assumed to
		// be a GBEvent.
		getmListItems().addAll((Collection<? extends GBEvent>) (Collection) container.items);
		removeOldEvents();
		// Sorts by GBEvent's own compareTo order.
		Collections.sort(getmListItems());

		((BaseAdapter) eventsList.getAdapter()).notifyDataSetChanged();
	}
	
	/**
	 * Drops every event whose start and end both lie before now. An event that started yesterday
	 * and ends tomorrow is kept. The loop runs backwards, so removing index i never shifts an
	 * entry it has yet to visit.
	 */
	private void removeOldEvents() {

		for (int i = getmListItems().size() - 1; i >= 0; i--) {
			GBEvent event = getmListItems().get(i);
			Date now = new Date();
			if (event.getDateObject(event.getDate()).before(now) && event.getDateObject(event.getEndDate()).before(now)) {
				getmListItems().remove(i);
			}
		}
	}

	public ArrayList<GBEvent> getmListItems() {
		return mListItems;
	}
	
	
	
}
