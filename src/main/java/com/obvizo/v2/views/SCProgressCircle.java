package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The live radio's ring: a circle in the rim colour; while spinning, a turning arc in the bar
 * colour led by a short head in the main colour.
 */
public class SCProgressCircle extends View {

	private final Paint mRim = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mHead = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private float mWidth;
	private float mAngle;
	private boolean mSpinning;

	private final Runnable mTurn = new Runnable() {
		@Override
		public void run() {
			mAngle = (mAngle + 6) % 360;
			invalidate();
			if (mSpinning) {
				postDelayed(this, 16);
			}
		}
	};

	public SCProgressCircle(Context context) {
		super(context);
	}

	public SCProgressCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SCProgressCircle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The colours of the ring, the turning arc and its head, and the stroke width in px. */
	public void initUI(int rimColor, int barColor, int color, int widthPx) {
		mWidth = widthPx;
		for (Paint p : new Paint[] { mRim, mBar, mHead }) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(widthPx);
		}
		mRim.setColor(rimColor);
		mBar.setColor(barColor);
		mHead.setColor(color);
		invalidate();
	}

	public void spin() {
		if (!mSpinning) {
			mSpinning = true;
			post(mTurn);
		}
	}

	public boolean isSpinning() {
		return mSpinning;
	}

	public void stopSpinning() {
		mSpinning = false;
		removeCallbacks(mTurn);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight()) - mWidth;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		mBounds.set(left, top, left + size, top + size);
		canvas.drawOval(mBounds, mRim);
		if (mSpinning) {
			canvas.drawArc(mBounds, mAngle - 180, 150, false, mBar);
			canvas.drawArc(mBounds, mAngle - 30, 30, false, mHead);
		}
	}
}
