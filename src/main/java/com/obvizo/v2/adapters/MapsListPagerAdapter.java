package com.obvizo.v2.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.fragments.map.MapsListGrid;
import com.obvizo.v2.models.GBMaps;

import java.util.ArrayList;

/**
 * The pages of a places section shown beside its map: one places list per subsection (or the
 * section itself, -1), a MapsListGrid for the grid templates, a MapsListClassic otherwise.
 */
public class MapsListPagerAdapter extends SubsectionsPagerAdapter {

	/** Told of the places a page holds after each load, to show them on the map. */
	public interface MapsListListener {
		void refreshMapPlaces(ArrayList<GBMaps> pointsList, int subsectionIndex);
	}

	private final TemplateType mTemplate;
	private final MapsListListener mListener;

	public MapsListPagerAdapter(FragmentManager fm, String sectionId, TemplateType template, MapsListListener listener) {
		super(fm, sectionId);
		mTemplate = template;
		mListener = listener;
	}

	@Override
	protected Fragment getPage(int subsection) {
		if (mTemplate == TemplateType.MAPS_LIST_GRID || mTemplate == TemplateType.MAPBOX_LIST_GRID) {
			return new MapsListGrid(mSectionId, subsection, mListener);
		}
		return new MapsListClassic(mSectionId, subsection, mListener);
	}
}
