package com.obvizo.v2.fragments;

import com.obvizo.v2.models.GBItem;

import java.util.ArrayList;

/**
 * A SimpleNavbarListFragment showing the results of a search, pushed over the searched section:
 * the caller gives mSearchUrl (the section's search URL with its keywords filled) before the view
 * is created. The results are kept in getmItemsList(). The section's category widgets stay hidden.
 */
public abstract class SearchNavbarListFragment extends SimpleNavbarListFragment {

	/** The URL of the results. */
	protected String mSearchUrl;

	private ArrayList<GBItem> mItemsList = new ArrayList<GBItem>();

	public SearchNavbarListFragment() {
		super();
	}

	public SearchNavbarListFragment(String pSectionId, int pSubsectionIndex) {
		super(pSectionId, pSubsectionIndex);
	}

	public ArrayList<GBItem> getmItemsList() {
		return mItemsList;
	}
}
