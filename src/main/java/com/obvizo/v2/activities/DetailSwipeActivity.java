package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.lang.ref.WeakReference;

/**
 * Base of the detail screens that page through a list of items. A subclass inflates its layout
 * into mRootContainer, assigns mNavbar and mPager, sets mPagerAdapter on the pager and supplies
 * the pages through newFragment/nbFragments. mPagerAdapter.getItem(i) hands back the page
 * fragment that is live at position i (kept in mFragList), so callers can reach the page on
 * screen; a fragment is created only for a position that has none.
 */
public abstract class DetailSwipeActivity extends FragmentActivity {

	protected ViewGroup mRootContainer;
	protected CommonNavbar mNavbar;
	protected ViewPager mPager;
	protected DetailPagerAdapter mPagerAdapter;
	protected String mSectionId;

	/** The live page fragments by position. */
	protected SparseArray<WeakReference<Fragment>> mFragList = new SparseArray<WeakReference<Fragment>>();

	protected abstract Fragment newFragment(int position);

	protected abstract int nbFragments();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.detail_swipe_activity);
		mRootContainer = (ViewGroup) findViewById(R.id.detail_swipe_root_container);
		mPagerAdapter = new DetailPagerAdapter();
	}

	/** Sets up the section's navbar found at navbarId as mNavbar, with a back button that closes the screen. */
	protected void initNavbar(int navbarId) {
		mNavbar = (CommonNavbar) findViewById(navbarId);
		mNavbar.initUI(mSectionId, -1);
		mNavbar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class DetailPagerAdapter extends FragmentStatePagerAdapter {

		DetailPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			WeakReference<Fragment> ref = mFragList.get(position);
			Fragment f = ref != null ? ref.get() : null;
			return f != null ? f : newFragment(position);
		}

		@Override
		public int getCount() {
			return nbFragments();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			mFragList.put(position, new WeakReference<Fragment>(f));
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mFragList.remove(position);
			super.destroyItem(container, position, object);
		}
	}

	@Override
	protected void onStart() {
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0) {
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}
}
