/*
 * A row of the legacy swipe menu (SwipeMenuSectionsAdapter): the same row as the new swipe menu's.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeMenuCell extends NewSwipeMenuCell {

	public SwipeMenuCell(Context context) {
		super(context);
	}

	public SwipeMenuCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwipeMenuCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
