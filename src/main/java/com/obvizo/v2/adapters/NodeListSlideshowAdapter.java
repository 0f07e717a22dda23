package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.NodeListSlideshowCell;

/**
 * Pages of a slideshow section: page n is a NodeListSlideshowCell for the section's n-th target
 * (its background image, icon and title, in the slideshow section's title font). The template
 * token picks the effect behind the titles: a template naming "blur" gets a band, any other a
 * gradient. A tap on a page goes to the listener given with setOnPagerListener.
 */
public class NodeListSlideshowAdapter extends PagerAdapter {

	private final String mSectionId;
	private final String[] mTargets;
	private final SettingsConstants.EffectImage mEffect;
	private final Fragment mFragment;
	private View.OnClickListener mListener;

	public NodeListSlideshowAdapter(String sectionId, String templateToken, Fragment fragment) {
		mSectionId = sectionId;
		mTargets = Settings.getGbsettingsSectionsTargets(sectionId);
		mEffect = templateToken != null && templateToken.contains("blur")
				? SettingsConstants.EffectImage.BLUR : SettingsConstants.EffectImage.GRADIENT;
		mFragment = fragment;
	}

	public void setOnPagerListener(View.OnClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mTargets.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		String target = mTargets[position];
		String iconUrl = Settings.getGbsettingsSectionsIconImageImageUrl(target);

		NodeListSlideshowCell cell = new NodeListSlideshowCell(mFragment.getActivity());
		cell.initUI(mSectionId, Utils.isStringValid(iconUrl), true,
				SettingsConstants.VerticalAlign.BOTTOM, SettingsConstants.HorizontalAlign.LEFT,
				DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId)),
				Settings.getGbsettingsSectionsTitlefontColor(mSectionId),
				Settings.getGbsettingsSectionsTitlefontSize(mSectionId), mEffect);
		// The cell reads the title of the section id it is given.
		cell.instantiateCell(target, mFragment.getActivity(),
				Settings.getGbsettingsSectionsBackgroundimageImageurl(target), iconUrl,
				Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));
		cell.setOnClickListener(mListener);
		container.addView(cell);
		return cell;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
