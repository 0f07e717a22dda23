/*
 * Shows a section's map points as a horizontally scrolling pair of panels: a per-subsection list
 * pager on one side and a full-width map fragment on the other. The list adapter reports each
 * subsection's points through mMapsListListener, which caches them by subsection index and pushes
 * them to the map when they belong to the visible page. Swiping the pager replays the cached
 * points for the new page. A navbar button, added only when the section shows a list, animates the
 * container between the two panels and hides or shows the subsection menu.
 */
package com.obvizo.v2.fragments.map;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.MapsListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.List;

public class MapsListPagerFragment extends SimpleNavbarPagerFragment {

	private static final String TAG = MapsListPagerFragment.class.getSimpleName();

	/**
	 * Horizontally scrolled holder of both panels: scrollX 0 shows the list and scrollX
	 * mDeviceWidth shows the map, and toggleMapAndList picks its direction from this offset.
	 */
	private LinearLayout			mFragmentContainer;
	private SettingsConstants.TemplateType mTemplateType;

		//Datas
	private MapListFragment		mMapListFragment;
	/**
	 * Last points reported per subsection index, so a page selected later can redraw its markers
	 * without asking the adapter again.
	 */
	private SparseArray<List<GBMaps>> mMapsListItemsBySubsection = new SparseArray<List<GBMaps>>();
	/**
	 * Screen width in pixels, used both as the map panel's width and as the scroll offset that
	 * brings the map into view.
	 */
	private int mDeviceWidth;
	/** Height of the space under the navbar with the subsection menu shown, given back when the menu shows again. */
	private int mUnderNavbarHeight;

	public MapsListPagerFragment() {
		super();
	}

	/**
	 * Only this constructor sets mTemplateType; after the no-argument constructor it stays null
	 * when handed to the adapter.
	 */
	public MapsListPagerFragment(String pSectionId, int pSubsectionIndex,
			SettingsConstants.TemplateType template)
	{
		super(pSectionId, pSubsectionIndex);
		mTemplateType = template;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		GBLog.i(TAG, "onCreateView");

			//Preparing the background
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mUnderNavbarHeight = mUnderNavbar.getLayoutParams().height;
		// The layout is inflated into the parent's content view, so the findViewById calls below
		// search the view returned by super.onCreateView.
		inflater.inflate(R.layout.maps_list_pager_fragment, getContentView(), true);
		mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
		FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);
		mDeviceWidth = getResources().getDisplayMetrics().widthPixels;

