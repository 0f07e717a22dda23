/*
 * Shows a section's Facebook items in a pull-to-refresh list backed by FacebookListClassicAdapter.
 * onCreateView builds the list, applies the section's margins and cell spacing, attaches the
 * adapter and asks DataManager for items, with this fragment as the callback. itemsRetrieved
 * rebuilds or extends the shared item list, stores the page info, renumbers the item types and
 * then notifies the adapter. itemsNotRetrieved only hides the refresh indicators, and switches to
 * the gone-fishing state when the app is deactivated. The getters expose the live list, page info
 * and type map rather than copies.
 */
package com.obvizo.v2.fragments.facebook;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.FacebookListClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarListFragment;
import com.obvizo.v2.models.GBFacebookPageinfo;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The class to display a facebook listview in classic mode
 */
public class FacebookListClassic extends SimpleNavbarListFragment {

    // Tag name for the traces
    static final String TAG = FacebookListClassic.class.getSimpleName();

    // The listview widget
    private ListView facebookList;

    // The layout
    private PullToRefreshLayout pullLayout;

    // The list containing the items
    private ArrayList<GBItem> mListItems = new ArrayList<GBItem>(0);
    
    // Associates an integer with each item type, in order of first appearance
    private Map<String, Integer> itemsTypes = new HashMap<String, Integer>(0);

    // The page information
    private GBFacebookPageinfo mPageInfos = null;

    // The adapter
    private FacebookListClassicAdapter adapter;

    public FacebookListClassic() {
        super();
    }

    public FacebookListClassic(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The list layout is attached into the base fragment's content view, and items_list is
        // then looked up from the returned root view.
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        final int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId,true);
        final int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId,true);
        final int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId,true);
        final int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId,true);

        View underNavBarRef  = mFirstCell;

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);

        // Top and bottom margins go to initUI here, and are set again below as list padding, while
        // left and right become layout margins.
        facebookList = (ListView) pullLayout.initUI(getActivity(), this,
                PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, mUnderNavbar, underNavBarRef, mCategoryTemplate, mSectionId,this);

        // removing divider and resize it
        facebookList.setDivider(new ColorDrawable(Color.TRANSPARENT));

        int spacing = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_list_cell_spacing);
        facebookList.setDividerHeight(spacing);
        
        ((RelativeLayout.LayoutParams) facebookList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);

        facebookList.setPadding(0, marginTop, 0, marginBottom);

        adapter = new FacebookListClassicAdapter(this,getActivity(),mSectionId);
        facebookList.setAdapter(adapter);

        // Issued only after the adapter is set, so that itemsRetrieved can notify it.
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex,true);

        return v;
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        unlockFromGoneFishing(facebookList, adapter);
        // Pull-to-refresh and the first load replace the list, while release-to-load-more keeps
        // the current items and appends the new page.
        if(pullLayout.isPtrRefreshed()){
            pullLayout.hidePullToRefresh(true);
            getmListItems().clear();
        }
        else if(pullLayout.isRtlmRefreshed()){
            pullLayout.hideReleaseToLoadMore();
        } else {
            getmListItems().clear();
        }
        nextPage = container.nextPage;
        // A null nextPage means there are no more pages, so load-more is turned off.
        pullLayout.setNoMore(nextPage==null);

        getmListItems().addAll(container.items);

        // The container's infos must be a GBFacebookPageinfo or null, or this cast throws.
        setmPageInfos((GBFacebookPageinfo) container.infos);
        // Type numbers are rebuilt over the whole list on each load and start at 1 in order of
        // first appearance, for example photo, link, photo gives photo=1 and link=2.
        getItemsTypes().clear();
        int nbType = 1;
        for(GBItem item: getmListItems()){
            String type = item.getType();
            if(!getItemsTypes().containsKey(type)){
                getItemsTypes().put(type, nbType);
                nbType++;
            }
        }
        
        // Sorting only orders the debug log and leaves the map unchanged.
        Set<String> sortedKeys = new TreeSet<String>();
        sortedKeys.addAll(getItemsTypes().keySet());
        for(String key: sortedKeys){
            GBLog.d(TAG, key+":"+getItemsTypes().get(key));
        }

        ((BaseAdapter) facebookList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void itemsNotRetrieved() {
        if(pullLayout.isPtrRefreshed()){
            pullLayout.hidePullToRefresh(false);
        }
        else if(pullLayout.isRtlmRefreshed()){
            pullLayout.hideReleaseToLoadMore();
        }

        // Existing items stay visible on a failed load unless the app is deactivated, in which
        // case load-more is stopped and the list shows the gone-fishing state.
        if(DataManager.instance().isAppDeactivate()){
            pullLayout.setNoMore(true);
            processGoneFishing(facebookList);
        }
    }

    /**
     * @return the mListItems
     */
    public ArrayList<GBItem> getmListItems() {
        // This is the live list, so any change a caller makes shows up after the adapter's next
        // notify.
        return mListItems;
    }
    
    /**
     * @return the mPageInfos
     */
    public GBFacebookPageinfo getmPageInfos() {
        return mPageInfos;
    }

    /**
     * @param pageInfos the mPageInfos to set
     */
    public void setmPageInfos(GBFacebookPageinfo pageInfos) {
        this.mPageInfos = pageInfos;
    }
    
    /**
     * @return the itemsTypes
     */
    public Map<String, Integer> getItemsTypes() {
        return itemsTypes;
    }
}
