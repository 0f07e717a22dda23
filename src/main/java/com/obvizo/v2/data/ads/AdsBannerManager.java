package com.obvizo.v2.data.ads;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.obvizo.v2.utils.GBLog;

/**
 * Asks Audience Network for the ad of a screen and tells the screen's listener what came back:
 * onAdExists(NativeAd) when an ad loaded, onAdFailed() otherwise. Each refresh asks again;
 * stopBanner() drops the answers of requests still running.
 */
public class AdsBannerManager implements AdListener {

	private static final String TAG = AdsBannerManager.class.getSimpleName();

	public static final String PLACEMENT_ID = "banner";

	private final AdsManagerListener mListener;
	private NativeAd mAd;

	/**
	 * @param loadNow true asks for an ad at once; false waits for the first refreshBanner.
	 */
	public AdsBannerManager(Activity activity, AdsManagerListener listener, boolean loadNow) {
		mListener = listener;
		if (loadNow) {
			refreshBanner(activity);
		}
	}

	public void refreshBanner(Activity activity) {
		stopBanner();
		mAd = new NativeAd(activity, PLACEMENT_ID);
		mAd.setAdListener(this);
		mAd.loadAd();
	}

	public void stopBanner() {
		if (mAd != null) {
			mAd.setAdListener(null);
			mAd = null;
		}
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (ad == mAd) {
			mListener.onAdExists(mAd);
		}
	}

	@Override
	public void onError(Ad ad, AdError error) {
		GBLog.d(TAG, "No ad: " + error.getErrorMessage());
		if (ad == mAd) {
			mListener.onAdFailed();
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
	}
}
