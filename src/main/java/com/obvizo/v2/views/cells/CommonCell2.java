/*
 * A list cell (see CommonSpacedCell) whose initUI also takes the section and the background colour.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;

import com.obvizo.v2.data.SettingsConstants.SeparatorType;

public class CommonCell2 extends CommonCell {

	public CommonCell2(Context context) {
		super(context);
	}

	public CommonCell2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonCell2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** initUI(4) plus the cell's background colour; sectionId is not needed by the base. */
	public void initUI(Context context, int borderColor, SeparatorType separatorType, int separatorColor,
			String sectionId, int backgroundColor) {
		initUI(context, borderColor, separatorType, separatorColor);
		setCellBackgroundColor(backgroundColor);
	}
}
