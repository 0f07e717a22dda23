package com.obvizo.v2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.widget.ListView;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;

import java.util.Locale;

/** Static helpers for colours, sizes, bitmaps and separators. */
public class UiUtils {

	/** The colour with its alpha multiplied by opacity (0..1). */
	public static int addOpacity(int color, float opacity) {
		int alpha = Math.round(Color.alpha(color) * clamp(opacity));
		return (color & 0x00ffffff) | (alpha << 24);
	}

	/** A new drawable of the same bitmap drawn at the given opacity (0..1). */
	public static Drawable addOpacity(BitmapDrawable drawable, float opacity) {
		BitmapDrawable result = new BitmapDrawable(GBApplication.getAppResources(), drawable.getBitmap());
		result.setAlpha(Math.round(255 * clamp(opacity)));
		return result;
	}

	/** A copy of the bitmap drawn with the given alpha (0..255). */
	public static Bitmap adjustOpacity(Bitmap bitmap, int alpha) {
		return filtered(bitmap, null, alpha);
	}

	/** A darker copy of the bitmap, for a pressed state. */
	public static Bitmap createPressedBitmap(Bitmap bitmap) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(0.6f, 0.6f, 0.6f, 1f);
		return filtered(bitmap, new ColorMatrixColorFilter(matrix), 255);
	}

	/** A grey, half transparent copy of the bitmap, for a disabled state. */
	public static Bitmap createDisabledBitmap(Bitmap bitmap) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		return filtered(bitmap, new ColorMatrixColorFilter(matrix), 128);
	}

	/** The shape of the bitmap filled with color; color 0 (unset) leaves the bitmap as it is. */
	public static Bitmap createColoredBitmap(Bitmap bitmap, int color) {
		if (bitmap == null || color == 0) {
			return bitmap;
		}
		return filtered(bitmap, new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN), 255);
	}

	/** The shape of mask filled with the texture (tiled), or with color when texture is null. */
	public static Bitmap createTexturedOrColoredBitmap(Bitmap mask, Bitmap texture, int color) {
		if (mask == null || texture == null) {
			return createColoredBitmap(mask, color);
		}
		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.drawRect(0, 0, mask.getWidth(), mask.getHeight(), paint);
		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		return result;
	}

	/** A CSS colour, "rgba(r, g, b, a)". */
	public static String colorForCss(int color) {
		return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)",
				Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255f);
	}

	/** The CSS border-style of a separator type. */
	public static String borderTypeForCss(SeparatorType type) {
		if (type == null) {
			return "none";
		}
		switch (type) {
		case PLAIN:
			return "solid";
		case DOTTED:
			return "dotted";
		case DASHED:
			return "dashed";
		default:
			return "none";
		}
	}

	/** The drawable of a list separator line: plain, dotted, dashed, or transparent for none. */
	public static Drawable getListSeparator(Context context, SeparatorType type, int color) {
		if (type == SeparatorType.PLAIN) {
			return new ColorDrawable(color);
		}
		if (type == SeparatorType.DOTTED || type == SeparatorType.DASHED) {
			int width = Math.max(1, convertDpToPixel(1, context));
			float dash = type == SeparatorType.DOTTED ? width : 4 * width;
			GradientDrawable line = new GradientDrawable();
			line.setShape(GradientDrawable.LINE);
			line.setStroke(width, color, dash, 2 * width);
			return line;
		}
		return new ColorDrawable(Color.TRANSPARENT);
	}

	/** The screen size in pixels. */
	public static Point getScreenDimensions(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int convertDpToPixel(float dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static float convertPixelsToDp(float px, Context context) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/** Removes the list's own dividers, selector and scroll effects so the cells draw everything. */
	public static void reinitListView(ListView list) {
		list.setDivider(null);
		list.setDividerHeight(0);
		list.setSelector(new ColorDrawable(Color.TRANSPARENT));
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setVerticalFadingEdgeEnabled(false);
	}

	private static Bitmap filtered(Bitmap bitmap, ColorFilter filter, int alpha) {
		if (bitmap == null) {
			return null;
		}
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(filter);
		paint.setAlpha(alpha);
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	private static float clamp(float opacity) {
		return Math.max(0f, Math.min(1f, opacity));
	}
}
