/*
 * Builds the profile view in code: a scroll view holding the fields and the account buttons, plus
 * an Edit/Save button in the navbar. Values live in a private SharedPreferences file: field values
 * under the field's name, and accounts under "account_" plus the service. showProfile rebuilds
 * every view from those preferences on each mode change. Edit mode is left only after save
 * succeeds, so unsaved input is never carried into view mode.
 */
package com.obvizo.v2.fragments.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.cells.SettingsListClassicCheckBoxCell;
import com.obvizo.v2.views.profile.GBProfileFieldCommon;
import com.obvizo.v2.views.profile.GBProfileFieldDropdown;
import com.obvizo.v2.views.profile.GBSocialAccountButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The profile section: the section's "fields" (dropdowns) and a button per social network for the
 * user's account address there. It opens in view mode (values as text, only the accounts that are
 * filled); the navbar's Edit button switches to edit mode, where Save keeps the values and
 * accounts on the device and goes back to view mode.
 */
public class ProfileClassic extends SimpleNavbarFragment {

	/**
	 * File name that prefs() joins to the app's sandbox prefix.
	 */
	private static final String PREFERENCES = "GB_PROFILE";
	private static final String ACCOUNT_PREFIX = "account_";
	/**
	 * The account buttons in this order; each service string also names its icon and its
	 * preference key.
	 */
	private static final String[] SOCIAL_SERVICES = { SettingsListClassicCheckBoxCell.FACEBOOK_STRING,
			SettingsListClassicCheckBoxCell.TWITTER_STRING, SettingsListClassicCheckBoxCell.TUMBLR_STRING,
			SettingsListClassicCheckBoxCell.LINKEDIN_STRING };

	/**
	 * False at start, so the profile opens in view mode.
	 */
	private boolean mIsEditMode;
	private LinearLayout mFields;
	private LinearLayout mAccounts;
	private CommonNavbarButton mEditButton;
	/**
	 * Rebuilt by showProfile; save reads the i-th view as the i-th settings field.
	 */
	private final List<GBProfileFieldCommon> mFieldViews = new ArrayList<GBProfileFieldCommon>();
	private final List<GBSocialAccountButton> mAccountButtons = new ArrayList<GBSocialAccountButton>();

	public ProfileClassic() {
		super();
	}

	public ProfileClassic(String sectionId) {
		super(sectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		mFields = new LinearLayout(getActivity());
		mFields.setOrientation(LinearLayout.VERTICAL);
		mFields.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId)));
		mAccounts = new LinearLayout(getActivity());
		mAccounts.setGravity(Gravity.CENTER_HORIZONTAL);
		// 12dp, converted to pixels for this device.
		int margin = UiUtils.convertDpToPixel(12, getActivity());
		mAccounts.setPadding(margin, margin, margin, margin);
		content.addView(mFields);
		content.addView(mAccounts);
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(content);
		getContentView().addView(scroll);

		mEditButton = new CommonNavbarButton(getActivity());
		mEditButton.initUI(getActivity(), getString(R.string.profile_edit), Settings.getGbsettingsNavbarButtoniconcolor(),
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId)),
				UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId),
						Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId)),
				null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
		mNavbar.addRightButton(mEditButton, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In view mode a tap just enters edit mode. In edit mode the tap leaves it only
				// when save returns true; an invalid field or a failed commit keeps edit mode and
				// the entered values.
				if (!mIsEditMode || save()) {
					mIsEditMode = !mIsEditMode;
					showProfile();
				}
			}
		});
		showProfile();
		return v;
	}

	/** (Re)builds the fields and account buttons in the current mode, from the saved values. */
	private void showProfile() {
		mFields.removeAllViews();
		mFieldViews.clear();
		mAccounts.removeAllViews();
		mAccountButtons.clear();
		SharedPreferences prefs = prefs();
		// The field count is the number of names the settings give before the first null.
		for (int i = 0; Settings.getGbsettingsSectionsFieldsName(mSectionId, i) != null; i++) {
			GBProfileFieldDropdown field = new GBProfileFieldDropdown(getActivity());
			field.initField(mSectionId, i, mIsEditMode);
			// A field never saved starts from the empty string.
			field.initFieldWithData(prefs.getString(Settings.getGbsettingsSectionsFieldsName(mSectionId, i), ""), mIsEditMode);
			mFields.addView(field);
			mFieldViews.add(field);
		}
		for (String service : SOCIAL_SERVICES) {
			GBSocialAccountButton button = new GBSocialAccountButton(getActivity());
			// The icon path uses the service lowercased with Locale.US, so the path does not
			// change with the device's language.
			button.initUI("/images/" + service.toLowerCase(Locale.US) + ".png", Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId),
					Settings.getGbsettingsSectionsBordercolor(mSectionId), prefs.getString(ACCOUNT_PREFIX + service, null), mIsEditMode, service);
			mAccounts.addView(button);
			mAccountButtons.add(button);
		}
		mEditButton.setText(mIsEditMode ? R.string.profile_save : R.string.profile_edit);
	}

	/** Keeps the values and accounts entered; false (and nothing kept) when a field is not valid. */
	private boolean save() {
		// Validation runs before any write, so a failed check stores nothing.
		for (GBProfileFieldCommon field : mFieldViews) {
			if (!field.isFieldValid()) {
				return false;
			}
		}
		SharedPreferences.Editor editor = prefs().edit();
		for (int i = 0; i < mFieldViews.size(); i++) {
			// Index i matches the i-th field name, because showProfile added one view per name in
			// that order.
			editor.putString(Settings.getGbsettingsSectionsFieldsName(mSectionId, i), mFieldViews.get(i).getFieldDataAsSimpleString());
		}
		for (GBSocialAccountButton button : mAccountButtons) {
			// A null account URL stored with putString removes the key, so that service shows no
			// account later.
			editor.putString(ACCOUNT_PREFIX + button.getSocialService(), button.getAccountUrl());
		}
		// commit writes synchronously and returns false when the write fails, which keeps edit
		// mode.
		return editor.commit();
	}

	private SharedPreferences prefs() {
		// A private file per app sandbox, read again on every showProfile and save.
		return getActivity().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES, Context.MODE_PRIVATE);
	}
}
