/*
 * The form fields: the field view for a field type of the settings, and the boxes the fields draw
 * their inputs in.
 */
package com.obvizo.v2.fragments.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.obvizo.v2.views.Forms.GBFieldAddress;
import com.obvizo.v2.views.Forms.GBFieldCommon;
import com.obvizo.v2.views.Forms.GBFieldDatePicker;
import com.obvizo.v2.views.Forms.GBFieldDropdown;
import com.obvizo.v2.views.Forms.GBFieldFile;
import com.obvizo.v2.views.Forms.GBFieldPrice;

public class FormFactory {

	/** The view for a settings field type ("address", "date", "dropdown", "file", "price"); null for another type. */
	public static GBFieldCommon createField(Context context, String type) {
		if ("address".equals(type)) return new GBFieldAddress(context);
		if ("date".equals(type)) return new GBFieldDatePicker(context);
		if ("dropdown".equals(type)) return new GBFieldDropdown(context);
		if ("file".equals(type)) return new GBFieldFile(context);
		if ("price".equals(type)) return new GBFieldPrice(context);
		return null;
	}

	/** A box filled with bgColor, outlined with borderColor, with round corners when rounded. */
	public static Drawable createFieldBackground(Context context, int bgColor, int borderColor, boolean rounded) {
		GradientDrawable box = new GradientDrawable();
		box.setColor(bgColor);
		float density = context.getResources().getDisplayMetrics().density;
		box.setStroke(Math.max(1, Math.round(density)), borderColor);
		box.setCornerRadius(rounded ? 6 * density : 0);
		return box;
	}

	/** The box of a field in error: a red outline. */
	public static Drawable createFieldErrorBackground(Context context, int bgColor, boolean rounded) {
		return createFieldBackground(context, bgColor, Color.RED, rounded);
	}
}
