// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a marker that keeps what was set on it.
package com.mapbox.mapboxsdk.overlay;

import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

public class Marker {

	private final String mTitle;
	private final String mDescription;
	private final LatLng mPoint;
	private InfoWindow mToolTip;
	private Drawable mMarker;
	private Icon mIcon;

	public Marker(MapView mapView, String title, String description, LatLng point) {
		// mapView is ignored in this stub, whereas the Mapbox marker keeps a reference to its map
		// view.
		this(title, description, point);
	}

	public Marker(String title, String description, LatLng point) {
		mTitle = title;
		mDescription = description;
		mPoint = point;
	}

	public void setToolTip(InfoWindow toolTip) {
		mToolTip = toolTip;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	public void setIcon(Icon icon) {
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
