/*
 * Base for search-result list adapters of a SearchMulticatListFragment. Row 0 is the fragment's
 * spacer header, followed by the fragment's search bar when search is on, then the result rows.
 * Subclasses use headerRows and headerRow to place these leading rows and supply getView
 * themselves. Counts and view types read the fragment's item list and search flag live.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SearchMulticatListFragment;

public abstract class NewSearchListAdapter extends BaseAdapter {
	protected Context mContext;
	protected SearchMulticatListFragment mSearchMulticatListFragment;
	protected String mSectionId;
	
	public NewSearchListAdapter(SearchMulticatListFragment pSearchMulticatListFragment,
			String pSectionId) {
		mContext = pSearchMulticatListFragment.getActivity();
		mSearchMulticatListFragment = pSearchMulticatListFragment;
		mSectionId = pSectionId;
	}
	
	@Override
	public int getCount() {
		// One row per result plus the header, plus the search bar when search is on; for example,
		// 3 results with search on give 5 rows.
		int itemCount = mSearchMulticatListFragment.getmItemsList().size() + 1;
        if (itemCount > 0) {
            itemCount += (mSearchMulticatListFragment.mSearchEnabled ? 1 : 0);
        }
        return itemCount;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Types are 0 for the header, 1 for the search bar or (with search off) any result, and 2
		// for result rows when search is on; for example, with search on, 3 results give types 0,
		// 1, 2, 2, 2.
		int viewTypeOfCell = 1;

		if (position == 0) // Si premiere cellule
			viewTypeOfCell = 0;
		else {
			if (mSearchMulticatListFragment.mSearchEnabled && position != 1)
				viewTypeOfCell = 2;
		}

		return viewTypeOfCell;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types without the search bar and three with it, matching the values getItemViewType
		// returns.
		return mSearchMulticatListFragment.mSearchEnabled ? 3 : 2;
	}
	
	@Override
	public Object getItem(int position) {
		// No row exposes an item object at this level.
		return null;
	}
	
	/** The rows before the items: the header cell, and the search bar when search is on. */
	protected int headerRows() {
		return mSearchMulticatListFragment.mSearchEnabled ? 2 : 1;
	}

	/** The header cell at position 0, the search bar after it; null at an item's position. */
	protected View headerRow(int position) {
		if (position == 0) {
			return createAndParamFirstCell();
		}
		return position < headerRows() ? mSearchMulticatListFragment.mSearchLL : null;
	}

	protected View createAndParamFirstCell() {
        // The header height is the navbar height plus the category bar's height when more than one
        // subsection is shown; for example, CIRCLEBAND adds circleband_height. It is set again on
        // each call.
        View firstCell = mSearchMulticatListFragment.mFirstCell;
        
        Resources res = mContext.getResources();
        int firstCellHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
        SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
        if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
                && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
        
            
            if (categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
            	firstCellHeight += res.getDimensionPixelSize(R.dimen.circleband_height);
            } else if (categoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
            	firstCellHeight += res.getDimensionPixelSize(R.dimen.category_pager_height);
            } else if (categoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
            	firstCellHeight += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
            }
        }
        firstCell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, firstCellHeight));
        
        return firstCell;
	}
}
