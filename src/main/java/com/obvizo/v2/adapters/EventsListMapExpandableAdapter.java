/*
 * Builds an expandable list whose first group is a childless header and whose other groups each
 * hold the events shown under one date cell. Every group and child method reads only mGroupLists,
 * so refreshDateGroups must run whenever the EventListMapExpandable fragment's event list changes,
 * to rebuild it from that list. Groups break where a later-dated event's when string differs from
 * the previous event's. When event repeating is enabled, events that run past the next group's
 * date are also copied to the start of that group. Styling is read once per section in the
 * constructor and passed to each new cell.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.events.EventListMapExpandable;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.EventListClassicCell;
import com.obvizo.v2.views.cells.EventListExpandableDateCell;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsListMapExpandableAdapter extends BaseExpandableListAdapter {

    protected String mSectionId;
    private Context mContext;
    private final EventListMapExpandable eventListExpandable;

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

    private int mTimelineBackgroundSelectedColor;
    private Typeface mTimelineTypeface;
    private int mTimelineColor;
    private int mTimelineInfosSelectedColor;
    private int mTimelineInfosColor;
    private Typeface mTimelineInfosTypeface;
    private int mTimelineSelectedColor;

    private boolean mIsRtl = false;

    private boolean mRepeatEvents = false;
    /**
     * Index 0 is always an empty list for the header group; every later list holds at least one
     * event, since each group is seeded with an event.
     */
    private List<List<GBEvent>> mGroupLists = new ArrayList<List<GBEvent>>();


    private boolean showBorder;


    public EventsListMapExpandableAdapter(EventListMapExpandable eventListExpandable, Context context, String sectionId) {

        this.eventListExpandable = eventListExpandable;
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
        mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);

        mThumbFormat = Settings.getGbsettingsSectionsThumbformat(sectionId);
        mThumbPosition = Settings.getGbsettingsSectionsThumbposition(sectionId);

        mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));

        mCesureOffset = Settings.getGbsettingsSectionsCesuresummary(sectionId);

        mBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
        // A border color of 0 disables borders, for the date groups as for their children.
        showBorder = mBorderColor != 0;

        mDividerType = Settings.getGbsettingsSectionsSeparatortype(sectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);

        mTimelineBackgroundSelectedColor = Settings.getGbsettingsSectionsCellselectedcolor(sectionId);
        // The selected date cell background takes the same list opacity as the regular cell
        // background.
        mTimelineBackgroundSelectedColor = UiUtils.addOpacity(mTimelineBackgroundSelectedColor, opacity);

        mTimelineTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTimelinefontFonturl(sectionId));
        mTimelineColor = Settings.getGbsettingsSectionsTimelinefontColor(sectionId);

        mTimelineInfosSelectedColor = Settings.getGbsettingsSectionsInfostimelineoncolor(sectionId);
        mTimelineInfosColor = Settings.getGbsettingsSectionsInfostimelinefontColor(sectionId);
        mTimelineInfosTypeface = DataManager.instance()
                .getTypeface(Settings.getGbsettingsSectionsInfostimelinefontUrl(sectionId));

        mTimelineSelectedColor = Settings.getGbsettingsSectionsTimelineoncolor(sectionId);
        mRepeatEvents = Settings.getGbsettingsSectionsRepeatevents(sectionId);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId);
    }

    public void refreshDateGroups() {
        // Rebuilt from scratch each time; the header group is re-added first, so date groups start
        // at index 1.
        mGroupLists.clear();

        mGroupLists.add(new ArrayList<GBEvent>(0));

        boolean sameDate = true;

        int nbItems = eventListExpandable.getmListItems().size();

        if (nbItems != 0) {
            Date now = new Date();
            List<GBEvent> currentGroup = new ArrayList<GBEvent>();
            List<GBEvent> eventsToRepeat = new ArrayList<GBEvent>();

            // The loop runs one step past the last index: iteration i seeds an empty group with
            // event i-1 and compares event i with event i-1, and the extra step flushes the final
            // group. For example, future events A and B on one date and C on the next give groups
            // [], [A, B], [C]: C closes [A, B] at i = 2 and seeds the new group at i = 3.
            for(int i = 0; i <= nbItems; ++i) {

                // A fresh group puts carried-over events before its first own event, the one that
                // broke the previous date.
                if (i > 0 && currentGroup.isEmpty()) {
                    if (mRepeatEvents && !eventsToRepeat.isEmpty()) {
                        currentGroup.addAll(eventsToRepeat);
                        eventsToRepeat.clear();
                    }

                    currentGroup.add(eventListExpandable.getmListItems().get(i - 1));
                }

                if (i > 0 && i < nbItems) {
                    GBEvent currentEvent = eventListExpandable.getmListItems().get(i);

                    // Past and today's events stay in the current group; later ones split on a new date
                    if (!currentEvent.getDateObject(currentEvent.getSortDate()).before(now) &&
                            !DateUtils.isToday(currentEvent.getDateObject(currentEvent.getSortDate()).getTime())) {
                        GBEvent prevItem = eventListExpandable.getmListItems().get(i - 1);
                        sameDate = prevItem.getWhenString().equals(currentEvent.getWhenString());
                    } else {
                        sameDate = true;
                    }

                    // An event on a new date is not added here; it becomes the first event of the
                    // next group on the following iteration.
                    if (sameDate) {
                        currentGroup.add(currentEvent);
                    }
                }

                // A copy is stored because currentGroup is cleared and reused. Repeats are picked
                // against the event that opens the next group, and only while such an event
                // exists.
                if (!sameDate || i == (nbItems)) {
                    mGroupLists.add(new ArrayList<GBEvent>(currentGroup));
                    if (mRepeatEvents && i < nbItems) {
                        eventsToRepeat = getEventsToRepeat(currentGroup, eventListExpandable.getmListItems().get(i));
                    }
                    currentGroup.clear();
                }
            }
        }
    }

    /**
     * Keeps the events of a finished group that still run on the date of refEvent; since the group
     * may already hold repeated events, an event can carry on through several groups.
     */
    private ArrayList<GBEvent> getEventsToRepeat(List<GBEvent> events, GBEvent refEvent) {
        ArrayList<GBEvent> eventsToRepeat = new ArrayList<GBEvent>();

        for (GBEvent event : events) {
            if (weHaveToRepeatThisEvent(event, refEvent)) {
                eventsToRepeat.add(event);
            }
        }

        return eventsToRepeat;
    }

    private boolean weHaveToRepeatThisEvent(GBEvent event, GBEvent refEvent) {
        boolean repeat = false;

        // All-day events are never repeated.
        if (!event.isAllDay()) {
            Date endDate = event.getDateObject(event.getEndDate());
            Date groupDate = refEvent.getDateObject(refEvent.getSortDate());

            // The end must be later than the next group's sort date and fall on another calendar
            // day, compared by year, month and day in local time. For example, an event ending on
            // the 5th at 15:00 is repeated into a group starting on the 4th at 10:00, but one
            // ending on the 4th at 20:00 is not.
            if (endDate.after(groupDate) && (endDate.getYear() != groupDate.getYear() || endDate.getMonth() != groupDate.getMonth() || endDate.getDate() != groupDate.getDate())) {
                repeat = true;
            }
        }

        return repeat;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids stay distinct only while each group has fewer than 100 children; for example, group
        // 2 child 5 gives 205.
        return groupPosition * 100 + childPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        EventListClassicCell ec;
        if (convertView == null) {
            ec = new EventListClassicCell(mContext);

            // Children get no timeline background colour, image or size; only the timeline font
            // and colour are passed on.
            ec.initUI(mContext, mShowInfos, mShowSummary, mShowThumb, mTitleTypeface,
                    mTitleSize, mTitleColor, mSubtitleTypeface, mSubtitleSize,
                    mSubtitleColor, mCellBackgroundColor,
                    mThumbFormat, mThumbPosition, mCesureOffset, mBorderColor,
                    mDividerType, mDividerColor, 0, null, mTimelineColor, 0, mTimelineTypeface, mIsRtl);

            // Same rule as the classic list: a border color of 0 disables borders.
            showBorder = mBorderColor != 0;

            convertView = ec;

        } else {
            ec = (EventListClassicCell) convertView;
        }
        // Positions must match the last refreshDateGroups result, as the lookup goes straight into
        // mGroupLists.
        GBEvent item = mGroupLists.get(groupPosition).get(childPosition);

        // Passing false keeps each child from showing its own date, which the group cell above
        // already shows.
        ec.refresh(item, mDefaultIcon, false);
        if (showBorder) {
            // Only the last child of the last group gets the fourth flag, closing the bordered
            // block when that group is expanded.
            ec.showBorders(true, false, true, isLastChild && groupPosition == (mGroupLists.size() - 1));
        }
        ec.showDivider(true);

        return convertView;
    }

    /**
     * Maps a click position back to its event; the same event may sit in more than one group when
     * repeating is on.
     */
    public GBEvent getGbeventWithGroupAndChildPositions(int groupPosition, int childPosition) {
        return mGroupLists.get(groupPosition).get(childPosition);
    }
    @Override
    public int getGroupType(int groupPosition) {
        // Type 0 keeps the header view from being recycled into date cells, which getGroupView
        // casts.
        return groupPosition == 0 ? 0 : 1;
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupLists.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return mGroupLists.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GBLog.d("EXPANDABLE_ADAPTER", "gettingGROUPE VIEW " + groupPosition);
        if (groupPosition == 0) {
            if (convertView == null) {
                // Same header sizing as the classic list: navbar height plus the category bar's
                // height when more than one subsection is enabled.
                convertView = eventListExpandable.mFirstCell;

                //Init size for convertView
                Resources res = mContext.getResources();

                int height = res.getDimensionPixelSize(R.dimen.navbar_height);
                SettingsConstants.CategoryTemplate template = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);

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
            if (convertView == null) {
                EventListExpandableDateCell ec = new EventListExpandableDateCell(mContext);
                ec.initUI(mContext, mTimelineTypeface, mTimelineColor, mTimelineSelectedColor,
                        mTimelineInfosTypeface, mTimelineInfosColor, mTimelineInfosSelectedColor,
                        mCellBackgroundColor, mTimelineBackgroundSelectedColor, mBorderColor, mDividerType,
                        mDividerColor);

                convertView = ec;
            }

            // The date cell is refreshed from the group's last event; for date groups this index
            // is never negative, because each holds at least one event.
            int lastEventPos = mGroupLists.get(groupPosition).size() - 1;
            ((EventListExpandableDateCell) convertView).refresh(mGroupLists.get(groupPosition).get(lastEventPos), isExpanded);
            if (showBorder) {
                ((EventListExpandableDateCell) convertView).showBorders(true, groupPosition == 1, true, groupPosition == mGroupLists.size() - 1 && !isExpanded);
            }
            ((EventListExpandableDateCell) convertView).showDivider(!(groupPosition == 0 || isExpanded));

        }

        return convertView;
    }
}
