/*
 * Holds a menu view behind a content view and slides the content sideways by the menu width to
 * open or close the menu. animateToggle runs a 300 ms TranslateAnimation. onAnimationStart pauses
 * DataManager work and blocks touches on the content. onAnimationEnd moves the content to its new
 * place, flips the open flag, enables or disables the menu and resumes the paused work. Only the
 * five-argument constructor sets the views that the toggle needs.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;

public class SwipeLayout extends RelativeLayout implements Animation.AnimationListener {
	
	private View mContentView;
	private SwipeMenu mMenuView;
	/**
	 * Set in onAnimationStart and cleared in onAnimationEnd; while true, new toggles are ignored
	 * and touches on the content are consumed.
	 */
	private boolean isAnimating = false;
	private boolean isMenuCurrentlyOpen = false;
	private int mMenuWidth;
	/**
	 * Left margin of the closed content: minus the menu shadow width, so the content starts that
	 * far left of this layout.
	 */
	private int originX;
	/**
	 * Horizontal distance of the running animation, applied to the content's real position when
	 * the animation ends.
	 */
	private int delta;
	private SwipeAnimationListener swipeAnimationListener;
	public interface SwipeAnimationListener {
	    void onSwipeAnimationEnd(boolean isMenuOpen);
	    void onSwipeAnimationStart(boolean isMenuOpen);
	}
	public void setSwipeAnimationListener(SwipeAnimationListener swipeAnimationListener) {
		this.swipeAnimationListener = swipeAnimationListener;
	}

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The other constructors leave the menu, content and width unset.
	 */
	public SwipeLayout(SwipeActivity pActivity, Context pContext, SwipeMenu pMenuView, View pContentView, int pMenuWidth) {
		super(pContext);
		this.mContentView = pContentView;
		this.mMenuView = pMenuView;
		this.mMenuWidth = pMenuWidth;
		// Add menu	
		this.addView(pMenuView);
		
		// Add content view
		originX = -getResources().getDimensionPixelSize(R.dimen.swipe_menu_shadow_width);
		// The content view must already carry RelativeLayout.LayoutParams, or this cast fails.
		RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) mContentView.getLayoutParams() ;
		contentLayoutParams.setMargins(originX, 0, 0, 0);
		this.addView(mContentView, contentLayoutParams);
		
		mContentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so the content ignores input during the
				// slide.
				return isAnimating;
			}
		});

	}
	
	public void closeMenu() {
		// Does nothing if the menu is closed or an animation is still running.
		if (isMenuCurrentlyOpen && !isAnimating) animateToggle();		
	}

	public void animateToggle() {
		if (!isAnimating) {
			int to;
			int from = 0;
			// Offsets are relative to where the content is now: with a menu width of 600, opening
			// moves it +600 and closing moves it -600, and delta stores that value.
			if (isMenuCurrentlyOpen) to = -mMenuWidth;
			else to = mMenuWidth;
			
			delta = to - from;
			
			Animation animation = new TranslateAnimation(Animation.ABSOLUTE, from, Animation.ABSOLUTE, to,
					Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			animation.setDuration(300);
			animation.setAnimationListener(this);

			mContentView.startAnimation(animation);
		}
	}

	public void onAnimationEnd(Animation animation) {
		isAnimating = false;
		isMenuCurrentlyOpen = !isMenuCurrentlyOpen;
		
		// The animation is cleared first so its translation is not drawn on top of the moved
		// position.
		mContentView.clearAnimation();
		// Shifts the content by delta at once; the margins set below keep that position on the
		// next layout pass.
		mContentView.layout(mContentView.getLeft() + delta, mContentView.getTop(),
				mContentView.getRight() + delta, mContentView.getBottom());
		
		
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) mContentView.getLayoutParams();
		int newOriginx = 	 isMenuCurrentlyOpen ? mMenuWidth : originX;				
		contentParams.setMargins(newOriginx, 0, 0, 0);
		mContentView.setLayoutParams(contentParams);
		// The menu is disabled while it is closed.
		mMenuView.DISABLED = !isMenuCurrentlyOpen;
		
		if (swipeAnimationListener != null) {
			swipeAnimationListener.onSwipeAnimationEnd(isMenuCurrentlyOpen);
		}
		// Resumes the work paused in onAnimationStart.
		DataManager.instance().setPauseWork(false);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		DataManager.instance().setPauseWork(true);
		isAnimating = true;
		if (swipeAnimationListener != null) {
			// The listener receives the state from before the toggle, because the flag only
			// changes in onAnimationEnd.
			swipeAnimationListener.onSwipeAnimationStart(isMenuCurrentlyOpen);
		}
	}

}
