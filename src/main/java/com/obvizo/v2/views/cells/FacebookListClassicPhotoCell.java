/*
 * Fills the shared post layout with a photo post: its title, posting date, message and the photo
 * loaded from its URL, with no description.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBPhoto;

/** A photo of a Facebook page list: its message and the picture. */
public class FacebookListClassicPhotoCell extends FacebookListClassicPostCell {

	public FacebookListClassicPhotoCell(Context context) {
		super(context);
	}

	/** As the other post cells, without a default thumbnail. */
	public void initUI(Context context, Typeface titleTypeface, int titleSize, int titleColor, Typeface subtitleTypeface,
			int subtitleSize, int subtitleColor, Typeface textTypeface, int textSize, int textColor, int backgroundColor,
			int borderColor, SettingsConstants.SeparatorType divider, int dividerColor, int spacing, String sectionId, boolean isRtl) {
		// With a null default thumbnail the avatar has no fallback image, and the photo gets null
		// as fallback when placeholder is also null.
		initUI(context, null, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor, textTypeface,
				textSize, textColor, backgroundColor, borderColor, divider, dividerColor, spacing, sectionId, isRtl);
	}

	public void refresh(GBPhoto photo, Bitmap placeholder, String pageThumbnail) {
		// isVideo is false, so the play mark stays hidden even while the photo shows.
		show(pageThumbnail, photo.getTitle(), photo.getPostedOnString(), photo.getContent(), photo.getUrlPhoto(), placeholder,
				false, null);
	}
}
