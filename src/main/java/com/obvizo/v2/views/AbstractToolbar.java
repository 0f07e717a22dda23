/*
 * Base of the toolbars (rows of CommonToolbarItem buttons). A subclass builds its items, keeps
 * them in itemsList and tells mListener of their clicks.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class AbstractToolbar extends LinearLayout {

	/** Told of a click on an item of the toolbar. */
	public interface CommonToolbarListener {
		void notifyToolbarButtonClicked(CommonToolbarItem item);
	}

	protected CommonToolbarListener mListener;
	protected ArrayList<CommonToolbarItem> itemsList = new ArrayList<CommonToolbarItem>();

	public AbstractToolbar(Context context) {
		super(context);
	}

	public AbstractToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbstractToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
