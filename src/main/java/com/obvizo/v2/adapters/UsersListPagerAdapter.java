package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;

import java.util.ArrayList;

/**
 * The pages of a UsersListPagerFragment: one users list per subsection (or the section itself,
 * -1), a UsersListGrid for the grid template, a UsersListClassic otherwise.
 */
public class UsersListPagerAdapter extends SubsectionsPagerAdapter {

	/** Told of the users a page holds after each load, to show them on the map. */
	public interface UsersListMapListener {
		void refreshMapPoints(ArrayList<GBUser> pointsList, int subsectionIndex);
	}

	private final TemplateType mTemplate;
	private final UsersListMapListener mListener;

	public UsersListPagerAdapter(FragmentManager fm, String sectionId, TemplateType template, UsersListMapListener listener) {
		super(fm, sectionId);
		mTemplate = template;
		mListener = listener;
	}

	@Override
	protected Fragment getPage(int subsection) {
		if (mTemplate == TemplateType.USERS_LIST_GRID) {
			return new UsersListGrid(mSectionId, subsection, mListener);
		}
		return new UsersListClassic(mSectionId, subsection, mListener);
	}
}
