/*
 * Lays out a places grid as a list of alternating left and right picture cells, below a spacer row
 * and an optional search row. getItemViewType turns each position into one of four types by
 * subtracting headerRows(). getView then returns the spacer, the fragment's shared search view, or
 * a left or right cell filled with the place at that index. Cells builds every place cell from the
 * section's settings at one fixed height and holds the section's default thumbnail, and the
 * classic and search lists use it too.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.map.MapsListGrid;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.MapsListGridLeftCell;
import com.obvizo.v2.views.cells.MapsListGridRightCell;

/**
 * The rows of a MapsListGrid: the spacer row, the search bar when search is on, then one place a
 * row, its picture on the left and on the right in turn. A row is half the screen width high, so
 * that the picture is square.
 */
public class MapsListGridAdapter extends NewSearchListAdapter {

	/**
	 * The four view types; getViewTypeCount must stay equal to their number, because ListView only
	 * hands back a recycled view of the same type.
	 */
	private static final int TYPE_FIRST = 0, TYPE_SEARCH = 1, TYPE_LEFT = 2, TYPE_RIGHT = 3;

	private final MapsListGrid mFragment;
	private final Cells mCells;

	public MapsListGridAdapter(MapsListGrid fragment, String sectionId) {
		super(fragment, sectionId);
		mFragment = fragment;
		// The row height is half the screen width, so on a 1080 px wide screen each place row is
		// 540 px high, which makes the picture square.
		mCells = new Cells(mContext, sectionId, UiUtils.getScreenDimensions(mContext).x / 2);
	}

	/** The index in the fragment's places of the row at position (negative for the spacer and search rows). */
	private int itemIndex(int position) {
		// With headerRows() at 2, position 2 gives index 0 (the first place) and position 1 gives
		// -1 (the search row).
		return position - headerRows();
	}

	@Override
	public int getCount() {
		return headerRows() + mFragment.getmListItems().size();
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_FIRST;
		}
		int index = itemIndex(position);
		// Even indexes take the left layout and odd ones the right: with two header rows,
		// positions 2, 3 and 4 give indexes 0, 1 and 2, and types LEFT, RIGHT and LEFT.
		return index < 0 ? TYPE_SEARCH : index % 2 == 0 ? TYPE_LEFT : TYPE_RIGHT;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_FIRST) {
			return createAndParamFirstCell();
		}
		if (type == TYPE_SEARCH) {
			// The search row is the same view object every time, so it is returned without being
			// bound again.
			return mFragment.mSearchLL;
		}
		int index = itemIndex(position);
		if (type == TYPE_LEFT) {
			// The cast holds because ListView only passes a convertView of this same view type; a
			// new cell is built only when there is none to reuse.
			MapsListGridLeftCell cell = convertView != null ? (MapsListGridLeftCell) convertView : mCells.left();
			// The cell gets the index in the places list, not the list position.
			cell.refresh(mFragment.getmListItems().get(index), mCells.mDefaultIcon, index);
			return cell;
		}
		MapsListGridRightCell cell = convertView != null ? (MapsListGridRightCell) convertView : mCells.right();
		cell.refresh(mFragment.getmListItems().get(index), mCells.mDefaultIcon, index);
		return cell;
	}

	/** Builds place cells of a given height styled as the section's settings say (also used by the classic and search lists). */
	static class Cells {

		private final Context mContext;
		private final String mSectionId;
		private final int mHeight;
		final Bitmap mDefaultIcon;

		Cells(Context context, String sectionId, int height) {
			mContext = context;
			mSectionId = sectionId;
			mHeight = height;
			// Loaded once per Cells; getSettingsBitmap fetches synchronously and gives null when
			// there is no URL or the fetch fails, and then every cell is refreshed with a null
			// default.
			mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
		}

		MapsListGridLeftCell left() {
			MapsListGridLeftCell cell = new MapsListGridLeftCell(mContext);
			String id = mSectionId;
			DataManager dm = DataManager.instance();
			// Every setting is read when the cell is built, so only cells made later pick up later
			// changes to the settings; a missing font URL falls back to Typeface.DEFAULT.
			cell.initUI(mContext, mHeight, dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(id)), Settings.getGbsettingsSectionsTitlefontSize(id),
					Settings.getGbsettingsSectionsTitlefontColor(id), dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(id)),
					Settings.getGbsettingsSectionsSubtitlefontSize(id), Settings.getGbsettingsSectionsSubtitlefontColor(id),
					dm.getTypeface(Settings.getGbsettingsSectionsTextfontUrl(id)), Settings.getGbsettingsSectionsTextfontSize(id),
					Settings.getGbsettingsSectionsTextfontColor(id), backgroundColor(), Settings.getGbsettingsSectionsThumbformat(id),
					Settings.getGbsettingsSectionsThumbposition(id), Settings.getGbsettingsSectionsBordercolor(id),
					Settings.getGbsettingsSectionsShowinfos(id), Settings.getGbsettingsSectionsShowthumb(id),
					Settings.getGbsettingsSectionsSeparatortype(id), Settings.getGbsettingsSectionsSeparatorcolor(id), id,
					Settings.getGbsettingsSectionsIsrtl(id));
			return cell;
		}

		MapsListGridRightCell right() {
			MapsListGridRightCell cell = new MapsListGridRightCell(mContext);
			String id = mSectionId;
			DataManager dm = DataManager.instance();
			cell.initUI(mContext, mHeight, dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(id)), Settings.getGbsettingsSectionsTitlefontSize(id),
					Settings.getGbsettingsSectionsTitlefontColor(id), dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(id)),
					Settings.getGbsettingsSectionsSubtitlefontSize(id), Settings.getGbsettingsSectionsSubtitlefontColor(id),
					dm.getTypeface(Settings.getGbsettingsSectionsTextfontUrl(id)), Settings.getGbsettingsSectionsTextfontSize(id),
					Settings.getGbsettingsSectionsTextfontColor(id), backgroundColor(), Settings.getGbsettingsSectionsThumbformat(id),
					Settings.getGbsettingsSectionsThumbposition(id), Settings.getGbsettingsSectionsBordercolor(id),
					Settings.getGbsettingsSectionsShowinfos(id), Settings.getGbsettingsSectionsShowthumb(id),
					Settings.getGbsettingsSectionsSeparatortype(id), Settings.getGbsettingsSectionsSeparatorcolor(id), id,
					Settings.getGbsettingsSectionsIsrtl(id));
			return cell;
		}

		/**
		 * The list background color with the section's opacity applied, shared by the left and
		 * right cells.
		 */
		private int backgroundColor() {
			return UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
					Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));
		}
	}
}
