// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a region, its centre and its span.
package com.mapbox.mapboxsdk.geometry;

public class CoordinateRegion {

	private final LatLng mCenter;
	private final CoordinateSpan mSpan;

	public CoordinateRegion(LatLng center, CoordinateSpan span) {
		mCenter = center;
		mSpan = span;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public CoordinateSpan getSpan() {
		return mSpan;
	}
}
