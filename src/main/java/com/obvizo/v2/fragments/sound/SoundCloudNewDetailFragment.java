/*
 * Shows one SoundCloud track: its artwork, title and description, with fonts, colors and sizes
 * from the section's detail settings. The constructor stores the section id and the track in the
 * argument bundle, and onCreate reads them back, so they survive the system re-creating the
 * fragment. onCreateView relies on onCreate having filled both fields.
 */
package com.obvizo.v2.fragments.sound;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBSoundCloud;

/** A SoundCloud track page of SoundCloudNewDetailActivity: artwork, title and description; the player is the activity's. */
public class SoundCloudNewDetailFragment extends Fragment {

	/**
	 * Both are read from the arguments in onCreate.
	 */
	private String mSectionId;
	private GBSoundCloud mSound;

	/**
	 * Required empty constructor; the state comes from the arguments restored with the fragment.
	 */
	public SoundCloudNewDetailFragment() {
	}

	public SoundCloudNewDetailFragment(String sectionId, GBSoundCloud sound) {
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		// The track travels as a Parcelable in the bundle.
		args.putParcelable("sound", sound);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSectionId = getArguments().getString("section_id");
		mSound = getArguments().getParcelable("sound");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sound_cloud_new_detail_fragment, container, false);
		// The section's default thumbnail bitmap is passed as the default image for the artwork.
		DataManager.instance().loadItemImage(mSound.getArtwork(), (ImageView) v.findViewById(R.id.soundcloud_artwork),
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)));
		TextView title = (TextView) v.findViewById(R.id.soundcloud_title);
		title.setText(mSound.getTitle());
		title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		TextView description = (TextView) v.findViewById(R.id.soundcloud_description);
		description.setText(mSound.getDescription());
		description.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
		description.setTextSize(Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId));
		description.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		return v;
	}
}
