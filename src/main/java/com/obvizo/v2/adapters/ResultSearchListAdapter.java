/*
 * Feeds a search results list: first the fragment's spacer row, as high as the navbar, then one
 * left-layout place cell per result, built by MapsListGridAdapter.Cells from the section's
 * settings.
 */
package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.fragments.search.ResultSearchListWithMap;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;

/**
 * The rows of a ResultSearchListWithMap: the fragment's spacer row (as high as the navbar), then
 * one place a row, as in the classic places list.
 */
public class ResultSearchListAdapter extends BaseAdapter {

	private final ResultSearchListWithMap mFragment;
	private final MapsListGridAdapter.Cells mCells;

	public ResultSearchListAdapter(ResultSearchListWithMap fragment, String sectionId) {
		mFragment = fragment;
		// The layout constant WRAP_CONTENT goes in as the cell height, in place of a pixel height
		// like the grid's half screen width.
		mCells = new MapsListGridAdapter.Cells(fragment.getActivity(), sectionId, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return 1 + mFragment.getmItemsList().size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			View spacer = mFragment.mFirstCell;
			// The spacer's layout params are set again each time it is returned, with the navbar
			// dimension as its height.
			spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					parent.getResources().getDimensionPixelSize(R.dimen.navbar_height)));
			return spacer;
		}
		// Every result row is type 1, so any recycled view here is a left cell.
		MapsListGridLeftCell cell = convertView != null ? (MapsListGridLeftCell) convertView : mCells.left();
		// Position 1 shows result 0, since row 0 is the spacer.
		cell.refresh(mFragment.getmItemsList().get(position - 1), mCells.mDefaultIcon, position - 1);
		return cell;
	}
}
