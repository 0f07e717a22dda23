package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvizo.v2.models.GBLink;

/** A shared link of a Facebook page list: the message, then the linked page's picture, title and description. */
public class FacebookListClassicLinkCell extends FacebookListClassicPostCell {

	public FacebookListClassicLinkCell(Context context) {
		super(context);
	}

	public void refresh(GBLink link, Bitmap placeholder, String pageThumbnail) {
		show(pageThumbnail, link.getTitle(), link.getPostedOnString(), link.getContent(), link.getThumbnail(), placeholder,
				false, link.getDescription());
	}
}
