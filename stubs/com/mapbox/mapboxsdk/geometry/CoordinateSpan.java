// Stand-in for the Mapbox Android SDK 0.7 (a renderer): the size of a region in degrees.
package com.mapbox.mapboxsdk.geometry;

public class CoordinateSpan {

	private final double mLatitudeSpan;
	private final double mLongitudeSpan;

	public CoordinateSpan(double latitudeSpan, double longitudeSpan) {
		mLatitudeSpan = latitudeSpan;
		mLongitudeSpan = longitudeSpan;
	}

	public double getLatitudeSpan() {
		return mLatitudeSpan;
	}

	public double getLongitudeSpan() {
		return mLongitudeSpan;
	}
}
