/*
 * Shows search results as a list that sits beside a map in a horizontal container, with a navbar
 * button that slides between the two panes. onCreateView builds the list, the item-click routing
 * to a detail screen, and the map child fragment, and only then asks DataManager for items using
 * mSearchUrl. That means setSearchUrl must be called before the view is created. itemsRetrieved
 * appends the results to the inherited item list and feeds both the list adapter and the map.
 * onScroll ties the navbar and the strip under it to the position of the list's first cell.
 */
package com.obvizo.v2.fragments.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.ArticleDetailClassicActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.ArticleDetailToolbarUpActivity;
import com.obvizo.v2.activities.MapsDetailClassicActivity;
import com.obvizo.v2.activities.PhotoDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.activities.VideoDetailClassicActivity;
import com.obvizo.v2.activities.VideoDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.VideoDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.VideoDetailToolbarUpActivity;
import com.obvizo.v2.adapters.ResultSearchListAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager.ItemsContainer;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.SearchNavbarListFragment;
import com.obvizo.v2.fragments.map.MapListFragment;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.List;

public class ResultSearchListWithMap extends SearchNavbarListFragment implements OnScrollListener {

	private static final String TAG = ResultSearchListWithMap.class.getSimpleName();

	private LinearLayout mFragmentContainer;

	private ListView searchList;

	private MapListFragment mMapClassicFragment;

	private TextView noResult;

	private int navBarHeight;
	/**
	 * True when the section's navbar effect is HIDE; only then does onScroll move and rescale the
	 * navbar itself.
	 */
	private boolean navBarDisparition;
	private int screenWidth;
	/**
	 * Last scale passed to setAspectScaleAnim, so each scale animation starts where the previous
	 * one ended; it starts at 0.
	 */
	private float previousUnderNavBarScaleY;

	public ResultSearchListWithMap() {
		super();
	}
	
