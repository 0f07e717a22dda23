/*
 * Runs a self-rescheduling Runnable on the view's own message queue: start() posts it, each run
 * draws new random levels and reposts itself while mRunning is set, and stop() clears the flag,
 * drops any pending run and redraws the bars at rest.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The equalizer drawn while a sound plays: a row of bars in one colour whose heights change every
 * 150 ms between start() and stop(). Purely visual; stopped bars rest low.
 */
public class EqualizatorLayout extends View {

	private static final int BARS = 12;
	private static final long STEP_MS = 150;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float[] mLevels = new float[BARS];
	private final Random mRandom = new Random();
	private boolean mRunning;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < BARS; i++) {
				// Each level is a fraction of the view height from 0.15 to 1.0, above the 0.1 rest
				// level.
				mLevels[i] = 0.15f + 0.85f * mRandom.nextFloat();
			}
			invalidate();
			if (mRunning) {
				postDelayed(this, STEP_MS);
			}
		}
	};

	public EqualizatorLayout(Context context) {
		this(context, null);
	}

	public EqualizatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		rest();
	}

	public void setColorEqualizator(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			// Drops any run still queued, so only one chain of steps is active.
			removeCallbacks(mStep);
			post(mStep);
		}
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mStep);
		rest();
		invalidate();
	}

	private void rest() {
		for (int i = 0; i < BARS; i++) {
			mLevels[i] = 0.1f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float slot = getWidth() / (float) BARS;
		float h = getHeight();
		for (int i = 0; i < BARS; i++) {
			// Each bar fills its slot minus 15% on each side; for a width of 120, a slot is 10 and
			// bar 0 spans 1.5 to 8.5, from h*(1-level) down to the bottom.
			canvas.drawRect(i * slot + slot * 0.15f, h * (1 - mLevels[i]), (i + 1) * slot - slot * 0.15f, h, mPaint);
		}
	}
}
