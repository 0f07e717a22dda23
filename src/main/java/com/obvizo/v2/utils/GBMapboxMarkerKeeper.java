package com.obvizo.v2.utils;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.obvizo.v2.models.GBEvent;

/** What a Mapbox map marker stands for: the item, its place in the list and its pin icon. */
public class GBMapboxMarkerKeeper {

	private final Marker mMarker;
	private final String mPlaceId;
	private final int mItemPositionInList;
	private final String mPinIconUrl;
	private final int mPinIconColor;

	/** event is null: Mapbox maps show places only (the argument keeps the Google keeper's shape). */
	public GBMapboxMarkerKeeper(Marker marker, String placeId, int itemPositionInList, String pinIconUrl, int pinIconColor, GBEvent event) {
		mMarker = marker;
		mPlaceId = placeId;
		mItemPositionInList = itemPositionInList;
		mPinIconUrl = pinIconUrl;
		mPinIconColor = pinIconColor;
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

}
