package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvizo.v2.models.GBVideo;

/** A video of a Facebook page list: its title and picture with a play mark. */
public class FacebookListClassicVideoCell extends FacebookListClassicPostCell {

	public FacebookListClassicVideoCell(Context context) {
		super(context);
	}

	public void refresh(GBVideo video, Bitmap placeholder, String pageThumbnail) {
		show(pageThumbnail, video.getTitle(), video.getPostedOnString(), null, video.getLargeThumbnail(), placeholder, true, null);
	}
}
