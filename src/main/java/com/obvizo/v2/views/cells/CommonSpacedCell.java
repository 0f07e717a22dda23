/*
 * Base of the list cells: a space on top (shown by showTopSpace), a frame with the cell's
 * background and optional borders holding mContent (R.id.cell_content, where subclasses inflate
 * their layout), and a bottom separator of the given type and colour.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.geonews.tv.R;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.utils.UiUtils;

public class CommonSpacedCell extends LinearLayout {

	/** Where subclasses put their content; its parent is a FrameLayout. */
	protected ViewGroup mContent;

	private View mTopSpace;
	private View mFrame;
	private ImageView mSeparator;
	private int mBorderColor;
	private int mBackgroundColor;
	private int mSpacing;

	public CommonSpacedCell(Context context) {
		super(context);
		init(context);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonSpacedCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.common_cell, this, true);
		mTopSpace = findViewById(R.id.cell_top_space);
		mFrame = findViewById(R.id.cell_frame);
		mContent = (ViewGroup) findViewById(R.id.cell_content);
		mSeparator = (ImageView) findViewById(R.id.cell_separator);
	}

	/** Keeps the border colour (see showBorders) and shows the bottom separator unless its type is NONE. */
	public void initUI(Context context, int borderColor, SeparatorType separatorType, int separatorColor) {
		mBorderColor = borderColor;
		boolean separator = separatorType != null && separatorType != SeparatorType.NONE;
		mSeparator.setVisibility(separator ? View.VISIBLE : View.GONE);
		if (separator) {
			mSeparator.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mSeparator.setImageDrawable(UiUtils.getListSeparator(context, separatorType, separatorColor));
		}
	}

	/** initUI(4) plus the background colour and the space shown by showTopSpace, in pixels. */
	public void initUI(Context context, int borderColor, SeparatorType separatorType, int separatorColor,
			int backgroundColor, int spacing) {
		initUI(context, borderColor, separatorType, separatorColor);
		setCellBackgroundColor(backgroundColor);
		mSpacing = spacing;
	}

	/** Padding around the content, in pixels. */
	public void setCustomPadding(int left, int top, int right, int bottom) {
		mContent.setPadding(left, top, right, bottom);
	}

	/** The common padding on every side of the content. */
	public void addCommonPadding() {
		int padding = getResources().getDimensionPixelSize(R.dimen.common_padding);
		setCustomPadding(padding, padding, padding, padding);
	}

	/** Draws a border of the border colour on the given sides of the frame. */
	public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
		int w = getResources().getDimensionPixelSize(R.dimen.cell_border_width);
		LayerDrawable layers = new LayerDrawable(new Drawable[] { new ColorDrawable(mBorderColor), new ColorDrawable(mBackgroundColor) });
		layers.setLayerInset(1, left ? w : 0, top ? w : 0, right ? w : 0, bottom ? w : 0);
		mFrame.setBackground(layers);
	}

	/** Shows the space (set by initUI) above the cell, or not. */
	public void showTopSpace(boolean show) {
		ViewGroup.LayoutParams lp = mTopSpace.getLayoutParams();
		lp.height = mSpacing;
		mTopSpace.setLayoutParams(lp);
		mTopSpace.setVisibility(show && mSpacing > 0 ? View.VISIBLE : View.GONE);
	}

	/** Shows the bottom separator (if initUI gave it a type), or hides it. */
	public void showDivider(boolean show) {
		mSeparator.setVisibility(show && mSeparator.getDrawable() != null ? View.VISIBLE : View.GONE);
	}

	protected void setCellBackgroundColor(int color) {
		mBackgroundColor = color;
		mFrame.setBackground(new ColorDrawable(color));
	}
}
