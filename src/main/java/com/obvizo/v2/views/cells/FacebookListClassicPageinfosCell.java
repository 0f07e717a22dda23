/*
 * Fills the shared post layout with a page's profile: the name as title, the category in the date
 * slot and the about text as body.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBFacebookPageinfo;

/** The head of a Facebook page list: the page's picture, name, category and about text. */
public class FacebookListClassicPageinfosCell extends FacebookListClassicPostCell {

	public FacebookListClassicPageinfosCell(Context context) {
		super(context);
	}

	/**
	 * Passes a spacing of 0, so showTopSpace never shows the top space; there is no section and no
	 * RTL alignment.
	 */
	public void initUI(Context context, Bitmap defaultThumb, Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, Typeface textTypeface, int textSize, int textColor,
			int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int dividerColor) {
		initUI(context, defaultThumb, titleTypeface, titleSize, titleColor, subtitleTypeface, subtitleSize, subtitleColor,
				textTypeface, textSize, textColor, backgroundColor, borderColor, divider, dividerColor, 0, null, false);
	}

	public void refresh(GBFacebookPageinfo infos, String pageThumbnail) {
		// There is no picture URL, so the picture and its play mark are hidden.
		show(pageThumbnail, infos.getName(), infos.getCategory(), infos.getAbout(), null, null, false, null);
	}
}
