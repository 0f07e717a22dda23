package com.obvizo.v2;

/**
 * App-wide constants. Preference file names are used with GBApplication.getSandboxDirPrefix() in
 * front of them.
 */
public class CommonConstants {

	/** Preferences file of the stats (push registration, "UDID"). */
	public static final String STAT_SHARED_PREFERENCES = "GB_STATS";

	/** Preferences file of the "user wants to be connected" flags of the social networks. */
	public static final String SOCIAL_NETWORK_SHARED_PREFERENCES = "GB_SOCIAL_NETWORKS";
	/** Boolean keys in SOCIAL_NETWORK_SHARED_PREFERENCES. */
	public static final String FACEBOOK_SHARED_PREFERENCES = "facebook";
	public static final String LINKEDIN_SHARED_PREFERENCES = "linkedin";
	public static final String TUMBLR_SHARED_PREFERENCES = "tumblr";
	public static final String TWITTER_SHARED_PREFERENCES = "twitter";
	/** Twitter access token and secret (strings) in SOCIAL_NETWORK_SHARED_PREFERENCES. */
	public static final String TWITTER_TOKEN_SHARED_PREFERENCES = "twitter_token";
	public static final String TWITTER_TOKEN_SECRET_SHARED_PREFERENCES = "twitter_token_secret";

	/** SimpleDateFormat pattern of dates shown as text on detail pages, e.g. "1 December 2026". */
	public static final String DATE_OUTPUT_FORMATTER_GB_DATETXT4 = "d MMMM yyyy";

	/** Map id and access token given to the Mapbox views. */
	public static final String MAPBOX_ID = "app.map";
	public static final String MAPBOX_ACCESSTOKEN = "pk.app";
}
