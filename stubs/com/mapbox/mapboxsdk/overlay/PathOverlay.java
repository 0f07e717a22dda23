// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a path drawn through its points with its
// paint (a red 2 px line unless told otherwise).
package com.mapbox.mapboxsdk.overlay;

import android.graphics.Color;
import android.graphics.Paint;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PathOverlay extends Overlay {

	private final Paint mPaint = new Paint();
	private final List<LatLng> mPoints = new ArrayList<LatLng>();

	public PathOverlay() {
		this(Color.RED, 2.0f);
	}

	public PathOverlay(int color, float width) {
		mPaint.setColor(color);
		mPaint.setStrokeWidth(width);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void addPoint(LatLng point) {
		mPoints.add(point);
	}

	public Paint getPaint() {
		return mPaint;
	}
}
