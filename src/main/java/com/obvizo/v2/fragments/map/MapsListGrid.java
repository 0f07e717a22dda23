/*
 * Shows a section's map places as a pull-to-refresh list backed by MapsListGridAdapter, with every
 * list margin fixed at zero, and opens a detail screen on tap. onCreateView builds the list,
 * adapter and tap handler, then starts the first load. DataManager replies through itemsRetrieved
 * or itemsNotRetrieved, which refresh mPlacesList, the adapter and the pull layout's indicators.
 * URLs carry a [GEOLOC] placeholder that is filled with the last known latitude,longitude or
 * removed. Each successful load passes the list to the listener for a companion map, and searches
 * push a separate results fragment.
 */
package com.obvizo.v2.fragments.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.RootActivity;
import com.obvizo.v2.adapters.MapsListGridAdapter;
import com.obvizo.v2.adapters.MapsListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public class MapsListGrid extends SearchMulticatListFragment {

	private static final String TAG = MapsListGrid.class.getSimpleName();
	
	private MapsListGridAdapter adapter;

	private ListView placesList;

	private PullToRefreshLayout pullLayout;
	
	/**
	 * Filled and cleared in place and never reassigned, so the adapter and mListener always see
	 * the current items through the same reference.
	 */
	private ArrayList<GBMaps> mPlacesList = new ArrayList<GBMaps>(); 
	/**
	 * Null when built with the no-argument constructor; itemsRetrieved checks before calling it.
	 */
	private MapsListPagerAdapter.MapsListListener mListener;
	
	public MapsListGrid(){
		super();
	}
	
	/**
	 * A subsection index of -1 makes getMapItems load the section's own content URL.
	 */
	public MapsListGrid(String pSectionId, int pSubsectionIndex, MapsListPagerAdapter.MapsListListener listener){
		super(pSectionId, pSubsectionIndex);
		mListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		// Passed to initUI as the view under the navbar: the search bar when search is on,
		// otherwise mFirstCell.
		final View underNavBarRef = mSearchEnabled ? mSearchLL : mFirstCell;
		// All margins are zero here whatever the search state; they go both to initUI and to the
		// list padding.
		final int marginTop = 0;
		final int  marginBottom = 0; 
		final int  marginRight = 0;
		final int  marginLeft = 0;
				
		if (mSearchEnabled) mSearchLL.setVisibility(View.GONE);
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		// initUI returns the list view it wraps; the cast relies on the LISTVIEW type requested,
		// and the parent fragment must be a SimpleNavbarPagerFragment.
		placesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
		
		adapter = new MapsListGridAdapter(this, mSectionId);
		placesList.setAdapter(adapter);
		placesList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		
		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Worked case: without search, a tap at position 1 gives index 0, the first place;
				// the leading row gives -1 and is ignored.
				int itemPosition;
				// Si le champ de recherche est activé on fait un -2 pour recuperer l'index dans la liste (le -2 permet de ne pas prendre en compte les 2 premiers items ajoutés dans la liste)
				if (mSearchEnabled) itemPosition = position - 2;
				else   itemPosition = position - 1;
				
				if (itemPosition < 0) return;
				
				Intent i = new Intent(getActivity(), MapsDetailClassicActivity.class);
				
				int nbItems = getmListItems().size();
				
				// All loaded ids plus the tapped index let the detail screen page through the
				// whole list.
				ArrayList<String> ids = new ArrayList<String>(nbItems);
				for (int j=0;j<nbItems;j++){
					ids.add(getmListItems().get(j).getId());
				}
				
				i.putStringArrayListExtra("items", ids);
				i.putExtra("subsectionIndex", mSubsectionIndex);
				i.putExtra("selectedItem", itemPosition);
				i.putExtra("sectionIndex", mSectionId);
				
				Activity activity = getActivity();
				GBLog.w(TAG, activity.getClass().getName());
				
				activity.startActivity(i);
				activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			}
		});
		
		// The first load fills [GEOLOC] with the device location when the URL contains it.
		getMapItems(true);
		return v;

	}

	@Override
	public void itemsNotRetrieved() {
		// Hides whichever refresh indicator started the failed request.
		if (pullLayout.isPtrRefreshed()) 
			pullLayout.hidePullToRefresh(false);
		else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		
		// When the app is deactivated, paging is turned off and the gone-fishing notice is shown
		// through processGoneFishing.
		if (DataManager.instance().isAppDeactivate()) {
			pullLayout.setNoMore(true);
			processGoneFishing(placesList);
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer itemsContainer) {
		// Je décide d'unlock le lock de la notice gone fishing
		// Ici j'unlock dès que je suis appelé par le listener.
		unlockFromGoneFishing(placesList, adapter);

		// Pull-to-refresh or a fresh non-paged load replaces the list; a load-more answer is
		// appended to it.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		else if (!itemsContainer.isRTLM)
			getmListItems().clear();

		// A null next page means no more pages, which disables load-more.
		mNextPage = itemsContainer.nextPage;
		pullLayout.setNoMore(mNextPage == null);

		getmListItems().addAll((Collection<? extends GBMaps>) (Collection) itemsContainer.items);

		((BaseAdapter) placesList.getAdapter()).notifyDataSetChanged();

		// After a first page with search on, the search bar reappears and row 1 is placed
		// getCategoryOffset pixels from the top.
		if (!itemsContainer.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			placesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			placesList.setSelectionFromTop(1, getCategoryOffset());
		}
		
		if ( mListener != null) mListener.refreshMapPlaces(mPlacesList, mSubsectionIndex);
	}
	
	public ArrayList<GBMaps> getmListItems(){
		return mPlacesList;
	}	
	
	@Override
	public void onRefreshPTR() {
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		getMapItems(true);
	}

	@Override
	public void onRefreshRTLM() {
		// The stored next-page URL still holds [GEOLOC], which is refilled with the current
		// location, e.g. "48.85,2.35", or stripped when none is known.
		String url = mNextPage;
		Location loc = GBGeolocManager.getInstance().getLastLocation();
		if (loc != null) url = url.replace("[GEOLOC]", loc.getLatitude() + "," + loc.getLongitude());
		else url = url.replace("[GEOLOC]", "");
		
		DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, true, true, false);
	}
	
	/**
	 * Chooses the section or subsection URL, then the geoloc request, the stripped-placeholder
	 * request, or DataManager's default lookup when there is no placeholder; an invalid URL starts
	 * no request.
	 */
	private void getMapItems(boolean useGeoloc){
		String url;
		if (mSubsectionIndex== -1) url = Settings.getGbsettingsSectionsContentUrl(mSectionId);
		else  url = Settings.getGbsettingsSectionsSubsectionsContentUrl(mSectionId, mSubsectionIndex);
		
		if (Utils.isStringValid(url)){
			if(hasGeolocPattern(url) && useGeoloc) getItemsWithGeoloc(url);
			else if (hasGeolocPattern(url)) getItemsWithoutGeoloc(url);
			else  DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		}
	}

	private void getItemsWithGeoloc(String url){
		DataManager.instance().getItemsByGeoloc(this, url, mSectionId, mSubsectionIndex, true, false, true);
	}
	
	private void getItemsWithoutGeoloc(String url){
		DataManager.instance().getItems(this, url.replace("[GEOLOC]", ""), mSectionId, mSubsectionIndex, true, false, true, false);
	}

	private boolean hasGeolocPattern(String url){
		return url.contains("[GEOLOC]");
	}
	
	@Override
	public void search(String keywords) {
		
		// The keywords are percent-encoded, e.g. "pizza bar" becomes "pizza%20bar".
		keywords = Uri.encode(keywords);
		String searchUrl = getSearchUrlPattern().replace("[KEYWORDS]", keywords);
		Location phoneLocation = GBGeolocManager.getInstance().getLastLocation(); 
		
		if (phoneLocation == null) searchUrl =  searchUrl.replace("[GEOLOC]", "");
		else searchUrl = searchUrl.replace("[GEOLOC]", phoneLocation.getLatitude()+","+phoneLocation.getLongitude());
		
		// Results open in a fragment pushed on the root activity with a back button and no menu
		// button.
		ResultSearchListWithMap fragment = new ResultSearchListWithMap(mSectionId, mSubsectionIndex);
		fragment.setSearchUrl(searchUrl);
		fragment.showMenuButton(false);
		fragment.showBackButton(true);
		
		((RootActivity) getActivity()).pushFragment(mSectionId, fragment, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}

}
