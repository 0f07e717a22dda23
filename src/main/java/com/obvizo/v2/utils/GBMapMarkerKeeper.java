package com.obvizo.v2.utils;

import com.google.android.gms.maps.model.Marker;
import com.obvizo.v2.models.GBEvent;

/** What a Google map marker stands for: the item, its place in the list and its pin icon. */
public class GBMapMarkerKeeper {

	private final Marker mMarker;
	private final String mPlaceId;
	private final int mItemPositionInList;
	private final String mPinIconUrl;
	private final int mPinIconColor;
	private final GBEvent mEvent;

	/** event is the marker's event on event maps, null on the others. */
	public GBMapMarkerKeeper(Marker marker, String placeId, int itemPositionInList, String pinIconUrl, int pinIconColor, GBEvent event) {
		mMarker = marker;
		mPlaceId = placeId;
		mItemPositionInList = itemPositionInList;
		mPinIconUrl = pinIconUrl;
		mPinIconColor = pinIconColor;
		mEvent = event;
	}

	public Marker getMarker() {
		return mMarker;
	}

	public String getPlaceId() {
		return mPlaceId;
	}

	public int getItemPositionInList() {
		return mItemPositionInList;
	}

	public int getPinIconColor() {
		return mPinIconColor;
	}

	public GBEvent getEvent() {
		return mEvent;
	}
}
