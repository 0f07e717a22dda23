package com.obvizo.v2.data.ads;

import android.view.View;

import com.facebook.ads.NativeAd;

/**
 * Answers of an ads manager: a banner view to show, a native ad to lay out, or no ad at all
 * (the caller then frees the space it kept for the ad).
 */
public interface AdsManagerListener {

	void onAdExists(View adView);

	void onAdExists(NativeAd nativeAd);

	void onAdFailed();
}
