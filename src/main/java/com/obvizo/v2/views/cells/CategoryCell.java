/*
 * Category list cell: each of the three constructors inflates category_cell into the cell_content
 * group of the CommonCell base view. Each constructor then gives the cell list layout params of
 * full width and a fixed height.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;

public class CategoryCell extends CommonCell {

	public CategoryCell(Context context) {
		super(context);

		// The cast requires cell_content to be a ViewGroup.
		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.category_cell, vg, true);

		// The height comes from the application's resources via GBApplication, not from the passed
		// context.
		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_cell_height)));
	}

	public CategoryCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.category_cell, vg, true);

		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_cell_height)));
	}

	public CategoryCell(Context context, AttributeSet attrs) {
		super(context, attrs);

		ViewGroup vg = (ViewGroup) findViewById(R.id.cell_content);
		LayoutInflater.from(context).inflate(R.layout.category_cell, vg, true);

		setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, GBApplication.getAppResources().getDimensionPixelSize(R.dimen.category_cell_height)));
	}

}
