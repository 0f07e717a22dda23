package com.obvizo.v2.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.OutputStream;

/** Saving pictures to the device gallery. */
public class ImageUtils {

	private static final String TAG = ImageUtils.class.getSimpleName();

	/**
	 * Like MediaStore.Images.Media.insertImage: stores the bitmap as a JPEG in the gallery and
	 * returns the URL of the new entry, or null when it could not be stored.
	 */
	public static String insertImage(ContentResolver resolver, Bitmap source, String title, String description) {
		if (source == null) {
			return null;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
		values.put(MediaStore.Images.Media.DESCRIPTION, description);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

		Uri url = null;
		try {
			url = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (url == null) {
				GBLog.w(TAG, "gallery refused the picture " + title);
				return null;
			}
			OutputStream out = resolver.openOutputStream(url);
			if (out == null) {
				throw new IOException("no output stream for " + url);
			}
			try {
				source.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return url.toString();
		} catch (Exception e) {
			GBLog.e(TAG, "picture not saved", e);
			if (url != null) {
				resolver.delete(url, null, null);
			}
			return null;
		}
	}
}
