/*
 * Shows one event as a list row in two steps. initUI runs once: it applies the styles, picks the
 * thumbnail view on the chosen side, and keeps the show flags and the cesure offset in fields.
 * refresh then runs for each event: it fills the texts and loads the thumbnail according to those
 * flags. The setText helper sets a text and hides its view when Utils.isStringValid rejects it, so
 * a part that is switched off is passed as null.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.Utils;

/**
 * An event row (layout event_list_classic_cell): the date band (the event's day, shown when the
 * list starts a new day), the thumbnail on the thumb side, the title, the infos (hours and
 * address) and the summary cut after the cesure offset. initUI must run before refresh.
 */
public class EventListClassicCell extends CommonCell2 {

	private TextView mDate;
	private TextView mTitle;
	private TextView mInfos;
	private TextView mSummary;
	private ImageView mIcon;
	private boolean mShowInfos;
	private boolean mShowSummary;
	private boolean mShowThumb;
	/**
	 * Summary length in characters after which refresh cuts the summary; zero or less keeps the
	 * whole summary.
	 */
	private int mCesureOffset;

	public EventListClassicCell(Context context) {
		super(context);
		// This only inflates the layout; the child views are looked up in initUI, so refresh needs
		// initUI to have run first.
		LayoutInflater.from(context).inflate(R.layout.event_list_classic_cell, mContent, true);
	}

	/** The look, once. A timeline size of 0 keeps the default text size, a background image URL wins over its colour. */
	public void initUI(Context context, boolean showInfos, boolean showSummary, boolean showThumb, Typeface titleTypeface,
			int titleSize, int titleColor, Typeface subtitleTypeface, int subtitleSize, int subtitleColor, int backgroundColor,
			SettingsConstants.ThumbFormat thumbFormat, SettingsConstants.ThumbPosition thumbPosition, int cesureOffset,
			int borderColor, SettingsConstants.SeparatorType divider, int dividerColor, int timelineBackgroundColor,
			String timelineBackgroundImageUrl, int timelineColor, int timelineSize, Typeface timelineTypeface, boolean isRtl) {
		// The null sectionId goes to CommonCell2, whose initUI does not use it.
		super.initUI(context, borderColor, divider, dividerColor, null, backgroundColor);
		addCommonPadding();

		mShowInfos = showInfos;
		mShowSummary = showSummary;
		mShowThumb = showThumb;
		mCesureOffset = cesureOffset;

		mDate = (TextView) findViewById(R.id.event_date);
		mTitle = (TextView) findViewById(R.id.event_title);
		mInfos = (TextView) findViewById(R.id.event_infos);
		mSummary = (TextView) findViewById(R.id.event_summary);
		// Only the view on the chosen side is kept; any position but RIGHT, null included, takes
		// the left view.
		mIcon = (ImageView) findViewById(thumbPosition == SettingsConstants.ThumbPosition.RIGHT ? R.id.event_icon_right : R.id.event_icon_left);

		mIcon.setVisibility(showThumb ? View.VISIBLE : View.GONE);
		ViewGroup.LayoutParams params = mIcon.getLayoutParams();
		// Other thumbnail formats keep the size given by the layout.
		if (thumbFormat == SettingsConstants.ThumbFormat.WIDE) {
			params.width = getResources().getDimensionPixelSize(R.dimen.event_thumb_wide_w);
			params.height = getResources().getDimensionPixelSize(R.dimen.event_thumb_wide_h);
		}

		mDate.setBackground(DataManager.getDefaultDrawable(timelineBackgroundImageUrl, timelineBackgroundColor));
		mDate.setTextColor(timelineColor);
		mDate.setTypeface(timelineTypeface);
		if (timelineSize != 0) {
			mDate.setTextSize(timelineSize);
		}
		style(mTitle, titleTypeface, titleSize, titleColor, isRtl);
		style(mInfos, subtitleTypeface, subtitleSize, subtitleColor, isRtl);
		style(mSummary, subtitleTypeface, subtitleSize, subtitleColor, isRtl);
	}

	/**
	 * setTextSize takes the size in sp; without RTL the view keeps the gravity set by the layout.
	 */
	private static void style(TextView view, Typeface typeface, int size, int color, boolean isRtl) {
		view.setTypeface(typeface);
		view.setTextSize(size);
		view.setTextColor(color);
		if (isRtl) {
			view.setGravity(Gravity.RIGHT);
		}
	}

	/** Shows the event; showDateLabel shows its day in the date band above it. */
	public void refresh(GBEvent event, Bitmap defaultIcon, boolean showDateLabel) {
		mDate.setVisibility(showDateLabel ? View.VISIBLE : View.GONE);
		mDate.setText(event.getWhenString());
		mTitle.setText(event.getTitle());

		String infos = event.getHoursString();
		if (Utils.isStringValid(event.getAddress())) {
			// Joins hours and address with a dash, so "10:00" and "Quay" give "10:00 - Quay"; with
			// empty hours the address stands alone.
			infos = infos.isEmpty() ? event.getAddress() : infos + " - " + event.getAddress();
		}
		setText(mInfos, mShowInfos ? infos : null);

		String summary = event.getDescription().trim();
		if (mCesureOffset > 0 && summary.length() > mCesureOffset) {
			// Backs up to the last space at or before the offset. With offset 20 and a space at
			// 15, the summary becomes its first 15 characters plus "..."; with no space, or a
			// space only at index 0, it is cut at exactly 20.
			int cut = summary.lastIndexOf(' ', mCesureOffset);
			summary = summary.substring(0, cut > 0 ? cut : mCesureOffset).trim() + "...";
		}
		setText(mSummary, mShowSummary ? summary : null);

		if (mShowThumb) {
			// The thumbnail is loaded only when the icon view is shown.
			DataManager.instance().loadItemImage(event.getThumbnail(), mIcon, defaultIcon);
		}
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(Utils.isStringValid(text) ? View.VISIBLE : View.GONE);
	}
}
