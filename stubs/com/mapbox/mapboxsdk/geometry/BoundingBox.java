// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a box given north, east, south, west.
package com.mapbox.mapboxsdk.geometry;

public class BoundingBox {

	private final double mNorth;
	private final double mEast;
	private final double mSouth;
	private final double mWest;

	public BoundingBox(double north, double east, double south, double west) {
		mNorth = north;
		mEast = east;
		mSouth = south;
		mWest = west;
	}

	public LatLng getCenter() {
		return new LatLng((mNorth + mSouth) / 2, (mEast + mWest) / 2);
	}

	public double getLatitudeSpan() {
		return Math.abs(mNorth - mSouth);
	}

	public double getLongitudeSpan() {
		return Math.abs(mEast - mWest);
	}
}
