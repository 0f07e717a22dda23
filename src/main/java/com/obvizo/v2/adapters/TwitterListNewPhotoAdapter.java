/*
 * Feeds a ListView with one header spacer row followed by one styled row per tweet held by a
 * TwitterListNewPhoto fragment. The constructor reads every per-section theme value from Settings
 * once, and each new tweet cell is styled from those cached fields. The row count and each row's
 * content are read from the fragment's tweet list on every call, so the adapter keeps no copy of
 * the data. Row 0 is always the fragment's mFirstCell, sized so the list content starts below the
 * navigation bar and any category bar.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.twitter.TwitterListNewPhoto;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCell;

public class TwitterListNewPhotoAdapter extends BaseAdapter {
    private final TwitterListNewPhoto twitterListNewPhoto;
    private Context context;

    /**
     * Section key for every Settings lookup; getView reads it again on each header layout to pick
     * the category bar height.
     */
    protected String mSectionId;

    //theme customization
    private Typeface  mTitleTypeface;
    private int       mTitleSize;
    private int       mTitleColor;
    private Typeface  mSubtitleTypeface;
    private int       mSubtitleSize;
    private int       mSubtitleColor;
    private int       mCellBackgroundColor;
    private int       mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int       mDividerColor;
    private Bitmap mDefaultIcon;
    private boolean mIsRtl = false;
    private float mCornerRadius;

    /**
     * All theme values are resolved here once, so settings changed after construction only reach
     * cells built by a new adapter.
     */
    public TwitterListNewPhotoAdapter(TwitterListNewPhoto twitterListNewPhoto, Context context, String id) {
        this.twitterListNewPhoto = twitterListNewPhoto;
        this.context = context;
        this.mSectionId = id;
        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(id));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(id);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(id);

        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(id));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(id);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(id);

        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(id);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(id);
        // The configured opacity is folded into the background colour, so cells receive one colour
        // value with alpha already applied.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(id);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(id);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(id);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(id));
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(id);

        mCornerRadius = Settings.getGbsettingsSectionsCornerRadius(id);
        // A radius of -1 read from settings becomes 1; any other value, including 0, is passed to
        // the cells unchanged.
        mCornerRadius = mCornerRadius == -1 ? 1 : mCornerRadius;
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty tweet list still yields a count of 1 and shows
        // only the header.
        return twitterListNewPhoto.getmListTweets().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; row data is read straight from the fragment's list in
        // getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Only logs whether page infos exist; the result is fixed at two view types whatever that
        // check returns.
        GBLog.v("TWITTER", String.valueOf(twitterListNewPhoto.getmPageInfos() != null));
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 is a tweet row, so the ListView only hands recycled
        // tweet cells back to tweet positions.
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemPosition;
        if (getItemViewType(position) == 0){
            // The header ignores convertView and always returns the same fragment-owned view
            // instance, resizing it on each call.
            convertView = twitterListNewPhoto.mFirstCell;
            Resources res = context.getResources();
            int height = res.getDimensionPixelSize(R.dimen.navbar_height);
            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            // Extra height is added only when subsections are enabled and there are at least two;
            // for example, with three subsections and the PAGER template the header is
            // navbar_height plus category_pager_height, while any other template adds nothing.
            if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId)>1) {
                if(template == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                    height += res.getDimensionPixelSize(R.dimen.circleband_height);
                } else if(template == SettingsConstants.CategoryTemplate.PAGER) {
                    height += res.getDimensionPixelSize(R.dimen.category_pager_height);
                } else if(template == SettingsConstants.CategoryTemplate.DROPDOWN) {
                    height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
                }
            }
            // AbsListView.LayoutParams are used because the view is a direct child of the list.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        } else {
            // Position 1 maps to tweet 0. The cell is then refreshed with that tweet and the
            // default icon; only the first tweet gets a top border, and only the last gets a
            // bottom border and no divider. For example, with three tweets, itemPosition 2 gets
            // the bottom border and no divider.
            itemPosition = position-1;
            // initUI runs only on a freshly created cell; a recycled cell keeps the styling it was
            // given when it was built.
            if (convertView == null) {
                TwitterListNewPhotoCell twitterCell = new TwitterListNewPhotoCell(context);
                twitterCell.initUI(context, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor,
                        mBorderColor, mDividerType, mDividerColor, mIsRtl, mCornerRadius);
                convertView = twitterCell;
            }
            ((TwitterListNewPhotoCell)convertView).refresh(twitterListNewPhoto.getmListTweets().get(itemPosition), mDefaultIcon);

            ((TwitterListNewPhotoCell)convertView).showBorders(true, itemPosition == 0, true, itemPosition == twitterListNewPhoto.getmListTweets().size() - 1);
            ((TwitterListNewPhotoCell)convertView).showDivider(itemPosition != twitterListNewPhoto.getmListTweets().size() - 1);
        }
        return convertView;
    }
}
