package com.obvizo.v2.data;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.GBLog;

/** The device location, as Android's LocationManager last knew it. */
public class GBGeolocManager {

	private static final String TAG = GBGeolocManager.class.getSimpleName();

	private static GBGeolocManager sInstance;

	public static synchronized GBGeolocManager getInstance() {
		if (sInstance == null) {
			sInstance = new GBGeolocManager();
		}
		return sInstance;
	}

	/** The most recent last known location of the enabled providers; null when none is known. */
	public Location getLastLocation() {
		Location best = null;
		try {
			LocationManager manager = (LocationManager) GBApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (RuntimeException e) {
			// SecurityException without the location permission.
			GBLog.w(TAG, "no location: " + e);
		}
		return best;
	}
}
