package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.events.EventDetailMapFragment;
import com.obvizo.v2.models.GBEvent;

import java.util.ArrayList;

/**
 * The classic event detail pager (detail template agenda_detail_classic): one event page per
 * event, no ad, a back button. Extras: "items" (the GBEvent list), "selectedItem" (the page
 * opened; kept within the list, as the event map sends its index in its own list) and
 * "sectionIndex" (the section id).
 */
public class EventDetailActivity extends DetailSwipeActivity {

	private ArrayList<GBEvent> mEvents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getIntent().getStringExtra("sectionIndex");
		mEvents = getIntent().getParcelableArrayListExtra("items");

		getLayoutInflater().inflate(R.layout.event_detail_activity, mRootContainer, true);
		((ImageView) findViewById(R.id.main_background)).setImageDrawable(DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));
		initNavbar(R.id.navbar);

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(Math.max(0, Math.min(getIntent().getIntExtra("selectedItem", 0), nbFragments() - 1)));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageShown(position);
			}
		});
		pageShown(mPager.getCurrentItem());
	}

	private void pageShown(int position) {
		if (position < nbFragments()) {
			StatsManager.getInstance().trackPageView("EventDetail");
			StatsManager.getInstance().checkListAndAddItemForStats(mEvents.get(position), mEvents.get(position).getThumbnail(), mSectionId);
		}
	}

	@Override
	protected Fragment newFragment(int position) {
		return new EventDetailMapFragment(mSectionId, mEvents.get(position), false);
	}

	@Override
	protected int nbFragments() {
		return mEvents != null ? mEvents.size() : 0;
	}
}
