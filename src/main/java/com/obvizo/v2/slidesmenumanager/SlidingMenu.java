/*
 * Puts a menu behind an activity's content and slides the content right to uncover it. The setters
 * size and style the layers; attachToActivity moves the activity's views into mAbove. showMenu,
 * showContent and toggle set the wanted state and animate towards it. Touch handling either drags
 * the offset or settles it by calling the same two methods. Every move, animated or dragged,
 * passes through setOffset, which alone moves both layers and hides the menu when the content
 * covers it.
 */
package com.obvizo.v2.slidesmenumanager;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * Left sliding menu. attachToActivity moves the activity's content into a front layer; the menu
 * set with setMenu lies behind it, mBehindWidth wide. Opening slides the front layer right by
 * mBehindWidth. Closed, a drag from the left margin opens it; open, a tap or a drag on the
 * content closes it.
 */
public class SlidingMenu extends FrameLayout {

	/**
	 * These are the only values setMode, setTouchModeAbove's margin check and attachToActivity act
	 * on.
	 */
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_DURATION = 250;
	private static final int TOUCH_MARGIN_DP = 24;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mTouchMargin;

	/**
	 * With -1 a closed menu cannot be dragged open until setTouchModeAbove(TOUCHMODE_MARGIN) is
	 * called.
	 */
	private int mTouchModeAbove = -1;
	private int mBehindWidth;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private float mBehindScrollScale;

	/** Current slide of the content, 0 (closed) .. mBehindWidth (open). */
	private int mOffset = 0;
	/**
	 * This is the wanted state, set before the animation starts, so during an animation it can
	 * differ from what mOffset shows.
	 */
	private boolean mMenuShowing = false;
	private ValueAnimator mAnimator;

	// touch state
	private boolean mCanDrag;
	private boolean mDragging;
	private float mDownX;
	private float mDownY;
	private int mDownOffset;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		mFadePaint.setColor(Color.BLACK);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// For example, at density 2 the margin is 48 px.
		mTouchMargin = (int) (TOUCH_MARGIN_DP * getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		if (mode != LEFT)
			throw new IllegalArgumentException("only LEFT is supported");
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		lp.width = width;
		mBehind.setLayoutParams(lp);
		// This keeps an open menu fully uncovered, and a closed one closed, at the new width.
		setOffset(mMenuShowing ? width : 0);
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		// Reapplying the current offset makes the new scale visible at once.
		setOffset(mOffset);
	}

	public void setMenu(View menu) {
		mBehind.removeAllViews();
		mBehind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Takes the views set by the activity's setContentView into the front layer and puts this
	 * view in their place. Call after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_CONTENT)
			throw new IllegalArgumentException("only SLIDING_CONTENT is supported");
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		// Taking index 0 each time moves the children in their order until the content parent is
		// empty.
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			mAbove.addView(child);
		}
		// The front layer must hide the menu while closed.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) showContent();
		else showMenu();
	}

	public void showMenu() {
		mMenuShowing = true;
		animateTo(mBehindWidth);
	}

	public void showContent() {
		mMenuShowing = false;
		animateTo(0);
	}

	private void animateTo(int target) {
		if (mAnimator != null) mAnimator.cancel();
		// No animation is needed here, but setOffset still refreshes the translation and the
		// menu's visibility.
		if (target == mOffset) {
			setOffset(target);
			return;
		}
		// The menu must show from the first frame of an opening animation, while mOffset is still
		// 0.
		mBehind.setVisibility(View.VISIBLE);
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.setInterpolator(new DecelerateInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		// The offset is clamped to the menu width: with a width of 300, a drag to 350 gives 300
		// and a drag to -20 gives 0.
		mOffset = Math.max(0, Math.min(mBehindWidth, offset));
		mAbove.setTranslationX(mOffset);
		// The menu moves slower than the content (parallax of mBehindScrollScale).
		mBehind.setTranslationX(-(mBehindWidth - mOffset) * mBehindScrollScale);
		mBehind.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset <= 0) return;
		if (mFadeDegree > 0 && mBehindWidth > 0) {
			// The strip 0..mOffset is darkened more the less open the menu is: at offset 150 of
			// 300 with degree 0.5, alpha is (int) 63.75 = 63.
			float closed = 1f - (float) mOffset / mBehindWidth;
			mFadePaint.setAlpha((int) (255 * mFadeDegree * closed));
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			// The shadow lies just left of the content's edge.
			mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// The down is taken from the children when it falls on the content of an open menu.
			boolean onOpenContent = mMenuShowing && mDownX >= mOffset;
			mCanDrag = onOpenContent
					|| (!mMenuShowing && mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mTouchMargin);
			// While open, the content takes no touch: a tap on it closes the menu.
			return onOpenContent;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Only a mostly horizontal move past the slop starts a drag, so vertical scrolling
			// still reaches the children.
			if (mCanDrag && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture unconsumed when it cannot drag the menu.
		if (!mCanDrag) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// When the down was intercepted, moves come here directly without passing the slop
			// check in onInterceptTouchEvent.
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) mDragging = true;
			if (mDragging) {
				if (mAnimator != null) mAnimator.cancel();
				setOffset(mDownOffset + (int) (ev.getX() - mDownX));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// The release settles at half the width: with a width of 300, a release at 160
				// opens the menu.
				if (mOffset > mBehindWidth / 2) showMenu();
				else showContent();
			} else if (mMenuShowing) {
				// A tap on the content of an open menu closes it.
				showContent();
			}
			mCanDrag = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture returns the menu to the state it had before the drag.
			if (mMenuShowing) showMenu();
			else showContent();
			mCanDrag = false;
			break;
		}
		return true;
	}
}
