package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that clips its picture to a rounded rectangle. The radius is a factor of half the
 * smaller side: 0 gives square corners, 1 a circle (or a pill shape for a non-square view),
 * 0.15 slightly rounded corners.
 */
public class RoundedImageView extends ImageView {

	private float mRadiusFactor = 0;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		super(context);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// clipPath is not hardware accelerated before API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setImageRadius(float radiusFactor) {
		mRadiusFactor = Math.max(0, Math.min(1, radiusFactor));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRadiusFactor <= 0 || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		float radius = mRadiusFactor * Math.min(getWidth(), getHeight()) / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
