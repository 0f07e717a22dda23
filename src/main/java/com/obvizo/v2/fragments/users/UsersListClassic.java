/*
 * Shows a section's users as a pull-to-refresh list backed by an in-memory list that grows page by
 * page. onCreateView builds the list inside the superclass content view, attaches the adapter and
 * requests the first page, passing this fragment to DataManager as the callback target.
 * itemsRetrieved replaces or extends the list depending on how the load was triggered, stores the
 * next-page URL that onRefreshRTLM later follows, and hands the whole list to the optional map
 * listener. The pull layout's refresh state tells each callback which spinner to hide.
 */
package com.obvizo.v2.fragments.users;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.UsersListClassicAdapter;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBGeolocManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public class UsersListClassic extends SearchMulticatListFragment{
	private static final String TAG = UsersListClassic.class.getSimpleName();
	
	private UsersListClassicAdapter adapter;
	private ListView usersList;
	private PullToRefreshLayout pullLayout;
	
	/**
	 * The list getmListItems returns; itemsRetrieved clears or appends to it, and it is what the
	 * map listener receives.
	 */
	private ArrayList<GBUser> mUsersList = new ArrayList<GBUser>();
	/**
	 * Stays null when the no-argument constructor is used, and itemsRetrieved then skips the map
	 * update.
	 */
	private UsersListPagerAdapter.UsersListMapListener mListener;
	
	public UsersListClassic () {};
	public UsersListClassic (String pSectionId, int pSubsectionIndex, UsersListPagerAdapter.UsersListMapListener listener) {
	    super (pSectionId, pSubsectionIndex);
	    mListener = listener;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
	    // The list layout is inflated into the superclass content view, so the superclass view has
	    // to be created first.
	    View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
        
        // RETRIEVING THE MARGINS
        int marginTop = mSearchEnabled ? 0 : Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
		
	    // With search enabled the top margin is 0 and the search bar becomes the list's first
	    // view; it stays hidden until itemsRetrieved shows it after a fresh load.
	    View firstView = mSearchEnabled ? mSearchLL : mFirstCell;
	    if (mSearchEnabled)
            mSearchLL.setVisibility(View.GONE);
	    
	    // INIT OF THE VIEW
	    pullLayout = (PullToRefreshLayout)v.findViewById(R.id.items_list);
	    // initUI builds the ListView inside the pull layout and returns it; the margins are then
	    // also applied as padding so the rows are inset on all four sides.
	    usersList= (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW,
                marginTop, marginBottom, mUnderNavbar, firstView, mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
	    usersList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
	    
	    // The adapter only redraws when itemsRetrieved calls notifyDataSetChanged after changing
	    // the list.
	    adapter = new UsersListClassicAdapter(this, mSectionId);
        usersList.setAdapter(adapter);
        
        
        usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View view, int pos, long arg3) {
            }
        });
	    
	    // The first page is requested as soon as the view exists; its result arrives in
	    // itemsRetrieved or itemsNotRetrieved.
	    getUsersItems(true);
		return v;
	}
	
	
	@Override
    public void itemsNotRetrieved() {
		// A failed load only hides whichever spinner is showing, passing false where
		// itemsRetrieved passes true; the items already shown are kept.
		if(pullLayout.isPtrRefreshed())
            pullLayout.hidePullToRefresh(false);
        else if(pullLayout.isRtlmRefreshed())
            pullLayout.hideReleaseToLoadMore();
		
		// When DataManager reports the app as deactivated, load-more is turned off and the list
		// enters the gone-fishing state, which the next successful itemsRetrieved undoes.
		if(DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(usersList);
        }
	}
	
	
	@Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        // Any gone-fishing state left by an earlier failure is cleared before new items are shown.
        unlockFromGoneFishing(usersList, adapter);
		
		// IF THE REFRESH CAME FROM PTR
        if(pullLayout.isPtrRefreshed()) {
            // Order matters: pull-to-refresh replaces the list, load-more appends, and any other
            // load replaces unless the container marks itself as a load-more page. Example: a
            // category change with neither spinner active and isRTLM false clears the list, then
            // adds page one.
            pullLayout.hidePullToRefresh(true);
            getmListItems().clear();
        }
        // ELSE, IF IT CAME FROM RTLM
        else if(pullLayout.isRtlmRefreshed())
            pullLayout.hideReleaseToLoadMore();    
        // IF THIS IS A NORMAL REFRESH FOLLOWING A CATEGORY CHANGE
        else if(!container.isRTLM)
        	getmListItems().clear();
		
		// UPDATE THE NEXT PAGE
        mNextPage = container.nextPage;
		// A null next page means the last page was reached, so load-more is disabled; otherwise
		// onRefreshRTLM follows mNextPage.
		pullLayout.setNoMore(mNextPage == null);
		
		// ADD THE NEW ITEMS TO THE USED LIST
		getmListItems().addAll((Collection<? extends GBUser>) (Collection) container.items);
		
		// UPDATE THE ADAPTER WITH THE NEW LIST
		((BaseAdapter) usersList.getAdapter()).notifyDataSetChanged();
		
		// IF THE USER IS CHANGING THE CATEGORY, RESET THE SCROLL POSITION
        if(!container.isRTLM && mSearchEnabled){
			// Only after a fresh load with search on: the search bar reappears and row 1 is placed
			// getCategoryOffset() pixels from the top of the list.
			mSearchLL.setVisibility(View.VISIBLE);
        	// FOCUS_AFTER_DESCENDANTS lets a child such as the search field take focus before the
        	// list itself does.
        	usersList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			usersList.setSelectionFromTop(1, getCategoryOffset());
        }
		
		if(mListener != null) {
		    // The whole accumulated list is sent, not just the new page.
		    mListener.refreshMapPoints(mUsersList, mSubsectionIndex);
		}
	}

    /**
     * Returns the live list, not a copy, so changes made through it are seen by this fragment and
     * its map listener.
     */
    public ArrayList<GBUser> getmListItems () {
        return mUsersList;
    }
	
	
	@Override
    public void onRefreshPTR() {
		// A refresh event is logged under the section title before the first page is requested
		// again.
		StatsManager.getInstance().trackEvent("Section", "Refreshed", Settings.getGbsettingsSectionsTitle(mSectionId));
		getUsersItems(true);
    }
	
	@Override
    public void onRefreshRTLM() {
        // test if we have a 'next_page' pointer
        if(mNextPage != null)
        {
            // get the last geoloc
            String url;
            Location loc = GBGeolocManager.getInstance().getLastLocation();
            if (loc != null)
            {
                // The next-page URL may carry a [GEOLOC] placeholder, replaced by the last known
                // location as "lat,lng", e.g. 48.85,2.35; with no location it is removed.
                url = mNextPage.replace("[GEOLOC]", loc.getLatitude() + "," + loc.getLongitude());
            }
            else
            {
                url = mNextPage.replace("[GEOLOC]", "");
            }
            DataManager.instance().getItems(this, url, mSectionId, mSubsectionIndex, false, true, true, false);
        }
    }
	
	/**
	 * Always requests the first page of this section and subsection from the same fixed URL.
	 */
	private void getUsersItems (boolean useGeoloc) {
		DataManager.instance().getItems(this, "http://users.example/docs/userslist_0_0.json", mSectionId, mSubsectionIndex, true, false, true, false);
	}
	
}
