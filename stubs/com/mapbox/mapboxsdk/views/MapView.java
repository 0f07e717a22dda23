// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a map view that draws nothing but keeps
// its markers, overlays, tile sources, zoom range, zoom, centre and scroll limit.
package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.Overlay;
import com.mapbox.mapboxsdk.tileprovider.MapTileLayerBase;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private MapTileLayerBase mTileProvider;
	private String mAccessToken;
	private boolean mDiskCacheEnabled;
	private boolean mUserLocationEnabled;
	private float mMinZoomLevel = 0;
	private float mMaxZoomLevel = 22;
	private float mZoom;
	private LatLng mCenter = new LatLng(0, 0);
	private BoundingBox mScrollableAreaLimit;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public void setDiskCacheEnabled(boolean enabled) {
		mDiskCacheEnabled = enabled;
	}

	public void setUserLocationEnabled(boolean enabled) {
		mUserLocationEnabled = enabled;
	}

	/** The device's last known location while user location is on; null when unknown. */
	public LatLng getUserLocation() {
		if (!mUserLocationEnabled) {
			return null;
		}
		LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return new LatLng(location.getLatitude(), location.getLongitude());
				}
			}
		} catch (SecurityException e) {
			// no location permission: unknown
		}
		return null;
	}

	public Marker addMarker(Marker marker) {
		mMarkers.add(marker);
		return marker;
	}

	public void removeMarker(Marker marker) {
		mMarkers.remove(marker);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/** Replaces the tile layers by layer. */
	public void setTileSource(TileLayer layer) {
		mTileProvider = new MapTileLayerBase(layer);
	}

	/** Stacks layer on the current ones. */
	public void addTileSource(TileLayer layer) {
		mTileProvider.addTileSource(layer);
	}

	public MapTileLayerBase getTileProvider() {
		return mTileProvider;
	}

	public void setMinZoomLevel(float zoom) {
		mMinZoomLevel = zoom;
	}

	public void setMaxZoomLevel(float zoom) {
		mMaxZoomLevel = zoom;
	}

	/** Sets the zoom, kept within the zoom range. */
	public void setZoom(float zoom) {
		mZoom = Math.max(mMinZoomLevel, Math.min(mMaxZoomLevel, zoom));
	}

	public void setCenter(LatLng center) {
		mCenter = center;
	}

	public void setScrollableAreaLimit(BoundingBox limit) {
		mScrollableAreaLimit = limit;
	}
}