			//Creating the pager
		mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
		// The adapter receives mMapsListListener, which is the only path by which point lists
		// reach the cache and the map.
		FragmentStatePagerAdapter adapter = new MapsListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType, mMapsListListener);
		mPager.setAdapter(adapter);

			//Initiating the map fragment
		mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.FILL_PARENT));
		// A map that the child fragment manager kept while the view was rebuilt is reused.
		mMapListFragment = (MapListFragment) getChildFragmentManager().findFragmentById(mapContainer.getId());
		if (mMapListFragment == null) {
			mMapListFragment = new MapListFragment(mSectionId);

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// The tag includes hashCode so that each instance adds its map under its own tag in the
			// child fragment manager.
			ft.add(mapContainer.getId(), mMapListFragment, "map" + hashCode());
			ft.commit();
		}

 			//If we need to display the list too
		if(Settings.getGbsettingsSectionsDisplaylist(mSectionId)){
			boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);

				//Preparing the map/list switch button
			CommonNavbarButton rightButton = CommonNavbarButton.createTwoStatesButton(this.getActivity(),  mSectionId, R.drawable.maps_list_icon, R.drawable.maps_point_icon);
			// When the map comes first the view jumps to it at once, and the button starts
			// selected; selected therefore means the map is showing.
			if(!displayListFirst) {
				scrollToMapWithoutAnim();
				rightButton.setSelected(true);
			}
			mNavbar.addRightButton(rightButton, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MapsListPagerFragment.this.toggleMapAndList();
					// The selected state is flipped after each toggle so the button icon follows
					// the panel on screen.
					v.setSelected(!v.isSelected());
				}
			});

		} else scrollToMapWithoutAnim();

		// Runs last because it installs a listener on mPager, which is assigned above.
		initPagerBehaviour();
		return v;
	}

	@Override
	protected void initPagerBehaviour()
	{
		super.initPagerBehaviour();
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
                setSelection(position);
                // Selecting a page both updates the subsection menu and redraws the map with that
                // page's cached points.
                refreshMarkersOnMap(position);
            }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){};
			@Override
			public void onPageScrollStateChanged(int state){};
		});
	}

	/**
	 * Inner class that allows you to smoothly change the container's scroll position.
	 */
	private class ScrollAnim extends Animation{

		private int mInitialX;
		private int mTargetedX;

		public ScrollAnim(int initialX, int targetedX){
			mInitialX = initialX;
			mTargetedX = targetedX;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear blend of the two offsets by interpolated time; for example 1080 to 0 at time
			// 0.5 gives scrollX 540, so the container scrolls instead of being translated.
			int newScrollX = (int)(mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
			mFragmentContainer.scrollTo(newScrollX, 0);
		}

	}

	/**
	 * Used to toggle between the map and the list.
	 */
	private void toggleMapAndList(){
		Animation ani;

			//If we want to display the list
		if(mFragmentContainer.getScrollX() != 0) {
			ani = new ScrollAnim(mFragmentContainer.getScrollX(),0);

				//If we display the subsections after the list
			if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1){
				// The subsection menu is shown again only when the scroll back to the list has
				// finished.
				ani.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						MapsListPagerFragment.this.showOrHideCategorie(true);
					}
				});
			}

				//We want to display the map
		} else {
			// Going to the map always starts from 0 and ends one screen width to the right.
			ani = new ScrollAnim(0, mDeviceWidth);

				//If we display the subsections after the list
			if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
				// Going to the map hides the menu immediately, before the scroll starts.
				showOrHideCategorie(false);
			}
		}

		// 300 ms with deceleration; the same settings apply in both directions.
		ani.setDuration(300L);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setStartOffset(0L);
		mFragmentContainer.startAnimation(ani);
	}

	/**
	 * Used to display or hide the subsection navigation menu.
	 */
	private void showOrHideCategorie(boolean toVisible)
	{
		// Only the three listed menu styles are handled; for any other value the switch changes
		// nothing.
		switch (mCategoryTemplate) {
			case CIRCLEBAND:
				mCircleBand.setVisibility(toVisible ? View.VISIBLE : View.GONE);
				break;
			case PAGER:
				mCategoryPagerIndicator.setVisibility(toVisible ? View.VISIBLE : View.GONE);
				break;
			case DROPDOWN:
				mCategorieDropdown.setVisibility(toVisible ? View.VISIBLE : View.GONE);
				break;
		}
		// When the menu is hidden, the space under the navbar shrinks to the navbar's own height,
		// and it gets back its height with the menu when the menu shows again.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
		params.height = toVisible ? mUnderNavbarHeight : mNavbar.getHeight();
		mUnderNavbar.setLayoutParams(params);
	}

	/**Used when we wants to change the map's position without animation,
	 * and also wants to hide the subsection navigation menu. */
	private void scrollToMapWithoutAnim(){
		// The offset is set directly, so the map appears with no animation.
		mFragmentContainer.scrollTo(mDeviceWidth, 0);
		// The Handler belongs to the calling thread, and the menu is hidden 1200 ms later rather
		// than at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				MapsListPagerFragment.this.showOrHideCategorie(false);
			}
		}, 1200);
	}

	private void refreshMarkersOnMap(int subsectionIndex) {
		// SparseArray.get returns null for a subsection that has not reported points yet, and that
		// value is passed to the map as is.
		mMapListFragment.refreshMapPoints(mMapsListItemsBySubsection.get(subsectionIndex), subsectionIndex);
	}

	private MapsListPagerAdapter.MapsListListener mMapsListListener = new MapsListPagerAdapter.MapsListListener() {
		@Override
		public void refreshMapPlaces(ArrayList<GBMaps> pointsList, int subsectionIndex) {
			// Index -1 is stored under key 0 and always reaches the map; for example, a report for
			// subsection 1 while the pager shows page 2 is only cached and is drawn when page 1 is
			// selected.
			int index = subsectionIndex == -1 ? 0 : subsectionIndex;
			mMapsListItemsBySubsection.put(index, pointsList);
			if (subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex)
				mMapListFragment.refreshMapPoints(pointsList, subsectionIndex);
		}
	};

}
