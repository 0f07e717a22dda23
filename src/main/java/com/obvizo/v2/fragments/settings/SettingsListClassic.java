/*
 * Builds a scrolling list of check box rows, each followed by a separator styled from the section
 * settings. There is one row for each social network whose sharer check passes, then a final push
 * notification row. onCreateView stores each network row in mServiceCells under its preference
 * key. onResume later reads those keys from the social network preferences file to set the boxes,
 * so it relies on onCreateView having run. The click listeners are set by the cells' own init
 * methods; this fragment only creates, styles and refreshes the cells.
 */
package com.obvizo.v2.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.SettingsListClassicCheckBoxCell;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The settings section: one check box row per social network the app offers (its keys are set and
 * sharing logins are enabled), checked while the user wants to be connected to it (the flags the
 * sharers keep); checking logs in, unchecking logs out. A last row turns push notifications on or
 * off. The boxes are read again on resume, after a login screen closes.
 */
public class SettingsListClassic extends SimpleNavbarFragment {

	/** The rows of the networks, by their "connected" flag in the social network preferences. */
	private final Map<String, SettingsListClassicCheckBoxCell> mServiceCells = new LinkedHashMap<String, SettingsListClassicCheckBoxCell>();
	/**
	 * Set in onCreateView and read in onResume; it is kept apart from mServiceCells because its
	 * state comes from StatsManager, not from the preferences.
	 */
	private SettingsListClassicCheckBoxCell mPushCell;

	/**
	 * No-argument constructor, kept so the framework can re-create the fragment.
	 */
	public SettingsListClassic() {
		super();
	}

	public SettingsListClassic(String sectionId) {
		super(sectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass view is returned unchanged; the rows go into a vertical list inside a
		// ScrollView placed in its content view, so any number of rows can scroll.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(list);
		getContentView().addView(scroll);

		// Cleared because onCreateView runs again whenever the view is rebuilt. Otherwise a
		// network whose check no longer passes would keep a row from the discarded layout, and
		// onResume would still update it.
		mServiceCells.clear();
		// The rows appear in this fixed order, and the LinkedHashMap keeps the same order for
		// onResume.
		if (FacebookSharer.hasValidCredentialsAndAuthEnabled())
			addServiceRow(list, SettingsListClassicCheckBoxCell.FACEBOOK_STRING, CommonConstants.FACEBOOK_SHARED_PREFERENCES);
		if (TwitterSharer.hasValidCredentialsAndAuthEnabled())
			addServiceRow(list, SettingsListClassicCheckBoxCell.TWITTER_STRING, CommonConstants.TWITTER_SHARED_PREFERENCES);
		if (TumblrSharer.hasValidCredentialsAndAuthEnabled())
			addServiceRow(list, SettingsListClassicCheckBoxCell.TUMBLR_STRING, CommonConstants.TUMBLR_SHARED_PREFERENCES);
		if (LinkedinSharer.hasValidCredentialsAndAuthEnabled())
			addServiceRow(list, SettingsListClassicCheckBoxCell.LINKEDIN_STRING, CommonConstants.LINKEDIN_SHARED_PREFERENCES);

		// Always added last, after whichever network rows were added.
		mPushCell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
		mPushCell.initUIForSimpleCheckBoxes(getString(R.string.settings_push), Settings.getGbsettingsSectionsTextfontColor(mSectionId),
				getTypeface(), Settings.getGbsettingsSectionsTextfontSize(mSectionId), getRowColor());
		mPushCell.setOnPressPushButtonListener();
		addRow(list, mPushCell);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The file name joins the application's sandbox prefix and the social network preferences
		// name. The keys read from it are the per-network constants that addServiceRow stored.
		SharedPreferences prefs = getActivity().getSharedPreferences(
				GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		for (Map.Entry<String, SettingsListClassicCheckBoxCell> row : mServiceCells.entrySet()) {
			// A missing key reads as false, so a network never connected shows unchecked.
			row.getValue().getServiceCheckBox().setChecked(prefs.getBoolean(row.getKey(), false));
		}
		// Read again on each resume, since the push registration may have changed while another
		// screen was shown.
		mPushCell.getServiceCheckBox().setChecked(StatsManager.getInstance().isRegisteredForPush());
	}

	/**
	 * Styles the row with the section's font, size and row color, and maps it by preferenceKey;
	 * its box stays unchecked until onResume sets it.
	 */
	private void addServiceRow(LinearLayout list, String service, String preferenceKey) {
		SettingsListClassicCheckBoxCell cell = new SettingsListClassicCheckBoxCell(getActivity(), getActivity());
		cell.initUIForExternServicesAndSetOnClickListener(service, Settings.getGbsettingsSectionsTextfontColor(mSectionId), getTypeface(),
				Settings.getGbsettingsSectionsTextfontSize(mSectionId), getRowColor());
		mServiceCells.put(preferenceKey, cell);
		addRow(list, cell);
	}

	/** Adds the row and the section's separator under it. */
	private void addRow(LinearLayout list, View row) {
		list.addView(row);
		View separator = new View(getActivity());
		separator.setBackground(UiUtils.getListSeparator(getActivity(), Settings.getGbsettingsSectionsSeparatortype(mSectionId),
				Settings.getGbsettingsSectionsSeparatorcolor(mSectionId)));
		// The separator spans the full width with the fixed cell separator height; its drawable
		// comes from the section's separator type and color.
		list.addView(separator, LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.cell_separator_height));
	}

	private Typeface getTypeface() {
		// Looks up the typeface in DataManager by the section's font URL.
		return DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(mSectionId));
	}

	/**
	 * The section's list background color with the section's opacity applied.
	 */
	private int getRowColor() {
		return UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId));
	}
}
