/*
 * Draws the picture through one image matrix. fitImage resets it to fitted and centred whenever
 * the drawable or view size changes, and the gestures then post-scale or post-translate that same
 * matrix. zoomTo tracks and clamps the zoom in mZoom. keepInside runs after every change to
 * recentre the picture or pull it back so no empty edge shows. Pinch events go to the scale
 * detector first, and taps, double taps, long presses and drags reach the gesture detector only
 * while no pinch is in progress.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView showing its picture fitted to the view, zoomable by pinch or double tap (x1 to x4)
 * and movable while zoomed. Single taps and long presses go to the ImageTouchListener.
 */
public class TouchImageView extends ImageView {

	public interface ImageTouchListener {
		void setOnLongPress();
		void setOnClick();
	}

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private float mZoom = 1f;
	private ImageTouchListener mListener;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mZoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true here lets the detector go on to report the taps, drags and long
				// presses that follow.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) mListener.setOnClick();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null) mListener.setOnLongPress();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Works as a toggle: any zoom above 1 goes back to the fitted view, otherwise the
				// picture zooms to 2.5 around the tapped point.
				zoomTo(mZoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags are ignored at zoom 1, where the fitted picture has no room to move.
				if (mZoom <= 1f) return false;
				mMatrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				return true;
			}
		});
	}

	public void setListener(ImageTouchListener listener) {
		mListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by the ImageView constructor too, before the fields exist.
		if (mGestureDetector != null) fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) mGestureDetector.onTouchEvent(event);
		// Always consuming the event keeps the whole gesture stream flowing to the detectors.
		return true;
	}

	/** Centers the whole picture in the view (zoom 1). */
	private void fitImage() {
		Drawable d = getDrawable();
		mZoom = 1f;
		mMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
			float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2f,
					(getHeight() - scale * d.getIntrinsicHeight()) / 2f);
		}
		setImageMatrix(mMatrix);
	}

	private void zoomTo(float zoom, float focusX, float focusY) {
		zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom));
		// The matrix is scaled relative to its current state, so the factor is the new zoom over
		// the old one. For example, at zoom 2 a pinch factor of 3 clamps to 4, giving a factor of
		// 2.
		float factor = zoom / mZoom;
		mZoom = zoom;
		mMatrix.postScale(factor, factor, focusX, focusY);
		keepInside();
	}

	/** Centers the picture where it is smaller than the view, otherwise leaves no empty edge. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) return;
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(mRect);
		mMatrix.postTranslate(correction(mRect.left, mRect.right, getWidth()), correction(mRect.top, mRect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float correction(float start, float end, int size) {
		// Each axis is handled on its own. A picture that fits is centred: 200 wide in 300
		// starting at 20 shifts by 30. Otherwise a gap at the start or the end is closed.
		if (end - start <= size) return (size - (end - start)) / 2f - start;
		if (start > 0) return -start;
		if (end < size) return size - end;
		return 0;
	}
}
