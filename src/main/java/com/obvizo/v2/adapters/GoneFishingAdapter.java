package com.obvizo.v2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.geonews.tv.R;

/**
 * What a section's list shows while the app is deactivated (DataManager.isAppDeactivate()): one
 * row saying so, topPadding pixels down (below the navbar and category bar over the list). It
 * serves a ListView (one row) as well as an ExpandableListView (one group, no child).
 */
public class GoneFishingAdapter extends BaseExpandableListAdapter implements ListAdapter {

	private final Context mContext;
	private final int mTopPadding;

	public GoneFishingAdapter(Context context, int topPadding) {
		mContext = context;
		mTopPadding = topPadding;
	}

	/** Puts the gone-fishing row on list in place of its adapter. */
	public static void showOn(AbsListView list, int topPadding) {
		GoneFishingAdapter adapter = new GoneFishingAdapter(list.getContext(), topPadding);
		if (list instanceof ExpandableListView) {
			((ExpandableListView) list).setAdapter((ExpandableListAdapter) adapter);
		} else {
			list.setAdapter(adapter);
		}
	}

	/** Gives list its own adapter back if it shows the gone-fishing row. */
	public static void removeFrom(ListView list, ListAdapter ownAdapter) {
		ListAdapter current = list.getAdapter();
		if (current instanceof HeaderViewListAdapter) {
			current = ((HeaderViewListAdapter) current).getWrappedAdapter();
		}
		if (current instanceof GoneFishingAdapter) {
			list.setAdapter(ownAdapter);
		}
	}

	private View createRow(View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.gone_fishing_cell, parent, false);
		row.setPadding(row.getPaddingLeft(), mTopPadding + mContext.getResources().getDimensionPixelSize(R.dimen.common_padding),
				row.getPaddingRight(), row.getPaddingBottom());
		return row;
	}

	// ListView: one row

	@Override
	public int getCount() {
		return 1;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		return createRow(convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	// ExpandableListView: one group without children

	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return createRow(convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
