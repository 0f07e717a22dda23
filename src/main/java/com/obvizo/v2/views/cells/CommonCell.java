/*
 * A plain list cell (see CommonSpacedCell): subclasses inflate their layout into mContent,
 * R.id.cell_content.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;

public class CommonCell extends CommonSpacedCell {

	public CommonCell(Context context) {
		super(context);
	}

	public CommonCell(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