	public ResultSearchListWithMap(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = super.onCreateView(inflater, container, savedInstanceState);

		// The list-and-map layout is attached inside the parent's content view, so the views are
		// found through v below.
		inflater.inflate(R.layout.result_search_list_with_map, getContentView(), true);

		mCircleBand.setVisibility(View.GONE);
		mCategorieDropdown.setVisibility(View.GONE);
		mCategoryPagerIndicator.setVisibility(View.GONE);

		final Resources res = getResources();
		screenWidth = res.getDisplayMetrics().widthPixels;
		navBarHeight = res.getDimensionPixelOffset(R.dimen.navbar_height);
		// Computed once per view creation; later changes to mNavBarEffect are not seen by
		// onScroll.
		navBarDisparition = 	mNavBarEffect == NavbarEffect.HIDE;

		noResult = (TextView) v.findViewById(R.id.search_noresult);
		noResult.setText(Languages.getSearchNoresult());
		noResult.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
		mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);

		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId,true);
		final int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId,true);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId,true);
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId,true);

		// The click both slides the panes and flips the button's selected state, so the two-state
		// icon follows whichever pane is showing.
		mNavbar.addRightButton(CommonNavbarButton.createTwoStatesButton(getActivity(),
				mSectionId, R.drawable.maps_list_icon, R.drawable.maps_point_icon), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleMapAndList();
				v.setSelected(!v.isSelected());				
			}
		});

		searchList =  (ListView) v.findViewById(R.id.search_list);
		((RelativeLayout.LayoutParams) searchList.getLayoutParams()).setMargins(marginLeft, 0, marginRight, 0);
		// Top and bottom margins become padding with clipping off, so that space scrolls with the
		// rows instead of cutting them off.
		searchList.setPadding(0, marginTop, 0, marginBottom);
		searchList.setClipToPadding(false);
		searchList.setAdapter(new ResultSearchListAdapter(this, mSectionId));
		searchList.setOnScrollListener(this);

		searchList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				Intent i = null;
				TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
				ModuleType module = Settings.getGbsettingsSectionsType(mSectionId);

				// The clicked position is reduced by one before it indexes the item list, so
				// position 1 opens item 0.
				int selectedIndexItem = position - 1; 
				
				switch (module) {
				case ARTICLE:
					if(type == TemplateType.ARTICLE_DETAIL_TOOLBARUP) {
						i = new Intent(getActivity(), ArticleDetailToolbarUpActivity.class);
					} else if(type == TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID) {
						i = new Intent(getActivity(), ArticleDetailToolbarAndroidActivity.class);
					} else if(type == TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE) {
						i = new Intent(getActivity(), ArticleDetailToolbarSwipeActivity.class);
					} else {
						i = new Intent(getActivity(), ArticleDetailClassicActivity.class);
					}
					break;
				case VIDEO:
					if(type == TemplateType.VIDEO_DETAIL_TOOLBARUP) {
						i = new Intent(getActivity(), VideoDetailToolbarUpActivity.class);
					} else if(type == TemplateType.VIDEO_DETAIL_TOOLBAR_ANDROID) {
						i = new Intent(getActivity(), VideoDetailToolbarAndroidActivity.class);
					} else if(type == TemplateType.VIDEO_DETAIL_TOOLBAR_SWIPE) {
						i = new Intent(getActivity(), VideoDetailToolbarSwipeActivity.class);
					} else {
						i = new Intent(getActivity(), VideoDetailClassicActivity.class);
					}
					break;
				case SOUND:
					// Sound sections also accept the article swipe and article Android templates;
					// any other template falls through to the toolbar-up sound screen.
					if(type == TemplateType.SOUND_DETAIL_TOOLBAR_SWIPE || type == TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE)
					{
						i = new Intent(getActivity(), SoundPodcastDetailToolbarSwipeActivity.class);
					}
					else if(type == TemplateType.SOUND_DETAIL_TOOLBAR_ANDROID || type == TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID)
					{
						i = new Intent(getActivity(), SoundPodcastDetailToolbarAndroidActivity.class);
					}
					else
					{
						i = new Intent(ResultSearchListWithMap.this.getActivity(), SoundPodcastDetailToolbarUpActivity.class);
					}
					break;
				case PHOTO:
					i = new Intent(getActivity(), PhotoDetailActivity.class);
					break;
				case MAPS_DISTANT :
					i = new Intent(getActivity(), MapsDetailClassicActivity.class);
					break;
				default:
					// No detail screen for the other modules: the tap does nothing.
					return;
				}

				// Article and distant-map screens receive only the item ids plus the subsection
				// index, while the other modules receive the full parcelable item list.
				if(module == ModuleType.ARTICLE || module == ModuleType.MAPS_DISTANT )
				{
					int nbItems = getmItemsList().size();
					ArrayList<String> ids = new ArrayList<String>(nbItems);

					for (int j = 0; j < nbItems; j++) {
						ids.add(getmItemsList().get(j).getId());
					}
					i.putStringArrayListExtra("items", ids);
					i.putExtra("subsectionIndex", mSubsectionIndex);
				}
				else
				{
					i.putParcelableArrayListExtra("items", getmItemsList());
				}
				i.putExtra("selectedItem", selectedIndexItem);
				i.putExtra("sectionIndex", mSectionId);

				Activity activity = getActivity();
				GBLog.w(TAG, activity.getClass().getName());
				activity.startActivity(i);
			}
		});

		// The map pane is given exactly one screen width, which is the distance toggleMapAndList
		// scrolls the container to reveal it.
		FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);
		mapContainer.setLayoutParams(new LayoutParams(screenWidth, LayoutParams.MATCH_PARENT));

		// A map that the child fragment manager kept while the view was rebuilt is reused.
		mMapClassicFragment = (MapListFragment) getChildFragmentManager().findFragmentById(mapContainer.getId());
		if (mMapClassicFragment == null) {
			mMapClassicFragment = new MapListFragment(mSectionId);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			// The tag includes this fragment's hash code, so that map fragments from different
			// instances get different tags.
			ft.add(mapContainer.getId(), mMapClassicFragment, "map"+hashCode());
			ft.commit();
		}

		// mMapClassicFragment is assigned before the request is made, so the itemsRetrieved
		// callback can always reach it.
		DataManager.instance().getItems(this, mSearchUrl, mSectionId, mSubsectionIndex, false, false, false, true);
		return v;
	}

	@Override
	public void itemsNotRetrieved() {
		noResult.setVisibility(View.VISIBLE);
	}

	@Override
	public void itemsRetrieved(ItemsContainer container) {
		// Results are appended rather than replacing what is already there. The same list then
		// drives both the adapter and the map points. An empty batch only shows the no-result
		// text.
		if (container.items.size() > 0) {
			getmItemsList().addAll(container.items);
			((BaseAdapter) searchList.getAdapter()).notifyDataSetChanged();
			mMapClassicFragment.refreshMapPoints((List) getmItemsList(), -1);
		} else {
			noResult.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing is adjusted until items exist, because the navbar geometry is derived from
		// mFirstCell.
		if (!getmItemsList().isEmpty()) {
			int refBottom = mFirstCell.getBottom();
			// Once the first cell is scrolled out of view, the under-navbar strip collapses to
			// zero size. With the hide effect, the navbar is also laid out one navbar height above
			// the top.
			if (!mFirstCell.isShown()) {
				mUnderNavbar.layout(0, 0, 0, 0);
				mUnderNavbar.setVisibility(View.INVISIBLE);
				if (navBarDisparition) {
					mNavbar.layout(0, -navBarHeight, 0, 0);
					mNavbar.setVisibility(View.INVISIBLE);
					GBLog.d(TAG, "mNavbar CACHEE / "+mNavbar.getBottom());
				}
			} else {
				int underNavBarBottom = refBottom;

				// The strip height is the first cell's bottom clamped to the range 0 to
				// navBarHeight. With a 48 px navbar, a bottom of 100 gives 48 and a bottom of -5
				// gives 0.
				if (underNavBarBottom > navBarHeight)
					underNavBarBottom = navBarHeight;

				if (underNavBarBottom < 0)
					underNavBarBottom = 0;

				mUnderNavbar.layout(0, 0, screenWidth, underNavBarBottom);

				if (navBarDisparition) {
					// The scale is the share of the navbar height still above the first cell's
					// bottom. A bottom of 24 against 48 gives 0.5, and anything past the full
					// height is capped at 1 below.
					float scaleY = Math.abs((float) refBottom / navBarHeight);

					int navBarBottom = refBottom;
					if (navBarBottom < 0)
						navBarBottom = 0;

					if (navBarBottom > navBarHeight)
						navBarBottom = navBarHeight;

					GBLog.d(TAG, "navBarBottom = " + navBarBottom);

					if (scaleY > 1F) {
						scaleY = 1F;
					}

					CommonNavbar navBar = mNavbar;
					// Laying the navbar from navBarBottom - navBarHeight to navBarBottom slides it
					// up with the cell. A bottom of 24 with a height of 48 puts the top at -24, so
					// half of the navbar shows.
					navBar.getContainer().layout(0, navBarBottom - navBarHeight, screenWidth, navBarBottom);
					navBar.getBackgroundImage().layout(0, navBarBottom - navBarHeight, screenWidth, navBarBottom);
					navBar.checkNavBarLayout(navBarBottom);					
					navBar.setAspectScaleAnim(previousUnderNavBarScaleY, scaleY);

					previousUnderNavBarScaleY = scaleY;
				}
				// Both views are made visible again on every scroll with the first cell showing,
				// which undoes the INVISIBLE state set in the other branch.
				mUnderNavbar.setVisibility(View.VISIBLE);
				mNavbar.setVisibility(View.VISIBLE);
				GBLog.d(TAG, "mNavbar VISIBLE / "+mNavbar.getBottom());
			}
		}
	}

	/**
	 * Any non-zero scroll, including one left partway by an interrupted animation, animates back
	 * to the list at 0. Only a container resting at 0 slides over to the map at screenWidth.
	 */
	private void toggleMapAndList() {
		ScrollAnim ani;

		if (mFragmentContainer.getScrollX() != 0) {
			ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);
		} else {
			ani = new ScrollAnim(0, screenWidth);
		}

		// Each slide takes 300 ms and decelerates toward its end.
		ani.setDuration(300);
		ani.setInterpolator(new DecelerateInterpolator());
		ani.setStartOffset(0);
		mFragmentContainer.startAnimation(ani);
	}

	public void setSearchUrl(String url) {
		this.mSearchUrl = url;
	}

	/**
	 * Moves the container by calling scrollTo on each frame instead of applying a view
	 * transformation, so the Transformation argument stays unused and the final scroll position
	 * persists after the animation ends.
	 */
	private class ScrollAnim extends Animation {
		private int mInitialX;
		private int mTargetedX;

		public ScrollAnim(int initialX, int targetedX) {
			mInitialX = initialX;
			mTargetedX = targetedX;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Scroll position is interpolated linearly between the two ends. Going from 0 to 1080
			// at an interpolated time of 0.5 gives 540.
			int newScrollX = (int) (mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
			mFragmentContainer.scrollTo(newScrollX, 0);
		}
	}

}
