// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a point.
package com.mapbox.mapboxsdk.geometry;

public class LatLng {

	private final double mLatitude;
	private final double mLongitude;

	public LatLng(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
