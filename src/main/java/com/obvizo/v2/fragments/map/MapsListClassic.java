/*
 * Shows a section's map places as a pull-to-refresh list that pages its data from DataManager and
 * opens a detail screen on tap. onCreateView builds the list and adapter and starts the first
 * load. DataManager answers through itemsRetrieved or itemsNotRetrieved, which update mPlacesList,
 * the adapter and the pull layout's indicators. The [GEOLOC] placeholder in content and next-page
 * URLs is filled with the last known latitude,longitude or removed. After each successful load the
 * same list goes to the listener so a companion map can redraw its places, while searches push a
 * separate results fragment.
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
import com.obvizo.v2.adapters.MapsListClassicAdapter;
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

public class MapsListClassic extends SearchMulticatListFragment {

	private static final String TAG = MapsListClassic.class.getSimpleName();
	
	private MapsListClassicAdapter adapter;
	private ListView placesList;
	/**
	 * Backing list exposed through getmListItems and handed to mListener. It is cleared and
	 * refilled in place and never reassigned, so every holder of the reference sees the current
	 * items.
	 */
	private ArrayList<GBMaps> mPlacesList = new ArrayList<GBMaps>();   
	
	private PullToRefreshLayout pullLayout;
	
	/**
	 * Null when the no-argument constructor is used; itemsRetrieved checks it before notifying.
	 */
	private MapsListPagerAdapter.MapsListListener mListener;
	
	public MapsListClassic(){
		super();
	}
	
	/**
	 * The parent keeps the section id and subsection index; a subsection index of -1 makes
	 * getMapItems use the section's own content URL.
	 */
	public MapsListClassic(String pSectionId, int pSubsectionIndex, MapsListPagerAdapter.MapsListListener listener){
		super(pSectionId, pSubsectionIndex);
		mListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
		// With search on, the top margin stays 0 so the search bar, not a settings margin, sits at
		// the top; the same four values feed initUI and the list padding.
		int marginTop = (mSearchEnabled) ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);

		// Passed to initUI as the view under the navbar: the search bar when search is on,
		// otherwise mFirstCell.
		View underNavBarRef = mSearchEnabled ? mSearchLL : mFirstCell;
		
		
      // Masquage du search view
        if (mSearchEnabled) mSearchLL.setVisibility(View.GONE);

        // Initialisation de la pull to refresh
        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        // initUI returns the list view it wraps; the cast relies on the LISTVIEW type requested
        // here, and the parent fragment must be a SimpleNavbarPagerFragment.
        placesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
		placesList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		
		adapter = new MapsListClassicAdapter(this, mSectionId);
		placesList.setAdapter(adapter);
		
		placesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Worked case: with search on, a tap at position 3 gives index 1, the second
				// loaded place; taps on the leading rows give negative values and are ignored.
				int itemPosition;
				// Si le champ de recherche est activé on fait un -2 pour recuperer l'index dans la liste (le -2 permet de ne pas prendre en compte les 2 premiers items ajoutés dans la liste)
				if (mSearchEnabled) itemPosition = position - 2;
				else   itemPosition = position - 1;
				
				if (itemPosition >= 0){
					Intent i = new Intent(getActivity(), MapsDetailClassicActivity.class);
					
					int nbItems = getmListItems().size();
					
					// The ids of every loaded place plus the tapped index are sent so the detail
					// screen can page through the whole list.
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
		
		// When the app is deactivated, paging stops and the gone-fishing notice is shown through
		// processGoneFishing.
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

		// Pull-to-refresh and a fresh non-paged load replace the list; a load-more answer, from
		// the indicator or flagged isRTLM, is appended.
		if (pullLayout.isPtrRefreshed()) {
			pullLayout.hidePullToRefresh(true);
			getmListItems().clear();
		} else if (pullLayout.isRtlmRefreshed())
			pullLayout.hideReleaseToLoadMore();
		else if (!itemsContainer.isRTLM)
			getmListItems().clear();

		// A null next page means the last page was reached, which turns load-more off.
		mNextPage = itemsContainer.nextPage;
		pullLayout.setNoMore(mNextPage == null);

		// The raw Collection cast lets the container's items be added as GBMaps without a checked
		// conversion.
		getmListItems().addAll((Collection<? extends GBMaps>) (Collection) itemsContainer.items);

		((BaseAdapter) placesList.getAdapter()).notifyDataSetChanged();

		// After a first page with search on, the hidden search bar is shown and row 1 is placed
		// getCategoryOffset pixels from the top.
		if (!itemsContainer.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			placesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			placesList.setSelectionFromTop(1, getCategoryOffset());
		}
		
		// Passes the same list instance the adapter displays.
		if ( mListener != null) mListener.refreshMapPlaces(mPlacesList, mSubsectionIndex);
	}

	public ArrayList<GBMaps> getmListItems(){
		return mPlacesList;
	}	
	
	@Override
	public void onRefreshPTR() {
		// Each manual refresh is logged with the section title before reloading.
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		getMapItems(true);
	}

	@Override
	public void onRefreshRTLM() {
		// Does nothing after the last page. The stored next-page URL still holds [GEOLOC], so it
		// is refilled with the current location, e.g. latitude 48.85 and longitude 2.35 give
		// "48.85,2.35", or stripped when no location is known.
		if (mNextPage != null) {
			Location loc = GBGeolocManager.getInstance().getLastLocation();
			String url;
			if (loc != null) {
				url = mNextPage.replace("[GEOLOC]", loc.getLatitude() + "," + loc.getLongitude());
			} else {
				url = mNextPage.replace("[GEOLOC]", "");
			}
			DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, true, true, false);
		} 
	}
	
	/**
	 * Picks the section URL when mSubsectionIndex is -1, else the subsection's. A URL with
	 * [GEOLOC] uses the geoloc request when useGeoloc is true, otherwise the placeholder is
	 * stripped. A URL without it uses DataManager's lookup by section and subsection, and an
	 * invalid URL starts no request.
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
		
		// Results open in a new fragment pushed on the root activity, with a back button and no
		// menu button, leaving this list unchanged.
		ResultSearchListWithMap fragment = new ResultSearchListWithMap(mSectionId, mSubsectionIndex);
		fragment.setSearchUrl(searchUrl);
		fragment.showMenuButton(false);
		fragment.showBackButton(true);
		
		((RootActivity) getActivity()).pushFragment(mSectionId, fragment, R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
