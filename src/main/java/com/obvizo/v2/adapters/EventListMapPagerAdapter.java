package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.fragments.events.EventListMapPagerFragment;

/**
 * The pages of an EventListMapPagerFragment: one expandable date list per subsection (or the
 * section itself, -1), each telling listener of its events for the map. The list + map template
 * has this one page type, so the template changes nothing.
 */
public class EventListMapPagerAdapter extends SubsectionsPagerAdapter {

	private final EventListMapPagerFragment.MapsListListener mListener;

	public EventListMapPagerAdapter(FragmentManager fm, String sectionId, TemplateType template,
			EventListMapPagerFragment.MapsListListener listener) {
		super(fm, sectionId);
		mListener = listener;
	}

	@Override
	protected Fragment getPage(int subsectionIndex) {
		return new EventListMapExpandable(mSectionId, subsectionIndex, mListener);
	}
}
