/*
 * Forwards each vertical scroll change of this ScrollView to the callback type declared by
 * ObservableWebView, so one listener can serve both views. Until setOnScrollChangedCallback is
 * called, scrolls only reach the superclass.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll changes through the same callback as
 * ObservableWebView.
 */
public class ObservableScrollView extends ScrollView {

	private ObservableWebView.OnScrollChangedCallback mOnScrollChangedCallback;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedCallback(ObservableWebView.OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no callback set, nothing is reported. The callback gets the old top and then the
		// new top, and horizontal offsets are dropped.
		if (mOnScrollChangedCallback != null)
			mOnScrollChangedCallback.onScroll(oldt, t);
	}
}
