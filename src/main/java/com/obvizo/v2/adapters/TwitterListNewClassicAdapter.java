/*
 * Supplies the rows of a tweet list shown by a TwitterListNewClassic fragment. Position 0 is a
 * spacer view owned by the fragment, sized to sit under the nav bar and any category header, and
 * positions 1 to n show the fragment's tweets shifted down by one. The constructor reads the
 * section's styling from Settings once. getView applies that styling only to newly created cells
 * and refreshes tweet content on every bind.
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
import com.obvizo.v2.fragments.twitter.TwitterListNewClassic;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.TwitterListNewClassicCell;

public class TwitterListNewClassicAdapter extends BaseAdapter {

    private Context mContext;
    private boolean mShowPhoto = false;
    private boolean mIsRtl = false;
    /**
     * Section whose settings drive styling and spacer height.
     */
    protected String mSectionId;
    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;
    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;
    private int mCellBackgroundColor;
    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;
    private float mCornerRadius;

    private final TwitterListNewClassic twitterListNewClassic;
    private Bitmap mDefaultIcon;
    private Bitmap mTweetIcon;

    public TwitterListNewClassicAdapter(final TwitterListNewClassic twitterListNewClassic, Context context, String sectionId) {
        super();
        this.twitterListNewClassic = twitterListNewClassic;
        this.mContext = context;
        this.mSectionId = sectionId;

        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);
        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // The list background color is combined with the configured opacity into a single color
        // value.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
        mShowPhoto = Settings.getGbsettingsSectionsShowprofilepic(sectionId);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
        mCornerRadius = Settings.getGbsettingsSectionsCornerRadius(sectionId);
        // A radius of -1 is treated as no rounding.
        if (mCornerRadius == -1) {
            mCornerRadius = 0;
        }

        //retrieve twitter icon
        Bitmap tweetIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonImageImageUrl(sectionId));
        // The tweet icon is tinted with the normal texture or color; the resulting bitmap is
        // shared by every cell.
        Bitmap tweetIconTexture = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsTwittericonNormaltextureImageurl(sectionId));
        int tweetIconColor = Settings.getGbsettingsSectionsTwittericonNormalcolor(sectionId);
        mTweetIcon = UiUtils.createTexturedOrColoredBitmap(tweetIcon, tweetIconTexture, tweetIconColor);
    }

    @Override
    public int getCount() {
        // The mList items + the extra cell
        return twitterListNewClassic.getmListTweets().size() + 1;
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
    public int getViewTypeCount() {
        // Two view types keep the ListView from handing the spacer to a tweet slot as convertView,
        // or a tweet cell to the spacer slot.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        if (viewType == 0) {
            /** The first cell = the navbar spacer */
            convertView = twitterListNewClassic.mFirstCell;

            // Adjust its size
            Resources res = mContext.getResources();
            int height = res.getDimensionPixelSize(R.dimen.navbar_height);
            SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
            // Extra height is added only when subsections are enabled and there are at least two
            // of them. For example, with the PAGER template the height is navbar_height plus
            // category_pager_height. Templates other than the three listed add nothing.
            if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                    height += res.getDimensionPixelSize(R.dimen.circleband_height);
                } else if (template == SettingsConstants.CategoryTemplate.PAGER) {
                    height += res.getDimensionPixelSize(R.dimen.category_pager_height);
                } else if (template == SettingsConstants.CategoryTemplate.DROPDOWN) {
                    height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
                }
            }

            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            /** The real message cells */

            // offset cause the first cell is the spacer
            position--;

            // initUI runs only when a cell is created, since every tweet row shares the same
            // styling; content is refreshed below on each bind.
            if (convertView == null) {
                TwitterListNewClassicCell tweetCell = new TwitterListNewClassicCell(mContext);
                tweetCell.initUI(mContext, mTweetIcon, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize, mSubtitleColor, mCellBackgroundColor,
                        mBorderColor, mDividerType, mDividerColor, mShowPhoto, mIsRtl, mCornerRadius);

                convertView = tweetCell;
            }

            ((TwitterListNewClassicCell) convertView).refresh(
                    twitterListNewClassic.getmListTweets().get(position),
                    mDefaultIcon);

            ((TwitterListNewClassicCell) convertView).showBorders(true,
                    position == 0,
                    true,
                    position == twitterListNewClassic.getmListTweets().size() - 1);
            ((TwitterListNewClassicCell) convertView).showDivider(position != twitterListNewClassic.getmListTweets().size() - 1);
        }

        return convertView;
    }
}
