/*
 * Builds swipeable place pages for a section. onCreate resolves the intent's place ids against
 * DataManager's cached items, keeps only the GBMaps entries, and closes the screen when none
 * remain. DetailSwipeActivity's adapter asks newFragment for each page, which hands the place and
 * section id to a PlacePage through its arguments bundle. The toolbar's share button shares the
 * place on the current page.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBMaps;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.MapsDetailClassicToolbar;

import java.util.ArrayList;
import java.util.List;

/**
 * The place detail pager (detail template maps_detail_classic): one page per place (picture,
 * title, address, distance, description), a back button and the MapsDetailClassicToolbar in the
 * navbar. Extras: "sectionIndex" (section id), "items" (the place ids, looked up in the items
 * DataManager fetched for the section), "selectedItem" (index into "items").
 */
public class MapsDetailClassicActivity extends DetailSwipeActivity implements AbstractToolbar.CommonToolbarListener {

	/**
	 * Only the places found in the cache, in the order of the ids; pager positions index this
	 * list.
	 */
	private final List<GBMaps> mPlaces = new ArrayList<GBMaps>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getIntent().getStringExtra("sectionIndex");
		int selected = getIntent().getIntExtra("selectedItem", 0);
		ArrayList<String> ids = getIntent().getStringArrayListExtra("items");
		// A null id list skips the loop, leaves the list empty and so closes the screen.
		for (int i = 0; ids != null && i < ids.size(); i++) {
			GBItem item = DataManager.instance().getCachedItem(mSectionId, ids.get(i));
			if (item instanceof GBMaps) {
				mPlaces.add((GBMaps) item);
			} else if (i < selected) {
				selected--;
			}
		}
		if (mPlaces.isEmpty()) {
			// Returns before inflating, because the pager and the toolbar need at least one place.
			finish();
			return;
		}

		getLayoutInflater().inflate(R.layout.maps_detail_classic_activity, mRootContainer, true);
		((ImageView) findViewById(R.id.maps_detail_background)).setImageDrawable(DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));
		initNavbar(R.id.maps_detail_navbar);
		MapsDetailClassicToolbar toolbar = new MapsDetailClassicToolbar(this);
		toolbar.initUI(this, mSectionId, this);
		boolean showTitle = Settings.getGbsettingsSectionDetailShownavbartitle(mSectionId);
		mNavbar.addToolbar(toolbar, showTitle, showTitle);

		mPager = (ViewPager) findViewById(R.id.maps_detail_pager);
		mPager.setAdapter(mPagerAdapter);
		// Clamped to 0 .. size-1, because the extra may be negative or past the end of the
		// filtered list.
		mPager.setCurrentItem(Math.max(0, Math.min(selected, mPlaces.size() - 1)));
	}

	@Override
	protected Fragment newFragment(int position) {
		PlacePage page = new PlacePage();
		Bundle args = new Bundle();
		args.putString("sectionId", mSectionId);
		args.putParcelable("place", mPlaces.get(position));
		page.setArguments(args);
		return page;
	}

	@Override
	protected int nbFragments() {
		return mPlaces.size();
	}

	@Override
	public void notifyToolbarButtonClicked(CommonToolbarItem item) {
		// The pager position is the index into mPlaces, since the adapter builds one page per
		// place.
		GBMaps place = mPlaces.get(mPager.getCurrentItem());
		// Only SHARE acts here; other toolbar items do nothing.
		if (item.getType() == CommonToolbarItem.ItemType.SHARE) {
			IntentUtils.share(this, place.getTitle(), place.getUrl(), place.getId(), mSectionId);
		}
	}

	/** One place (arguments "sectionId", "place"), styled with the section's detail fonts. */
	public static class PlacePage extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.maps_detail_classic_page, container, false);
			String sectionId = getArguments().getString("sectionId");
			GBMaps place = getArguments().getParcelable("place");
			DataManager dm = DataManager.instance();
			style(v, R.id.maps_detail_title, place.getTitle(), dm, Settings.getGbsettingsSectionDetailTitlefontUrl(sectionId),
					Settings.getGbsettingsSectionDetailTitlefontSize(sectionId), Settings.getGbsettingsSectionDetailTitlefontColor(sectionId));
			style(v, R.id.maps_detail_address, place.getAddress(), dm, Settings.getGbsettingsSectionDetailSubtitlefontUrl(sectionId),
					Settings.getGbsettingsSectionDetailSubtitlefontSize(sectionId), Settings.getGbsettingsSectionDetailSubtitlefontColor(sectionId));
			style(v, R.id.maps_detail_distance, place.getDistanceString(), dm, Settings.getGbsettingsSectionDetailSubtitlefontUrl(sectionId),
					Settings.getGbsettingsSectionDetailSubtitlefontSize(sectionId), Settings.getGbsettingsSectionDetailSubtitlefontColor(sectionId));
			style(v, R.id.maps_detail_content, place.getContent(), dm, Settings.getGbsettingsSectionDetailTextfontUrl(sectionId),
					Settings.getGbsettingsSectionDetailTextfontSize(sectionId), Settings.getGbsettingsSectionDetailTextfontColor(sectionId));
			ImageView image = (ImageView) v.findViewById(R.id.maps_detail_image);
			// Without a thumbnail the image view is removed from the layout instead of being left
			// empty.
			if (place.getThumbnail() != null) {
				dm.loadItemImage(place.getThumbnail(), image, null);
			} else {
				image.setVisibility(View.GONE);
			}
			return v;
		}

		/** Shows text (the view is gone without one) in the given font, size and colour. */
		private static void style(View page, int id, String text, DataManager dm, String fontUrl, int size, int color) {
			TextView view = (TextView) page.findViewById(id);
			// Null or empty text hides the view, so it takes no space on the page.
			if (text == null || text.isEmpty()) {
				view.setVisibility(View.GONE);
				return;
			}
			view.setText(text);
			view.setTypeface(dm.getTypeface(fontUrl));
			// A size of 0 or less keeps the layout's text size; the colour is always applied.
			if (size > 0) {
				view.setTextSize(size);
			}
			view.setTextColor(color);
		}
	}
}
