/*
 * Shows one picture full screen, growing out of a thumbnail's on-screen rectangle and shrinking
 * back into it when closed. The static launcher puts the image URL, the thumbnail's left, top,
 * width and height, and a section id into the intent, and turns off the system transition.
 * onCreate loads the image and, on the first pre-draw, measures where the full view sits, storing
 * an offset and scale factors that the enter and exit animations both reuse. A tap or back press
 * plays the exit animation and finishes only when it ends. A long press may offer to save the
 * picture, and the lifecycle callbacks keep a shared counter and stats tracking in step.
 */
package com.obvizo.v2.activities;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.facebook.AppEventsLogger;
import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.ImageUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.TouchImageView;
import com.nineoldandroids.animation.ObjectAnimator;

public class PictureDetailWithAnimationActivity extends Activity
{
	private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();

	private TouchImageView mImageView;
	private RelativeLayout mMainContainer;

	/**
	 * Thumbnail position minus the full view's screen position, in pixels, set once in the
	 * pre-draw listener; a thumbnail at left 40 over a view at left 0 gives 40.
	 */
	private int mLeftDelta;
	private int mTopDelta;
	/**
	 * Thumbnail size divided by full view size, for example 200 / 800 = 0.25. These are only set
	 * on a fresh start, so after a restore they keep 0 and the exit animation scales to zero.
	 */
	private float mWidthScale;
	private float mHeightScale;

	private String mSectionId;

	/**
	 * One drawable serves as the container background and as the target of both alpha animations,
	 * so they fade the same background.
	 */
	private ColorDrawable mBackground;

	/**
	 * The four numbers are screen coordinates of the thumbnail, compared in onCreate against
	 * getLocationOnScreen. overridePendingTransition(0, 0) stops the window animation, so only the
	 * custom one is seen.
	 */
	public static void startActivity(Activity activity, String sectionId, int top, int left, int width, int height, String dataImageUrl){
	    Intent intent = new Intent(activity, PictureDetailWithAnimationActivity.class);
	    intent.putExtra("image_url", dataImageUrl)
	        .putExtra("left", left )
	        .putExtra("top", top )
	        .putExtra("width", width )
	        .putExtra("height", height )
	        .putExtra("sectionId", sectionId );
	    activity.startActivity(intent);
	    activity.overridePendingTransition(0, 0);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.photo_detail_with_animation);

		mImageView         = (TouchImageView)findViewById(R.id.photo_image);
		mMainContainer     = (RelativeLayout)findViewById(R.id.main_container);

		Bundle extras      = getIntent().getExtras();
		String bitmapUrl   = extras.getString("image_url");
		final int thumbnailTop    = extras.getInt("top");
		final int thumbnailLeft   = extras.getInt("left");
		final int thumbnailWidth  = extras.getInt("width");
		final int thumbnailHeight = extras.getInt("height");
		mSectionId                = extras.getString("sectionId");

		DataManager.instance().loadItemImage(bitmapUrl, mImageView, null);
		// ColorDrawable multiplies its animated alpha with the color's own opacity, so alpha 255
		// still leaves the background translucent.
		mBackground         = new ColorDrawable(UiUtils.addOpacity(Color.BLACK, 0.7f));

		// setBackground exists only from API 16; older versions need setBackgroundDrawable.
		if (Utils.hasJellyBean_API16())
			mMainContainer.setBackground(mBackground);
		else
			mMainContainer.setBackgroundDrawable(mBackground);

