package com.obvizo.v2.fragments.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.geonews.tv.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.Utils;

/**
 * A page of the event detail pagers (layout event_detail_fragment): the event's title, day and
 * hours, address and content, and a map with its marker when the event has a place (coordinates
 * other than 0,0). While an ad shows under the pager (the activity's ad_view), the page keeps the
 * ad's height free at its bottom.
 */
public class EventDetailMapFragment extends Fragment {

	private String mSectionId;
	private GBEvent mEvent;
	private boolean mHasAdView;
	private SupportMapFragment mMapFragment;

	public EventDetailMapFragment() {
	}

	public EventDetailMapFragment(String sectionId, GBEvent event, boolean hasAdView) {
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("event", event);
		args.putBoolean("has_ad_view", hasAdView);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mSectionId = getArguments().getString("section_id");
		mEvent = getArguments().getParcelable("event");
		mHasAdView = getArguments().getBoolean("has_ad_view");

		View v = inflater.inflate(R.layout.event_detail_fragment, container, false);
		String when = mEvent.getWhenString();
		if (!mEvent.getHoursString().isEmpty()) {
			when += ", " + mEvent.getHoursString();
		}
		String content = mEvent.getContent().isEmpty() ? mEvent.getDescription() : mEvent.getContent();
		show(v, R.id.event_detail_title, mEvent.getTitle(), Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId),
				Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		show(v, R.id.event_detail_when, when, Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId),
				Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
		show(v, R.id.event_detail_address, mEvent.getAddress(), Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId),
				Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
		show(v, R.id.event_detail_content, Html.fromHtml(content), Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId),
				Settings.getGbsettingsSectionDetailTextfontSize(mSectionId), Settings.getGbsettingsSectionDetailTextfontColor(mSectionId));

		if (getPlace() != null) {
			v.findViewById(R.id.event_detail_map).setVisibility(View.VISIBLE);
			mMapFragment = new SupportMapFragment();
			getChildFragmentManager().beginTransaction().add(R.id.event_detail_map, mMapFragment).commit();
		}
		return v;
	}

	/** The text in the view with the given font, size (0: the default one) and colour; an empty text hides it. */
	private static void show(View page, int id, CharSequence text, String fontUrl, int size, int color) {
		TextView view = (TextView) page.findViewById(id);
		view.setText(text);
		view.setVisibility(Utils.isStringValid(text == null ? null : text.toString()) ? View.VISIBLE : View.GONE);
		view.setTypeface(DataManager.instance().getTypeface(fontUrl));
		view.setTextColor(color);
		if (size != 0) {
			view.setTextSize(size);
		}
	}

	/** The event's place, null when it has none. */
	private LatLng getPlace() {
		float latitude = Float.valueOf(mEvent.getLatitude());
		float longitude = Float.valueOf(mEvent.getLongitude());
		return latitude != 0 || longitude != 0 ? new LatLng(latitude, longitude) : null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map has its view by now: the event's marker, the camera on it.
		GoogleMap map = mMapFragment != null ? mMapFragment.getMap() : null;
		if (map != null) {
			map.clear();
			map.addMarker(new MarkerOptions().position(getPlace()).title(mEvent.getTitle()).snippet(mEvent.getAddress()));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(getPlace(), 15));
		}
		keepAdSpace();
	}

	/** The ad under the pager came or went (the ad view's visibility tells which). */
	public void onAdRetrieved() {
		if (getView() != null) {
			mHasAdView = getActivity().findViewById(R.id.ad_view).getVisibility() == View.VISIBLE;
			keepAdSpace();
		}
	}

	/** Pads the page's bottom by the ad's height once it is laid out, or by nothing without an ad. */
	private void keepAdSpace() {
		final View ad = getActivity().findViewById(R.id.ad_view);
		ad.post(new Runnable() {
			@Override
			public void run() {
				View page = getView();
				if (page != null) {
					page.setPadding(0, page.getPaddingTop(), 0, mHasAdView ? ad.getHeight() : 0);
				}
			}
		});
	}
}
