package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.users.UsersListGrid;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.UsersListGridCell;

import java.util.List;

/**
 * The rows of a UsersListGrid: row 0 is the fragment's spacer (mFirstCell), then its search bar
 * when the section has search, then one UsersListGridCell per three users of the fragment's list
 * (the last row may hold fewer). A tap on a cell reaches the fragment with the user's index.
 */
public class UsersListGridAdapter extends NewSearchListAdapter {

	/** Told of a tap on a user cell. */
	public interface UserGridListener {
		void onClickItem(int position);
	}

	private final UsersListGrid mFragment;
	private final Bitmap mDefaultIcon;

	public UsersListGridAdapter(UsersListGrid fragment, String sectionId) {
		super(fragment, sectionId);
		mFragment = fragment;
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		return headerRows() + (mFragment.getmListItems().size() + 2) / 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View header = headerRow(position);
		if (header != null) {
			return header;
		}
		UsersListGridCell row = (UsersListGridCell) convertView;
		if (row == null) {
			String id = mSectionId;
			row = new UsersListGridCell(mContext);
			row.initUI(mContext, Settings.getGbsettingsSectionsShowthumb(id),
					DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(id)), Settings.getGbsettingsSectionsTitlefontSize(id),
					Settings.getGbsettingsSectionsTitlefontColor(id),
					UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(id), Settings.getGbsettingsSectionsListbackgroundopacity(id)),
					Settings.getGbsettingsSectionsBordercolor(id), mContext.getResources().getDimensionPixelSize(R.dimen.article_grid_cell_spacing),
					mFragment, id, Settings.getGbsettingsSectionsIsrtl(id));
		}
		int left = (position - headerRows()) * 3;
		row.refresh(user(left), user(left + 1), user(left + 2), mDefaultIcon, left, left + 1, left + 2);
		return row;
	}

	/** The user at index; null (an empty cell) past the end. */
	private GBUser user(int index) {
		List<GBUser> users = mFragment.getmListItems();
		return index < users.size() ? users.get(index) : null;
	}
}
