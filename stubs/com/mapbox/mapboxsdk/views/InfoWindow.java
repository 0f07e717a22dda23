// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a marker's info window, its view inflated
// from a layout.
package com.mapbox.mapboxsdk.views;

import android.view.LayoutInflater;
import android.view.View;

import com.mapbox.mapboxsdk.overlay.Marker;

public class InfoWindow {

	protected View mView;

	public InfoWindow(int layoutResId, MapView mapView) {
		mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
	}

	public void setOnTouchListener(View.OnTouchListener listener) {
		mView.setOnTouchListener(listener);
	}

	/** Called when the window opens for marker. */
	public void onOpen(Marker marker) {
	}
}
