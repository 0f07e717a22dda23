package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBPhoto;

import java.util.ArrayList;

/**
 * A photo result of a search, full screen: the PictureDetailWithAnimationActivity screen on photo
 * "selectedItem" of "items" (GBPhoto list) of section "sectionIndex" (it grows in from the top left corner).
 */
public class PhotoDetailActivity extends PictureDetailWithAnimationActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		ArrayList<GBItem> items = intent.getParcelableArrayListExtra("items");
		GBItem item = items.get(Math.max(0, Math.min(intent.getIntExtra("selectedItem", 0), items.size() - 1)));
		intent.putExtra("image_url", item instanceof GBPhoto ? ((GBPhoto) item).getUrlPhoto() : null);
		intent.putExtra("sectionId", intent.getStringExtra("sectionIndex"));
		super.onCreate(savedInstanceState);
	}
}