		// Only a fresh start animates; after recreation the picture is simply shown in place.
		if (savedInstanceState == null)
		{
			ViewTreeObserver observer = mImageView.getViewTreeObserver();
			observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw() {

					// Removing the listener first makes this run once, on the first frame after
					// layout, when the view's size and screen position are known.
					mImageView.getViewTreeObserver().removeOnPreDrawListener(this);
					int[] screenLocation = new int[2];
					mImageView.getLocationOnScreen(screenLocation);

					mLeftDelta = thumbnailLeft - screenLocation[0];
					mTopDelta = thumbnailTop - screenLocation[1];

					mWidthScale = (float)thumbnailWidth / mImageView.getWidth();
					mHeightScale = (float) thumbnailHeight / mImageView.getHeight();

					runEnterAnimation();
					// Returning true lets this frame draw, with the enter animation already
					// started.
					return true;
				}
			});
		}

		TouchImageView.ImageTouchListener imageTouchListener = new TouchImageView.ImageTouchListener() {

			@Override
			public void setOnLongPress() {

				// The save prompt appears only when the section's setting allows it.
				if(Settings.getGbsettingsSectionsSaveimageenabled(mSectionId))
					showAlertDialog(PictureDetailWithAnimationActivity.this);
			}

			@Override
			public void setOnClick() {
				// finish is deferred until the shrink ends so the animation stays visible.
				runExitAnimation(new Runnable() {

					public void run() {
						finish();
					}
				});
			}
		};

		mImageView.setListener(imageTouchListener);
	}

	/**
	 * Scales and moves the picture in from its thumbnail size and location,
	 * fading it in, while the background of the activity fades in.
	 */
	@SuppressLint("NewApi")
	public void runEnterAnimation()
	{
		// Passing true makes the three children share the set's decelerate interpolator.
		AnimationSet as = new AnimationSet(true);

		// The scale pivots on the view's top-left corner, so translating by the raw deltas puts
		// the scaled picture on the thumbnail's rectangle.
		ScaleAnimation sa = new ScaleAnimation(mWidthScale, 1, mHeightScale, 1);
		sa.setDuration(300);

		TranslateAnimation ta = new TranslateAnimation(mLeftDelta, 0, mTopDelta, 0);
		ta.setDuration(300);

		AlphaAnimation aa = new AlphaAnimation(0.2f, 1);
		aa.setDuration(300);

		as.setInterpolator(new DecelerateInterpolator());
		as.addAnimation(sa);
		as.addAnimation(ta);
		as.addAnimation(aa);
		mImageView.startAnimation(as);

		// The background alpha goes from 0 to 255 over the same 300 ms as the picture.
		ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0, 255);
		bgAnim.setDuration(300);
		bgAnim.start();
	}

	@SuppressLint("NewApi")
	public void runExitAnimation(final Runnable endAction) {

		AnimationSet as = new AnimationSet(true);

		// The enter animation in reverse, ending at the thumbnail's size, place and 0.2 opacity.
		ScaleAnimation sa = new ScaleAnimation(1, mWidthScale, 1, mHeightScale);
		sa.setDuration(300);

		TranslateAnimation ta = new TranslateAnimation(0, mLeftDelta, 0, mTopDelta);
		ta.setDuration(300);

		AlphaAnimation aa = new AlphaAnimation(1, 0.2f);
		aa.setDuration(300);

		as.setInterpolator(new DecelerateInterpolator());
		as.addAnimation(sa);
		as.addAnimation(ta);
		as.addAnimation(aa);

		as.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				endAction.run();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		mImageView.startAnimation(as);
		// Given only an end value, the animator starts from the drawable's current alpha.
		ObjectAnimator bgAnim = ObjectAnimator.ofInt(mBackground, "alpha", 0);
		bgAnim.setDuration(300);
		bgAnim.start();
	}

	@Override
	public void onStart() {

		super.onStart();

		// Each started activity raises this shared counter, and onStop lowers it again.
		GBApplication.incrementCounter();

		if(!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();

		StatsManager.getInstance().startTrackingExternStats(this);
	}

	@Override
	public void onResume() {

		super.onResume();

		StatsManager.getInstance().trackPageView("PhotoDetail");

		if(FacebookSharer.hasValidCredentials())
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
	}

	@Override
	public void onStop()
	{
		GBApplication.decrementCounter();

		// Tracking stops only when the counter is back to 0.
		if(GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();

		StatsManager.getInstance().stopTrackingExternStats(this);

		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		runExitAnimation(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void finish(){
	    super.finish();
	    // Called after super.finish so closing also skips the system transition, matching the
	    // launch.
	    overridePendingTransition(0, 0);
	}

	private void showAlertDialog(Context c) {

		AlertDialog.Builder ad = new AlertDialog.Builder(c);

		ad.setCancelable(true);
		ad.setMessage(Languages.getSavePictureInGallery());
		ad.setPositiveButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Saves the image only after the user confirms with the positive button.
				saveImageToGallery();
			}
		});

		ad.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		ad.show();
	}

	private void saveImageToGallery(){

		Bitmap bitmap;

		// Nothing to save while the picture has not arrived.
		if(mImageView.getDrawable() == null)
			return;

        // A BitmapDrawable already holds its pixels. Any other drawable is drawn at its intrinsic
        // size into a new ARGB_8888 bitmap.
        if(mImageView.getDrawable() instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable)mImageView.getDrawable()).getBitmap();
        } else {
            // Try to load the bitmap another way...
            Drawable d = mImageView.getDrawable();
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            d.draw(canvas);
        }

		// The current time in milliseconds is used as both the title and the description of the
		// saved image.
		final long imageFileName = System.currentTimeMillis();
		ImageUtils.insertImage(getContentResolver(), bitmap, String.valueOf(imageFileName), String.valueOf(imageFileName));
	}
}
