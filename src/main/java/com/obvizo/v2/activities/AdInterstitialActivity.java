package com.obvizo.v2.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;

/**
 * Full-screen ad shown when the app starts or comes back from the background. It asks Audience
 * Network for an ad and closes at once when none is served; a served ad shows its cover image
 * until it is tapped (the ad opens) or the user goes back.
 */
public class AdInterstitialActivity extends Activity implements AdListener {

	public static final String PLACEMENT_ID = "interstitial";

	private NativeAd mAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAd = new NativeAd(this, PLACEMENT_ID);
		mAd.setAdListener(this);
		mAd.loadAd();
	}

	@Override
	public void onAdLoaded(Ad ad) {
		if (mAd.getAdCoverImage() == null) {
			finish();
			return;
		}
		ImageView cover = new ImageView(this);
		cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(cover);
		DataManager.instance().loadItemImage(mAd.getAdCoverImage().getUrl(), cover, null);
		mAd.registerViewForInteraction(cover);
	}

	@Override
	public void onError(Ad ad, AdError error) {
		finish();
	}

	@Override
	public void onAdClicked(Ad ad) {
		finish();
	}

	@Override
	protected void onDestroy() {
		mAd.setAdListener(null);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
	}
}
