/*
 * A navbar button: a title and/or an icon (tinted with the icon colour) on a rounded background of
 * a colour or a tiled texture. The icon may be a state list, so setSelected switches it.
 */
package com.obvizo.v2.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

public class CommonNavbarButton extends TextView {

	/** The button's shape. */
	public enum CommonNavbarButtonType {
		ROUNDED
	}

	public CommonNavbarButton(Context context) {
		super(context);
	}

	public CommonNavbarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonNavbarButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Styles the button. iconColor colours the title and tints the icon (0: as is); texture, when
	 * not null, is tiled as background instead of backgroundColor; width is in pixels or a
	 * LayoutParams constant; isLeft / isRight put the outer margin on the navbar's edge side.
	 */
	public void initUI(Activity activity, String title, int iconColor, Bitmap texture, int backgroundColor, Bitmap icon,
			CommonNavbarButtonType type, String sectionId, int width, boolean isLeft, boolean isRight) {
		init(title, iconColor, texture, backgroundColor, icon != null ? new BitmapDrawable(getResources(), icon) : null,
				width, isLeft, isRight);
	}

	/** The section's back button (icon only), for the left of the navbar. */
	public static CommonNavbarButton createBackButton(Activity activity, String sectionId) {
		return createIconButton(activity, sectionId, activity.getResources().getDrawable(R.drawable.navbar_back_icon, null), true, false);
	}

	/** The section's share button (icon only), for the right of the navbar. */
	public static CommonNavbarButton createShareButton(Activity activity, String sectionId) {
		return createIconButton(activity, sectionId, activity.getResources().getDrawable(R.drawable.navbar_share_icon, null), false, true);
	}

	/** An icon button showing iconRes, or selectedIconRes while selected; for the right of the navbar. */
	public static CommonNavbarButton createTwoStatesButton(Activity activity, String sectionId, int iconRes, int selectedIconRes) {
		Resources res = activity.getResources();
		StateListDrawable icon = new StateListDrawable();
		icon.addState(new int[] { android.R.attr.state_selected }, res.getDrawable(selectedIconRes, null));
		icon.addState(new int[] {}, res.getDrawable(iconRes, null));
		return createIconButton(activity, sectionId, icon, false, true);
	}

	private static CommonNavbarButton createIconButton(Activity activity, String sectionId, Drawable icon, boolean isLeft, boolean isRight) {
		String textureUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(sectionId);
		int color = UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId),
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(sectionId));
		CommonNavbarButton button = new CommonNavbarButton(activity);
		button.init(null, Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(textureUrl),
				color, icon, ViewGroup.LayoutParams.WRAP_CONTENT, isLeft, isRight);
		return button;
	}

	private void init(String title, int iconColor, Bitmap texture, int backgroundColor, Drawable icon, int width,
			boolean isLeft, boolean isRight) {
		Resources res = getResources();
		float corner = res.getDimension(R.dimen.navbar_button_corner);
		float[] radii = { corner, corner, corner, corner, corner, corner, corner, corner };
		setBackground(createBackground(res, texture, backgroundColor, radii));

		setText(title);
		setSingleLine(true);
		setGravity(Gravity.CENTER);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int padding = res.getDimensionPixelSize(R.dimen.navbar_button_padding);
		setPadding(padding, 0, padding, 0);
		setMinWidth(res.getDimensionPixelSize(R.dimen.navbar_button_min_width));
		int textColor = iconColor != 0 ? iconColor : Color.WHITE;
		setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
				new int[] { UiUtils.addOpacity(textColor, 0.4f), textColor }));

		if (icon != null) {
			icon = icon.mutate();
			if (iconColor != 0)
				icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
			int size = res.getDimensionPixelSize(R.dimen.navbar_button_icon_size);
			icon.setBounds(0, 0, size, size);
			setCompoundDrawables(icon, null, null, null);
			if (title != null)
				setCompoundDrawablePadding(padding / 2);
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, res.getDimensionPixelSize(R.dimen.navbar_button_height));
		lp.gravity = Gravity.CENTER_VERTICAL;
		int margin = res.getDimensionPixelSize(R.dimen.navbar_button_margin);
		lp.setMargins(isLeft ? margin : margin / 2, 0, isRight ? margin : margin / 2, 0);
		setLayoutParams(lp);
	}

	/**
	 * A rounded background (radii as for GradientDrawable.setCornerRadii): the texture tiled when
	 * there is one, else the colour, darker while pressed.
	 */
	static Drawable createBackground(Resources res, Bitmap texture, int color, float[] radii) {
		if (texture != null) {
			ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radii, null, null));
			shape.getPaint().setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			return shape;
		}
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, rounded(darker(color), radii));
		states.addState(new int[] {}, rounded(color, radii));
		return states;
	}

	private static Drawable rounded(int color, float[] radii) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadii(radii);
		return d;
	}

	private static int darker(int color) {
		return Color.argb(Math.max(Color.alpha(color), 0x60), Color.red(color) * 7 / 10, Color.green(color) * 7 / 10,
				Color.blue(color) * 7 / 10);
	}
}
