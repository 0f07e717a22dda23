package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obvizo.v2.data.Settings;

/** The pages of a section: one per subsection, or the section itself (-1) when it has none. */
public abstract class SubsectionsPagerAdapter extends FragmentStatePagerAdapter {

	protected final String mSectionId;
	private final boolean mHasSubsections;

	public SubsectionsPagerAdapter(FragmentManager fm, String sectionId) {
		super(fm);
		mSectionId = sectionId;
		mHasSubsections = Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId)
				&& Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 0;
	}

	/** The page of a subsection (-1: the section itself). */
	protected abstract Fragment getPage(int subsectionIndex);

	@Override
	public int getCount() {
		return mHasSubsections ? Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) : 1;
	}

	@Override
	public Fragment getItem(int position) {
		return getPage(mHasSubsections ? position : -1);
	}
}
