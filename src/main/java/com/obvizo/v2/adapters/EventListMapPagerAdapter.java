package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;

/**
 * The pages of an EventListMapPagerFragment: one expandable date list per subsection (or the
 * section itself, -1), each telling listener of its events for the map. The list + map template
 * has this one page type, so the template changes nothing.
 */
public class EventListMapPagerAdapter extends FragmentStatePagerAdapter {

	private final String mSectionId;
	private final EventListMapPagerFragment.MapsListListener mListener;
	private final boolean mHasSubsections;

	public EventListMapPagerAdapter(FragmentManager fm, String sectionId, TemplateType template,
			EventListMapPagerFragment.MapsListListener listener) {
		super(fm);
		mSectionId = sectionId;
		mListener = listener;
		mHasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
				&& Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 0;
	}

	@Override
	public int getCount() {
		return mHasSubsections ? Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) : 1;
	}

	@Override
	public Fragment getItem(int position) {
		return new EventListMapExpandable(mSectionId, mHasSubsections ? position : -1, mListener);
	}
}
