package com.obvizo.v2.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.fragments.map.MapsListClassic;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;

/**
 * The rows of a MapsListClassic: the spacer row, the search bar when search is on, then one place
 * a row (picture on the left; title, address, category and distance beside it).
 */
public class MapsListClassicAdapter extends NewSearchListAdapter {

	private final MapsListClassic mFragment;
	private final MapsListGridAdapter.Cells mCells;

	public MapsListClassicAdapter(MapsListClassic fragment, String sectionId) {
		super(fragment, sectionId);
		mFragment = fragment;
		mCells = new MapsListGridAdapter.Cells(mContext, sectionId, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public int getCount() {
		return headerRows() + mFragment.getmListItems().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View header = headerRow(position);
		if (header != null) {
			return header;
		}
		MapsListGridLeftCell cell = convertView != null ? (MapsListGridLeftCell) convertView : mCells.left();
		int index = position - headerRows();
		cell.refresh(mFragment.getmListItems().get(index), mCells.mDefaultIcon, index);
		return cell;
	}
}
