/*
 * Feeds a users list: header rows from the base adapter first, then one classic user cell per
 * user, styled from the section's settings. getView returns the view from headerRow when it gives
 * one. Otherwise it binds the user at position minus headerRows() into a new or recycled cell,
 * with the section's default thumbnail as the fallback image.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.users.UsersListClassic;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListClassicCell;

/**
 * The rows of a UsersListClassic: row 0 is the fragment's spacer (mFirstCell), then its search
 * bar when the section has search, then one UsersListClassicCell (round avatar) per user of the
 * fragment's list.
 */
public class UsersListClassicAdapter extends NewSearchListAdapter {

	private final UsersListClassic mFragment;
	private final Bitmap mDefaultIcon;

	public UsersListClassicAdapter(UsersListClassic fragment, String sectionId) {
		super(fragment, sectionId);
		mFragment = fragment;
		// Fetched synchronously once per adapter; null when the section has no default thumbnail
		// URL or the download fails.
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		// Header rows plus users: with two header rows and 10 users, the list has 12 rows.
		return headerRows() + mFragment.getmListItems().size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null view means this position is a header row, which needs no user.
		View header = headerRow(position);
		if (header != null) {
			return header;
		}
		UsersListClassicCell cell = (UsersListClassicCell) convertView;
		// Settings are read only when a cell is created; a recycled cell keeps the style it was
		// built with.
		if (cell == null) {
			String id = mSectionId;
			DataManager dm = DataManager.instance();
			cell = new UsersListClassicCell(mContext);
			// The show-infos argument is fixed to true here instead of being read from the
			// settings.
			cell.initUI(mContext, dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(id)), Settings.getGbsettingsSectionsTitlefontSize(id),
					Settings.getGbsettingsSectionsTitlefontColor(id), dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(id)),
					Settings.getGbsettingsSectionsSubtitlefontSize(id), Settings.getGbsettingsSectionsSubtitlefontColor(id),
					UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(id), Settings.getGbsettingsSectionsListbackgroundopacity(id)),
					Settings.getGbsettingsSectionsThumbformat(id), Settings.getGbsettingsSectionsThumbposition(id),
					Settings.getGbsettingsSectionsBordercolor(id), true, Settings.getGbsettingsSectionsShowthumb(id),
					Settings.getGbsettingsSectionsSeparatortype(id), Settings.getGbsettingsSectionsSeparatorcolor(id),
					id, Settings.getGbsettingsSectionsIsrtl(id));
		}
		// With two header rows, position 2 binds user 0.
		cell.refresh(mFragment.getmListItems().get(position - headerRows()), mDefaultIcon);
		return cell;
	}
}
