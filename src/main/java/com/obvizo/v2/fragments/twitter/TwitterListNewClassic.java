/*
 * Shows a section's tweets in a pull-to-refresh list and opens a detail screen when a tweet is
 * tapped. onCreateView inflates the list layout, pads it from the section's margin settings, sets
 * up the PullToRefreshLayout and the adapter, then asks DataManager for the first page with this
 * fragment as the receiver. The answer comes back through itemsRetrieved or itemsNotRetrieved.
 * Both read the pull layout's state to choose which indicator to hide, and itemsRetrieved also
 * uses it to decide whether mListTweets is replaced or extended.
 */
package com.obvizo.v2.fragments.twitter;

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
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.adapters.TwitterListNewClassicAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListNewClassic extends SimpleMulticatListFragment {
    
    private static final String TAG = TwitterListNewClassic.class.getSimpleName();

    private PullToRefreshLayout pullLayout;
    private ListView tweetsList;
    private TwitterListNewClassicAdapter adapter;
    /**
     * Backing list for the tweets on screen: cleared on a refresh or first load, extended on a
     * load-more, and sent whole to the detail screen on a tap.
     */
    private ArrayList<GBTwitter> mListTweets = new ArrayList<GBTwitter>(0);

    public TwitterListNewClassic() {
        super();
    }

    public TwitterListNewClassic(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the shared list layout into the superclass's content view and attaches it
        // there.
        inflater.inflate(R.layout.common_list_fragment, getContentView(), true);

        // Setup List Padding
        int padl = Settings.getGbsettingsSectionsMarginLeft(mSectionId, true);
        int padt = Settings.getGbsettingsSectionsMarginTop(mSectionId, true);
        int padr = Settings.getGbsettingsSectionsMarginRight(mSectionId, true);
        int padb = Settings.getGbsettingsSectionsMarginBottom(mSectionId, true);

        View underNavBarRef = mFirstCell;

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        // initUI returns the list inside the pull layout. The cast needs the parent fragment to be
        // a SimpleNavbarPagerFragment, or a ClassCastException is thrown here.
        tweetsList = (ListView) pullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, padt, padb, mUnderNavbar, underNavBarRef,
                mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
        tweetsList.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        // All four section margins become padding on the list itself; the outside-overlay style
        // draws the scroll bar at the view edge instead of inside that padding.
        tweetsList.setPadding(padl, padt, padr, padb);

        adapter = new TwitterListNewClassicAdapter(this, getActivity(), mSectionId);
        tweetsList.setAdapter(adapter);

        tweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                SettingsConstants.TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

                // Row 0 is treated as a non-tweet row, so position 1 maps to tweet 0 and a tap at
                // position 0 gives -1 and is dropped.
                int tweetIndex = pos - 1;
                if (tweetIndex >= 0) {
                    // Only the classic detail template opens a screen; any other template type
                    // makes a tap do nothing.
                    if (templateType == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC) {
                        Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
                        // The whole list goes with the selected index, e.g. a tap at position 3
                        // sends index 2.
                        intent.putParcelableArrayListExtra("items", getmListTweets());
                        intent.putExtra("selectedItem", pos - 1);
                        intent.putExtra("sectionIndex", mSectionId);
                        Activity act = getActivity();
                        GBLog.w(TAG, act.getClass().getName());
                        act.startActivity(intent);
                        // Called right after startActivity so the new screen slides in from the
                        // right.
                        act.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
                    }
                }
            }
        });

        // Starts the first load; the result arrives in itemsRetrieved or itemsNotRetrieved.
        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

        return v;
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        unlockFromGoneFishing(tweetsList, adapter);
        // A pull-to-refresh result replaces the list, a release-to-load-more result is appended,
        // and any other result, such as the first load, replaces it as well.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmListTweets().clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else {
            getmListTweets().clear();
        }
        mNextPage = container.nextPage;
        // A null nextPage means there is no further page, so load-more is turned off.
        pullLayout.setNoMore(mNextPage == null);
        // The raw double cast is unchecked: an item that is not a GBTwitter only fails later, when
        // it is read as one.
        getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);
        ((BaseAdapter) tweetsList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void itemsNotRetrieved() {
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }
        // When the app is deactivated, load-more stops and the list goes to processGoneFishing;
        // unlockFromGoneFishing is the call made first on each successful load.
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(tweetsList);
        }
    }

    public ArrayList<GBTwitter> getmListTweets() {
        return mListTweets;
    }
}
