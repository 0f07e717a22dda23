// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a marker's picture.
package com.mapbox.mapboxsdk.overlay;

import android.graphics.drawable.Drawable;

public class Icon {

	private final Drawable mDrawable;

	public Icon(Drawable drawable) {
		mDrawable = drawable;
	}
}
