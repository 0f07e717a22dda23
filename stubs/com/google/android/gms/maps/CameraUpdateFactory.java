// Stand-in for Google Play services Maps v2 (a renderer): camera moves. A pixel scroll moves the
// target as a 256 px world tile at the current zoom would.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition from) {
				return new CameraPosition(target, zoom);
			}
		};
	}

	/** Centres the bounds at the largest zoom whose 256 px-per-tile world fits them in a 512 px view less the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition from) {
				double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
						bounds.northeast.longitude - bounds.southwest.longitude);
				double pixels = Math.max(1, 512 - 2 * padding);
				float zoom = span <= 0 ? 21 : (float) Math.min(21, Math.log(pixels * 360 / (256 * span)) / Math.log(2));
				return new CameraPosition(bounds.getCenter(), zoom);
			}
		};
	}

	public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition from) {
				double degreesPerPixel = 360 / (256 * Math.pow(2, from.zoom));
				LatLng target = new LatLng(from.target.latitude - yPixel * degreesPerPixel,
						from.target.longitude + xPixel * degreesPerPixel);
				return new CameraPosition(target, from.zoom);
			}
		};
	}
}
