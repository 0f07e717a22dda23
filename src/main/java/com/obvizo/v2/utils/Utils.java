package com.obvizo.v2.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.utils.media.SoundManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Small static helpers: strings, API levels, CSS fonts, player times, dialogs. */
public class Utils {

	private static final String TAG = Utils.class.getSimpleName();

	/** True for a non-null, non-empty string. */
	public static boolean isStringValid(String s) {
		return s != null && s.length() > 0;
	}

	public static boolean hasGingerbread_API9() {
		return Build.VERSION.SDK_INT >= 9;
	}

	public static boolean hasHoneycomb_API11() {
		return Build.VERSION.SDK_INT >= 11;
	}

	public static boolean hasJellyBean_API16() {
		return Build.VERSION.SDK_INT >= 16;
	}

	public static boolean hasKitkat_API19() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/** CSS declarations for a font: family (if any), size (px) and colour, e.g. for "p { [TEXTFONT] }". */
	public static String fontCss(String fontType, int size, int color) {
		String family = isStringValid(fontType) ? "font-family: '" + fontType + "'; " : "";
		return String.format(Locale.US, "%sfont-size: %dpx; color: %s;", family, size, UiUtils.colorForCss(color));
	}

	/** fontCss plus text-align (e.g. "left", "right", "center"); no alignment if align is empty. */
	public static String fontCss(String fontType, int size, int color, String align) {
		String css = fontCss(fontType, size, color);
		return isStringValid(align) ? css + " text-align: " + align + ";" : css;
	}

	/** An @font-face rule naming fontType after the font file at fontUrl; "" without a URL. */
	public static String fontFaceCss(String fontType, String fontUrl) {
		if (!isStringValid(fontType) || !isStringValid(fontUrl)) {
			return "";
		}
		return String.format("@font-face { font-family: '%s'; src: url('%s'); }", fontType, fontUrl);
	}

	/** "mm:ss", or "h:mm:ss" from one hour, for a duration in milliseconds. */
	public static String milliSecondsToTimer(long milliseconds) {
		return secondsToTimer(milliseconds / 1000);
	}

	/** "mm:ss", or "h:mm:ss" from one hour, for a duration in seconds. */
	public static String secondsToTimer(long seconds) {
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/** The position as a percentage (0-100) of the total; 0 when the total is unknown. */
	public static int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** The position in milliseconds for a progress percentage (0-100) of totalDuration (ms). */
	public static int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}

	/** Whether some installed activity can handle the intent. */
	public static boolean canResolveIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/** The stream's text as UTF-8 (the stream is closed); "" when it cannot be read. */
	public static String getTextFromStream(InputStream in) {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			GBLog.e(TAG, "stream not readable", e);
			return "";
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				GBLog.w(TAG, "stream not closed: " + e);
			}
		}
	}

	/** The toast a sandbox (preview) app shows instead of a feature that reaches outside services. */
	public static void showSandboxDisableFeatureToast() {
		Context context = GBApplication.getAppContext();
		Toast.makeText(context, context.getString(R.string.sandbox_feature_disabled), Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows an alert with a positive button and, when negativeText is given, a negative one. A
	 * null listener just closes the dialog.
	 */
	public static void showAlert(Context context, String title, String message, Drawable icon,
			DialogInterface.OnClickListener positiveListener, String positiveText,
			DialogInterface.OnClickListener negativeListener, String negativeText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener);
		if (icon != null) {
			builder.setIcon(icon);
		}
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		builder.show();
	}

	/** Pauses the app's sound (podcast, SoundCloud or live radio) before another player takes over. */
	public static void stopMediaPlayer() {
		SoundManager.instance().pause();
	}
}
