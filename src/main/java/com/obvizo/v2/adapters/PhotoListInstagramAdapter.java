/*
 * The rows of the photo list: row 0 is the fragment's spacer under the navbar, then one
 * PhotoListInstagramNewCell per photo. At most one cell shows its toolbar: the adapter keeps its
 * row (-1 for none) so that rebound cells show the right state.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.photo.PhotoListInstagramNew;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.PhotoListInstagramNewCell;

import java.util.HashMap;
import java.util.Map;

public class PhotoListInstagramAdapter extends BaseAdapter {

	private final PhotoListInstagramNew mFragment;
	private final Activity mActivity;
	private final String mSectionId;
	private final Bitmap mDefaultPhoto;
	/** The cells made so far and the row each shows. */
	private final Map<PhotoListInstagramNewCell, Integer> mCells = new HashMap<PhotoListInstagramNewCell, Integer>();
	private int mToolbarShownIndex = -1;

	public PhotoListInstagramAdapter(PhotoListInstagramNew fragment, Activity activity, String sectionId) {
		mFragment = fragment;
		mActivity = activity;
		mSectionId = sectionId;
		mDefaultPhoto = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		return mFragment.getItems().size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : mFragment.getItems().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			View spacer = mFragment.mFirstCell;
			spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					mActivity.getResources().getDimensionPixelSize(R.dimen.navbar_height)));
			return spacer;
		}
		PhotoListInstagramNewCell cell = (PhotoListInstagramNewCell) convertView;
		if (cell == null) {
			cell = new PhotoListInstagramNewCell(mActivity);
			cell.initUI(mActivity, UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
					Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)), Settings.getGbsettingsSectionsBordercolor(mSectionId),
					Settings.getGbsettingsSectionsTitlefontColor(mSectionId), Settings.getGbsettingsSectionsTitlefontSize(mSectionId),
					Settings.getGbsettingsSectionsTitlefontUrl(mSectionId), Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId),
					Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId),
					mSectionId, Settings.getGbsettingsSectionsIsrtl(mSectionId), this,
					mActivity.getResources().getDimensionPixelSize(R.dimen.photo_list_cell_spacing));
			cell.showBorders(true, true, true, true);
		}
		cell.showTopSpace(position > 1);
		mCells.put(cell, position);
		cell.refresh(mFragment.getItems().get(position - 1), mDefaultPhoto, mActivity, position, position == mToolbarShownIndex);
		return cell;
	}

	/** The row whose cell shows its toolbar, -1 for none. */
	public void setToolbarShownIndex(int position) {
		mToolbarShownIndex = position;
	}

	/** Hides the toolbar of the cell that shows one (before another cell shows its own). */
	public void checkToolbarIsNotAlreadyShown() {
		for (Map.Entry<PhotoListInstagramNewCell, Integer> cell : mCells.entrySet()) {
			if (mToolbarShownIndex != -1 && cell.getValue() == mToolbarShownIndex) {
				cell.getKey().hideToolbar(true);
			}
		}
	}
}
