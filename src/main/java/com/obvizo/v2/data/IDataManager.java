package com.obvizo.v2.data;

import com.obvizo.v2.models.GBItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Listener of a DataManager feed request. Exactly one of the two callbacks is called, on the main
 * thread.
 */
public interface IDataManager {

	void itemsRetrieved(ItemsContainer container);

	void itemsNotRetrieved();

	/** One feed page. */
	class ItemsContainer {
		/** The parsed items, in feed order; never null. */
		public List<GBItem> items = new ArrayList<GBItem>();
		/** The next page URL from the feed's "next_page", null on the last page. */
		public String nextPage;
		/** Echo of the request's isRTLM flag (true for a "release to load more" page). */
		public boolean isRTLM;
		/** The page header parsed from the feed's "infos" object (e.g. GBTwitterPageInfos), or null. */
		public Object infos;
	}

	/** Answer of DataManager.getItemPhoto. */
	interface ImageListener {
		/** absoluteUrl is the absolute path of the downloaded file. */
		void imageRetrieved(String photoId, String absoluteUrl);
	}
}
