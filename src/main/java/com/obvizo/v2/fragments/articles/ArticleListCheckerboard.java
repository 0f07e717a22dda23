/*
 * Shows one subsection of a section's articles in a pull-to-refresh list and opens a tapped
 * article in the detail screen that the section's template selects. onCreateView builds the list,
 * attaches the adapter and asks DataManager for items, passing this fragment as the callback.
 * itemsRetrieved or itemsNotRetrieved then hides the active refresh indicator, updates the shared
 * item list and mNextPage, and refreshes the list. The list from getmItemsList() is filled by
 * those callbacks and read again on each click to build the ids sent to the detail screen, so
 * click positions index into it once header rows are removed.
 */
package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.adapters.ArticleListCheckerboardAdapter;
import com.obvizo.v2.adapters.GoneFishingAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

public class ArticleListCheckerboard extends SearchMulticatListFragment {

	private static final String TAG = ArticleListCheckerboard.class.getSimpleName();
	private ListView articlesList;
	private ArticleListCheckerboardAdapter adapter;
	/**
	 * Wraps the list view; its refresh state tells the load callbacks whether a load came from
	 * pull-to-refresh, from release-to-load-more or from neither.
	 */
	private PullToRefreshLayout pullLayout;

	public ArticleListCheckerboard() {
		super();
	}

	@SuppressLint("ValidFragment")
	public ArticleListCheckerboard(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
		GBLog.d(TAG, "page constructor " + pSubsectionIndex);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.common_list_fragment, getContentView(), true);
		
        // All four margins stay zero, so initUI gets zero top and bottom margins and the list gets
        // no padding.
        int marginLeft = 0;
        int marginTop = 0;
        int marginRight = 0;
        int marginBottom = 0;

		// initUI gets the search bar as the top view when search is on, and mFirstCell otherwise.
		View topView = this.mSearchEnabled ? this.mSearchLL : mFirstCell;
		
		if (this.mSearchEnabled)
		{
		    // The search bar stays hidden until a load that is not a load-more comes back, and
		    // itemsRetrieved shows it again then.
		    this.mSearchLL.setVisibility(View.GONE);
		}
		
		pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
		
		articlesList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, marginTop, marginBottom, 
		                                            this.mUnderNavbar, topView, mCategoryTemplate, mSectionId, 
		                                            (SimpleNavbarPagerFragment) getParentFragment(), this);


		articlesList.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		
		articlesList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		// The adapter is built with this fragment as well as the section id.
		adapter = new ArticleListCheckerboardAdapter(this, mSectionId);
		articlesList.setAdapter(adapter);
		articlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int itemPosition;
                
                // skip the header rows (one more when the search bar is shown)
                if (mSearchEnabled)
                    itemPosition = position - 2;
                else
                    itemPosition = position - 1;
                
                // With search on, a tap at position 2 gives item 0; taps on header rows give a
                // negative index and do nothing.
                if (itemPosition >= 0) {
                    SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
                    Intent i;

                    // Three toolbar templates each map to their own activity; any other template
                    // value falls back to the classic detail screen.
                    if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP)
                    {
                        i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
                    }
                    else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)
                    {
                        i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
                    }
                    else if (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)
                    {
                        i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
                    }
                    else
                    {
                        i = new Intent(getActivity(), ArticleDetailClassicActivity.class);
                    }
                    
                    // The detail screen gets the ids of every loaded item plus the tapped index
                    // into that id list, not just the one tapped id.
                    ArrayList<String> ids = new ArrayList<String>();
                    for (GBItem item : getmItemsList()) {
                        ids.add(item.getId());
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
		// Passes this fragment as the callback, so the result arrives through itemsRetrieved or
		// itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

		return v;
	}

	

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        GBLog.d(TAG, "destroying view " + mSubsectionIndex);
        super.onDestroyView();
    }
    
    @Override
    public void itemsNotRetrieved() {
        // Only the indicator that started the load is hidden; when neither is active, no indicator
        // changes.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        }
        else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }
        
        // When the app is deactivated, further paging is turned off and the gone-fishing view
        // replaces the normal content; otherwise only the no-content display is updated.
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(articlesList);
        }
        else {
        manageNoContentImageDisplay();
        }
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        GBLog.d(TAG, "retrieving items" + mSubsectionIndex);
        
        // A failed load may have swapped in the gone-fishing adapter, so the normal adapter is put
        // back before any new items are added.
        if (articlesList.getAdapter() instanceof GoneFishingAdapter)
            unlockFromGoneFishing(articlesList, adapter);
        
        // A pull-to-refresh or a first load replaces the list, and a release-to-load-more appends
        // to it; a load-more container with no active indicator also appends.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmItemsList().clear();
        }
        else if (pullLayout.isRtlmRefreshed()){
            pullLayout.hideReleaseToLoadMore();
        }
        else if (!container.isRTLM) {
            getmItemsList().clear();
        }
        
        this.mNextPage = container.nextPage;
        // A null next page marks the end, so release-to-load-more is turned off.
        pullLayout.setNoMore(mNextPage == null);
        
        getmItemsList().addAll(container.items);
        ((BaseAdapter)articlesList.getAdapter()).notifyDataSetChanged();
        
        // After a load that replaced the list, the search bar is shown, list children may take
        // focus, and row 1 is placed getCategoryOffset() pixels from the top.
        if (!container.isRTLM && this.mSearchEnabled) {
            mSearchLL.setVisibility(View.VISIBLE);
            articlesList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            articlesList.setSelectionFromTop(1, getCategoryOffset());
        }
        manageNoContentImageDisplay();
    }

	
	
}
