// Stand-in for Facebook Audience Network (com.facebook.ads.NativeAd): never fills
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * A native ad that never loads: loadAd() answers onError(ad, AdError.NO_FILL) on the main thread,
 * so there is never a cover image (null) and nothing to register.
 */
public class NativeAd implements Ad {

	private static final String TAG = "FacebookAds";

	private final String mPlacementId;
	private AdListener mAdListener;

	public NativeAd(Context context, String placementId) {
		mPlacementId = placementId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd() {
		Log.d(TAG, "loadAd " + mPlacementId + ": no fill");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null) {
					mAdListener.onError(NativeAd.this, AdError.NO_FILL);
				}
			}
		});
	}

	public Image getAdCoverImage() {
		return null;
	}

	public void registerViewForInteraction(View view) {
		Log.w(TAG, "registerViewForInteraction: ad " + mPlacementId + " is not loaded");
	}

	public void unregisterView() {
	}

	public static class Image {

		private final String mUrl;

		Image(String url) {
			mUrl = url;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
