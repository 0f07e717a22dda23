/*
 * Builds the rows of a checkerboard article list. Position 0 is a spacer row, the search row (when
 * present) follows, and then comes one article per row. Even-indexed articles use a left-image
 * cell and odd-indexed ones a right-image cell, so the image side alternates down the list. All
 * styling is read from the section settings once, in the constructor, and handed to each new cell.
 * The articles themselves come from the fragment's item list at draw time.
 */
package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.fragments.articles.ArticleListCheckerboard;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListCheckboardLeftImage;
import com.obvizo.v2.views.cells.ArticleListCheckboardRightImage;

/**
 * The rows of an ArticleListCheckerboard: the spacer row, the search bar when search is on, then
 * one article a row, its image on the left and on the right in turn. A row is half the screen
 * width high, so that the image is square. Styles come from the section settings.
 */
public class ArticleListCheckerboardAdapter extends NewSearchListAdapter {

	/**
	 * These are view-type ids. getViewTypeCount returns 4, so each id must stay within 0 to 3 for
	 * the list's recycling to work.
	 */
	private static final int TYPE_FIRST = 0, TYPE_SEARCH = 1, TYPE_LEFT = 2, TYPE_RIGHT = 3;

	private final int mCellHeight;
	private final Typeface mTitleTypeface;
	private final int mTitleSize;
	private final int mTitleColor;
	private final Typeface mSubtitleTypeface;
	private final int mSubtitleSize;
	private final int mSubtitleColor;
	private final int mBackgroundColor;
	private final int mBorderColor;
	private final SeparatorType mSeparatorType;
	private final int mSeparatorColor;
	private final boolean mShowInfos;
	private final boolean mShowSummary;
	private final int mCesureOffset;
	private final boolean mIsRtl;
	private final Bitmap mDefaultIcon;

	public ArticleListCheckerboardAdapter(ArticleListCheckerboard fragment, String sectionId) {
		super(fragment, sectionId);
		DataManager dm = DataManager.instance();
		// Half the screen width, for example 540 pixels on a 1080-pixel screen, which gives a
		// square image on either side of a row.
		mCellHeight = UiUtils.getScreenDimensions(mContext).x / 2;
		mTitleTypeface = dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
		mSubtitleTypeface = dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(sectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(sectionId));
		mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mSeparatorType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
		mSeparatorColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
		mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
		mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
		mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
		mDefaultIcon = dm.getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	/** The index in the fragment's items of the row at position (negative for the spacer and search rows). */
	private int itemIndex(int position) {
		// headerRows() counts the spacer and search rows. With 2 header rows, position 2 is item 0
		// and position 1 gives -1.
		return position - headerRows();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the spacer, so any later position with a negative index is the
		// search row.
		if (position == 0) {
			return TYPE_FIRST;
		}
		int index = itemIndex(position);
		// Item indexes 0, 2 and 4 get the left-image cell, and indexes 1 and 3 get the right-image
		// cell.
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
			// The spacer is built anew on every call, and the search row is the fragment's own
			// single view, so neither row reuses convertView.
			return createAndParamFirstCell();
		}
		if (type == TYPE_SEARCH) {
			return mSearchMulticatListFragment.mSearchLL;
		}
		if (type == TYPE_LEFT) {
			// The list only hands back a recycled view of the same type, so the cast holds. A new
			// cell is styled once in initUI, and after that it is only refreshed.
			ArticleListCheckboardLeftImage cell = (ArticleListCheckboardLeftImage) convertView;
			if (cell == null) {
				cell = new ArticleListCheckboardLeftImage(mContext);
				cell.initUI(mContext, mCellHeight, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize,
						mSubtitleColor, mBackgroundColor, mBorderColor, mShowInfos, mShowSummary, mCesureOffset, mSeparatorType,
						mSeparatorColor, mSectionId, mIsRtl);
			}
			cell.refresh(mSearchMulticatListFragment.getmItemsList().get(itemIndex(position)), mDefaultIcon);
			return cell;
		}
		ArticleListCheckboardRightImage cell = (ArticleListCheckboardRightImage) convertView;
		if (cell == null) {
			cell = new ArticleListCheckboardRightImage(mContext);
			cell.initUI(mContext, mCellHeight, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize,
					mSubtitleColor, mBackgroundColor, mBorderColor, mShowInfos, mShowSummary, mCesureOffset, mSeparatorType,
					mSeparatorColor, mSectionId, mIsRtl);
		}
		cell.refresh(mSearchMulticatListFragment.getmItemsList().get(itemIndex(position)), mDefaultIcon);
		return cell;
	}
}
