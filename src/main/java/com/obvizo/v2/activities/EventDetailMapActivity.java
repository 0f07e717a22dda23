/*
 * Pages through a list of events passed in the intent, one EventDetailMapFragment per event, with
 * a banner ad area and a share button. onCreate reads the section id, the events and the starting
 * index, builds the navbar, toolbar and background, and registers a page listener that records
 * stats and refreshes the banner. The pager adapter is attached only when the banner manager calls
 * onAdExists or onAdFailed, so each fragment is created already knowing whether an ad is shown.
 * onResume creates the banner manager once and refreshes it on later resumes, and onStop stops it.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.ads.NativeAd;
import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.ads.AdsBannerManager;
import com.obvizo.v2.data.ads.AdsManagerListener;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.events.EventDetailMapFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.MapsDetailClassicToolbar;

import java.util.ArrayList;

public class EventDetailMapActivity extends DetailSwipeActivity implements AdsManagerListener, AbstractToolbar.CommonToolbarListener
{

	/**
	 * Holds the requested start page until the adapter is attached, then tracks the selected page;
	 * the ad callbacks use it both as the first setCurrentItem target and to find the fragment to
	 * notify.
	 */
	private int				mSelectedIndex	= 0;

	/**
	 * Passed into every fragment built by newFragment; it stays false until the first ad callback
	 * arrives.
	 */
	private boolean			mHasAdView;
	private ViewGroup		mAdView;
	
	private ArrayList<GBEvent>	mEvents;

	private Activity mActivity;
    private AdsBannerManager bannerManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mActivity = this;
		
		mSectionId = getIntent().getExtras().getString("sectionIndex");
		mEvents = getIntent().getParcelableArrayListExtra("items");
		// Clamped into the list's range: with 5 events a requested 7 becomes 4 and -2 becomes 0,
		// and an empty list yields 0.
		mSelectedIndex = Math.max(0, Math.min(getIntent().getExtras().getInt("selectedItem"), mEvents.size() - 1));

		getLayoutInflater().inflate(R.layout.event_detail_activity, mRootContainer, true);
		
		mNavbar = (CommonNavbar) findViewById(R.id.navbar);

		mNavbar.initUI(mSectionId, -1);
			
		CommonNavbarButton backButton = CommonNavbarButton.createBackButton(this, mSectionId);
		
		mNavbar.addLeftButton(backButton, new OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
		
        MapsDetailClassicToolbar toolbar= new MapsDetailClassicToolbar(this);
        toolbar.initUI(this, mSectionId, this);
        
        mNavbar.addToolbar(toolbar, Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId),  Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId));

		ImageView background = (ImageView) findViewById(R.id.main_background);
		
		//get the drawable
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

		background.setImageDrawable(backgroundDrawable);
		
		mPager = (ViewPager) findViewById(R.id.viewpager);
		
		
		StatsManager.getInstance().trackPageView("EventDetail");
		// The pager has no adapter yet, so getCurrentItem returns its initial 0 here and the first
		// event is the one passed for stats.
		StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

        // Read once and captured by the page listener, which uses it on every page change.
        final boolean needToReturnPageNumber = getIntent().getExtras().getBoolean("pageNumberReturn", false);

		
		mPager.setOnPageChangeListener(new OnPageChangeListener()
		{


			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			    
			}

			@Override
			public void onPageSelected(int position)
			{
			    if(needToReturnPageNumber)
                {
                    // 0 equals Activity.RESULT_CANCELED, so page 0 is reported as -555 instead;
                    // page 3, for example, sets result code 3.
                    setResult((position == 0) ? -555 : position);
                }
			    
				mSelectedIndex = position;
				StatsManager.getInstance().trackPageView("EventDetail");
				StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(mPager.getCurrentItem()), mEvents.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);

				// The banner manager is only created in onResume, so this check covers page events
				// that fire before it exists.
				if(bannerManager != null)
				{
				    bannerManager.refreshBanner(mActivity);
				}
			}
		});

		mAdView = (ViewGroup) findViewById(R.id.ad_view);
	}

	@Override
	public void onResume()
	{
		super.onResume();

        // The manager is created on the first resume only; later resumes refresh the existing
        // banner, which onStop has stopped.
        if(bannerManager == null)
        {
            bannerManager = new AdsBannerManager(this, this, true);
        }
        else
        {
            bannerManager.refreshBanner(this);
        }
	}

	@Override
	protected Fragment newFragment(int position)
	{
		// Each fragment gets mHasAdView as it stands at the moment it is built.
		return new EventDetailMapFragment(mSectionId, mEvents.get(position), mHasAdView);
	}

	@Override
	protected int nbFragments()
	{
		return mEvents.size();
	}

	@Override
	public void onAdExists(View v)
	{
		// Any earlier ad view is removed first, so the area holds only the latest ad.
		mAdView.removeAllViews();
		mAdView.addView(v);
		mAdView.setVisibility(View.VISIBLE);
		mHasAdView = true;

		// The first ad result, success or failure, attaches the adapter and jumps to
		// mSelectedIndex; later results only call onAdRetrieved on the fragment the adapter
		// returns for the selected index.
		if (mPager.getAdapter() == null)
		{
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		} else
		{
			EventDetailMapFragment f = (EventDetailMapFragment) mPagerAdapter.getItem(mSelectedIndex);

			f.onAdRetrieved();
		}
	}

	@Override
	public void onAdFailed()
	{
		// Same flow as onAdExists, except the ad area is hidden and fragments are told there is no
		// ad.
		mAdView.setVisibility(View.GONE);
		mHasAdView = false;

		if (mPager.getAdapter() == null)
		{
			mPager.setAdapter(mPagerAdapter);
			mPager.setCurrentItem(mSelectedIndex);
		} else
		{
			EventDetailMapFragment f = (EventDetailMapFragment) mPagerAdapter.getItem(mSelectedIndex);

			f.onAdRetrieved();
		}
	}

    /**
     * Native ads are not used by this screen, so this callback does nothing.
     */
    @Override
    public void onAdExists(NativeAd nativeAd) {
        
    }


    public void onCloseAd() {
        
        if(bannerManager != null)
        {
            bannerManager.stopBanner();
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        onCloseAd();
    }

    @Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item)
	{
		// Sharing always uses the event on the page currently shown.
		GBEvent currentEvent = mEvents.get(mPager.getCurrentItem());
		switch (item.getType())
		{
			case SHARE:
				IntentUtils.share(this, currentEvent.getTitle(), currentEvent.getUrl(), currentEvent.getId(), mSectionId);
				break;
			default:
				break;
		}
	}
}
