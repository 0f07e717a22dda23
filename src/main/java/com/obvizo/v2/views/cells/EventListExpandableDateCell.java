package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;

/**
 * The header of a date group of the expandable event list (layout
 * event_list_expandable_date_cell): the group's day in the timeline font and its open/closed
 * mark in the infos font. An open group takes the selected colours. initUI must run before
 * refresh.
 */
public class EventListExpandableDateCell extends CommonCell2 {

	private TextView mDate;
	private TextView mInfos;
	private int mDateColor;
	private int mDateSelectedColor;
	private int mInfosColor;
	private int mInfosSelectedColor;
	private int mBackgroundColor;
	private int mBackgroundSelectedColor;

	public EventListExpandableDateCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.event_list_expandable_date_cell, mContent, true);
	}

	public void initUI(Context context, Typeface timelineTypeface, int timelineColor, int timelineSelectedColor,
			Typeface infosTypeface, int infosColor, int infosSelectedColor, int backgroundColor, int backgroundSelectedColor,
			int borderColor, SettingsConstants.SeparatorType divider, int dividerColor) {
		super.initUI(context, borderColor, divider, dividerColor, null, backgroundColor);
		addCommonPadding();

		mDate = (TextView) findViewById(R.id.event_group_date);
		mInfos = (TextView) findViewById(R.id.event_group_infos);
		mDate.setTypeface(timelineTypeface);
		mInfos.setTypeface(infosTypeface);
		mDateColor = timelineColor;
		mDateSelectedColor = timelineSelectedColor;
		mInfosColor = infosColor;
		mInfosSelectedColor = infosSelectedColor;
		mBackgroundColor = backgroundColor;
		mBackgroundSelectedColor = backgroundSelectedColor;
	}

	/** Shows the day of event, open (expanded) or closed. */
	public void refresh(GBEvent event, boolean expanded) {
		mDate.setText(event.getWhenString());
		mInfos.setText(expanded ? R.string.event_group_opened : R.string.event_group_closed);
		mDate.setTextColor(expanded ? mDateSelectedColor : mDateColor);
		mInfos.setTextColor(expanded ? mInfosSelectedColor : mInfosColor);
		setCellBackgroundColor(expanded ? mBackgroundSelectedColor : mBackgroundColor);
	}
}
