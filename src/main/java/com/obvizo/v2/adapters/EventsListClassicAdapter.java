/*
 * Feeds a list view with one header row followed by one row per event held by the owning
 * EventListClassic fragment. The constructor reads every style setting for the section once, so
 * every row built later gets the same fonts, colours, thumbnail layout and border values. getView
 * serves position 0 from the fragment's mFirstCell, sized to sit under the navigation bar and any
 * category bar. It shifts every other position down by one to index the fragment's event list,
 * which it reads again on each call rather than copying.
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
import com.obvizo.v2.fragments.events.EventListClassic;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.EventListClassicCell;

public class EventsListClassicAdapter extends BaseAdapter {

    protected String mSectionId;
    private Context mContext;
    private final EventListClassic eventListClassic;

    private boolean mShowInfos;
    private boolean mShowSummary;
    private boolean mShowThumb;

    private Typeface mTitleTypeface;
    private int mTitleSize;
    private int mTitleColor;

    private Typeface mSubtitleTypeface;
    private int mSubtitleSize;
    private int mSubtitleColor;

    private int mCellBackgroundColor;

    private SettingsConstants.ThumbFormat mThumbFormat;
    private SettingsConstants.ThumbPosition mThumbPosition;

    private Bitmap mDefaultIcon;
    private int mCesureOffset;

    private int mBorderColor;
    private SettingsConstants.SeparatorType mDividerType;
    private int mDividerColor;

    private int mTimelineBackgroundColor;
    private String mTimelineBackgroundImageUrl;
    private Typeface mTimelineTypeface;
    private int mTimelineSize;
    private int mTimelineColor;

    /**
     * Set when the first event cell is built, from whether a border colour is configured; a colour
     * of 0 means no borders.
     */
    private boolean showBorder;

    private boolean mIsRtl = false;


    public EventsListClassicAdapter(EventListClassic eventListClassic, Context context, String sectionId) {

        this.eventListClassic = eventListClassic;
        this.mContext = context;
        mSectionId = sectionId;

        mShowInfos = Settings.getGbsettingsSectionsShowinfos(sectionId);
        mShowSummary = Settings.getGbsettingsSectionsShowsummary(sectionId);
        mShowThumb = Settings.getGbsettingsSectionsShowthumb(sectionId);

        mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId));
        mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(sectionId);
        mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);

        mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
        mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
        mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);

        mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
        float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(sectionId);
        // The list background opacity is folded into the colour once here, so cells receive a
        // single colour value with alpha already applied.
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

        mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
        mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);

        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));

        mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);

        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);

        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);

        mTimelineBackgroundColor = Settings.getGbsettingsSectionsTimelinebackgroundcolor(sectionId);
        mTimelineBackgroundImageUrl = Settings.getGbsettingsSectionsTimelinebackgroundimageImageurl(sectionId);
        mTimelineTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(sectionId));
        mTimelineSize = Settings.getGbsettingsSectionsTimelinefontSize(sectionId);
        mTimelineColor = Settings.getGbsettingsSectionsTimelinefontColor(sectionId);

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);

    }

    @Override
    public int getCount() {
        // One extra row for the header cell at position 0; with an empty event list the adapter
        // still reports 1, so the header shows.
        return eventListClassic.getmListItems().size() + 1;
    }


    @Override
    public int getItemViewType (int position) {
        // Type 0 is the header and type 1 an event row, so the list only recycles event cells into
        // event positions and getView can cast them.
        if (position == 0) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; events are read from the fragment's list by index.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are raw positions, so the header is 0 and event k is k+1.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                // The header is the fragment's own view; it is only sized here the first time,
                // when no recycled header is offered.
                convertView = eventListClassic.mFirstCell;

                //Init size for convertView
                Resources res = mContext.getResources();

                int height = res.getDimensionPixelSize(R.dimen.navbar_height);
                SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);

                // The category bar only takes space when subsections are on and there are at least
                // two. For example, with the PAGER template the header is navbar_height plus
                // category_pager_height, and with one subsection it is navbar_height alone.
                if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId) && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {

                    if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
                        height += res.getDimensionPixelSize(R.dimen.circleband_height);
                    }
                    else if (template == SettingsConstants.CategoryTemplate.PAGER) {
                        height += res.getDimensionPixelSize(R.dimen.category_pager_height);
                    }
                    else if (template == SettingsConstants.CategoryTemplate.DROPDOWN) {
                        height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
                    }
                }

                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            }
        }
        else {
            // Drops the header row so position now indexes the fragment's event list; for example,
            // list row 3 shows event 2.
            position --;
            EventListClassicCell ec;

            if (convertView == null) {
                ec = new EventListClassicCell(mContext);

                // initUI runs once per new cell; recycled cells keep this styling and only get new
                // content through refresh.
                ec.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
                        mSubtitleSize, mSubtitleColor, mCellBackgroundColor,
                        mThumbFormat, mThumbPosition, mCesureOffset, mBorderColor, mDividerType, mDividerColor,
                        mTimelineBackgroundColor, mTimelineBackgroundImageUrl, mTimelineColor, mTimelineSize, mTimelineTypeface, mIsRtl);

                showBorder = mBorderColor != 0;

                convertView = ec;

            } else {
                ec = (EventListClassicCell) convertView;
            }

            // A date header is shown on the first event and wherever the when string changes from
            // the previous event; for example, when strings Mon, Mon, Tue give true, false, true.
            boolean newDate = true;
            GBEvent item = eventListClassic.getmListItems().get(position);

            if (position > 0) {
                GBEvent prevItem = eventListClassic.getmListItems().get(position - 1);

                boolean sameDate = prevItem.getWhenString().equals(item.getWhenString());

                if (sameDate) {
                    newDate = false;
                }
            }

            ec.refresh(item, mDefaultIcon, newDate);
            if(showBorder) {
                // The second flag is true only on the first event and the fourth only on the last,
                // so the bordered block opens on the first row and closes on the last.
                ec.showBorders(true, position == 0, true, position == eventListClassic.getmListItems().size() - 1);
            }
            // Every event row but the last gets a divider below it.
            ec.showDivider(position != eventListClassic.getmListItems().size() - 1);

        }

        return convertView;
    }
}
