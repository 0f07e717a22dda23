package com.obvizo.v2.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvizo.v2.utils.GBLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of every feed item. An item is built from its feed JSON object, which it keeps: a parcel
 * carries that JSON and is rebuilt through fromJson, so subclasses get the right class back
 * without parcel code of their own (state set after parsing is not kept).
 */
public class GBItem implements Parcelable {

	private static final String TAG = GBItem.class.getSimpleName();

	/** What kind of media an item is, for screens that only know GBItem. Subclasses override getItemType. */
	public enum ItemType {
		OTHER, VIDEO, SOUND
	}

	/** Builds a model from one feed JSON object. */
	public interface Factory {
		Object create(JSONObject json) throws JSONException;
	}

	/** Feed item "type" -> model class. An unknown type gives a plain GBItem. */
	private static final Map<String, Factory> TYPES = new HashMap<String, Factory>();
	/** Feed "infos" object "type" -> page header class. An unknown type gives null. */
	private static final Map<String, Factory> INFOS_TYPES = new HashMap<String, Factory>();

	static {
		// One line per model class, e.g.:
		// TYPES.put("article", GBArticle::new);
		// INFOS_TYPES.put("twitter", GBTwitterPageInfos::new);
		TYPES.put("video", GBVideo::new);
		TYPES.put("tweet", GBTwitter::new);
		TYPES.put("status", GBStatus::new);
		TYPES.put("link", GBLink::new);
		TYPES.put("photo", GBPhoto::new);
		INFOS_TYPES.put("twitter", GBTwitterPageInfos::new);
		INFOS_TYPES.put("facebook", GBFacebookPageinfo::new);
		TYPES.put("sound", GBSound::new);
		TYPES.put("soundcloud", GBSoundCloud::new);
		TYPES.put("liveplus", GBLivePlus::new);
		TYPES.put("article", GBArticle::new);
		TYPES.put("place", GBMaps::new);
		TYPES.put("event", GBEvent::new);
		TYPES.put("user", GBUser::new);
	}

	protected JSONObject mJson;
	protected String mId;
	protected String mType;
	protected String mTitle;
	protected String mUrl;
	protected String mThumbnail;
	protected String mDate;

	public GBItem(JSONObject json) {
		mJson = json != null ? json : new JSONObject();
		mId = optString(mJson, "id");
		mType = optString(mJson, "type");
		mTitle = optString(mJson, "title");
		mUrl = optString(mJson, "url");
		mThumbnail = optString(mJson, "thumbnail");
		mDate = optString(mJson, "date");
	}

	/** The model for one feed item, its class picked by "type"; null if json is null or invalid. */
	public static GBItem fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		Factory factory = TYPES.get(json.optString("type"));
		if (factory == null) {
			return new GBItem(json);
		}
		try {
			return (GBItem) factory.create(json);
		} catch (JSONException | RuntimeException e) {
			GBLog.w(TAG, "item skipped: " + e + " in " + json);
			return null;
		}
	}

	/** The page header object for a feed's "infos" JSON object, picked by its "type"; else null. */
	public static Object infosFromJson(JSONObject json) {
		Factory factory = json != null ? INFOS_TYPES.get(json.optString("type")) : null;
		if (factory == null) {
			return null;
		}
		try {
			return factory.create(json);
		} catch (JSONException | RuntimeException e) {
			GBLog.w(TAG, "infos skipped: " + e);
			return null;
		}
	}

	/** The string at key, or null when it is missing or JSON null. */
	protected static String optString(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	/** Parses a feed date such as "2026-12-01T10:00:00Z"; null if it cannot. */
	protected static Date parseDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public String getId() {
		return mId;
	}

	/** The feed's "type" value, e.g. "article". */
	public String getType() {
		return mType;
	}

	public ItemType getItemType() {
		return ItemType.OTHER;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The item date in the default locale's medium format ("Dec 1, 2026"), the raw value if unparsable, "" if none. */
	public String getPostedOnString() {
		Date date = parseDate(mDate);
		if (date != null) {
			return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
		}
		return mDate != null ? mDate : "";
	}

	/** Items are equal when their ids are (they are used as map keys and looked up with fresh copies). */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return o instanceof GBItem && mId != null && mId.equals(((GBItem) o).mId);
	}

	@Override
	public int hashCode() {
		return mId != null ? mId.hashCode() : System.identityHashCode(this);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJson.toString());
	}

	public static final Parcelable.Creator<GBItem> CREATOR = new Parcelable.Creator<GBItem>() {
		@Override
		public GBItem createFromParcel(Parcel in) {
			JSONObject json;
			try {
				json = new JSONObject(in.readString());
			} catch (JSONException e) {
				json = new JSONObject();
			}
			GBItem item = fromJson(json);
			return item != null ? item : new GBItem(json);
		}

		@Override
		public GBItem[] newArray(int size) {
			return new GBItem[size];
		}
	};
}
