/*
 * Fills the shared post layout with the title, date and text of a status.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;

import com.obvizo.v2.models.GBStatus;

/** A text post of a Facebook page list. */
public class FacebookListClassicStatusCell extends FacebookListClassicPostCell {

	public FacebookListClassicStatusCell(Context context) {
		super(context);
	}

	public void refresh(GBStatus status, String pageThumbnail) {
		// With no image URL, the picture and play mark are hidden.
		show(pageThumbnail, status.getTitle(), status.getPostedOnString(), status.getContent(), null, null, false, null);
	}
}
