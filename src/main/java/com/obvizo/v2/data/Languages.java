/*
 * Localised UI texts. Each getter reads the entry of the "languages" object of
 * assets/settings.json whose key is the getter's name without "get" (getCancel -> "Cancel");
 * an absent entry gives "".
 */
package com.obvizo.v2.data;

/**
 * All texts come through Settings.language, so the first call to any getter here also triggers the
 * one-time read of settings.json. Nothing is cached in this class: each call walks the parsed JSON
 * again, so the getters are cheap to call but not free, and they always reflect the same loaded
 * file.
 */
public class Languages {

    /**
     * Never null. A missing "languages" object or a missing key yields "". A non-string JSON value
     * comes back as its text, so a number 3 stored under a key becomes "3".
     */
    public static String getAccountNotConnected() { return Settings.language("AccountNotConnected"); }
    public static String getAddedToPocket() { return Settings.language("AddedToPocket"); }
    public static String getAddingToPocket() { return Settings.language("AddingToPocket"); }
    public static String getCancel() { return Settings.language("Cancel"); }
    public static String getChangeWillTakeEffect() { return Settings.language("ChangeWillTakeEffect"); }
    public static String getChooseYourAccount() { return Settings.language("ChooseYourAccount"); }
    /**
     * The text is returned exactly as stored. Any placeholder it holds is left for the caller to
     * fill, unlike getProfileAccountWithType at the end of this class, which replaces [SERVICE]
     * itself.
     */
    public static String getCommentIsTooLongXChar() { return Settings.language("CommentIsTooLongXChar"); }
    public static String getConnectingToPocket() { return Settings.language("ConnectingToPocket"); }
    public static String getContentSeemsInteresting() { return Settings.language("ContentSeemsInteresting"); }
    public static String getDiscoverContent() { return Settings.language("DiscoverContent"); }
    public static String getDoYouWantToDownloadFile() { return Settings.language("DoYouWantToDownloadFile"); }
    public static String getErrorTitle() { return Settings.language("ErrorTitle"); }
    public static String getFavorites() { return Settings.language("Favorites"); }
    public static String getFileInCache() { return Settings.language("FileInCache"); }
    public static String getFollow() { return Settings.language("Follow"); }
    public static String getFollowers() { return Settings.language("Followers"); }
    public static String getFollowing() { return Settings.language("Following"); }
    public static String getLikeFailed() { return Settings.language("LikeFailed"); }
    public static String getLikeSuccess() { return Settings.language("LikeSuccess"); }
    /**
     * Like every getter here, an untranslated key yields an empty string rather than the key name,
     * so a gap in settings.json shows up as blank text, not as an error.
     */
    public static String getNo() { return Settings.language("No"); }
    public static String getOk() { return Settings.language("Ok"); }
    public static String getPleaseWait() { return Settings.language("PleaseWait"); }
    public static String getPluginAlertSMSTitle() { return Settings.language("PluginAlertSMSTitle"); }
    public static String getPluginAlertTelTitle() { return Settings.language("PluginAlertTelTitle"); }
    public static String getPocketError() { return Settings.language("PocketError"); }
    public static String getPostTitle() { return Settings.language("PostTitle"); }
    /**
     * The key is looked up exactly as written; lookups on JSONObject are case-sensitive, so
     * "pulltorefreshloading" in the file would not match.
     */
    public static String getPullToRefreshLoading() { return Settings.language("PullToRefreshLoading"); }
    public static String getRemoveFileOrFavorite() { return Settings.language("RemoveFileOrFavorite"); }
    public static String getSavePictureInGallery() { return Settings.language("SavePictureInGallery"); }
    public static String getSearchNoresult() { return Settings.language("SearchNoresult"); }
    public static String getShare() { return Settings.language("Share"); }
    public static String getSuccessTitle() { return Settings.language("SuccessTitle"); }
    public static String getTweetsString() { return Settings.language("TweetsString"); }
    public static String getUnlikeFailed() { return Settings.language("UnlikeFailed"); }
    public static String getUnlikeSuccess() { return Settings.language("UnlikeSuccess"); }
    /**
     * If settings.json could not be read or parsed, Settings holds an empty object, and every text
     * in this class is then "".
     */
    public static String getYes() { return Settings.language("Yes"); }

    /** "ProfileAccountWithType" with its [SERVICE] placeholder replaced by service, e.g. "Twitter". */
    public static String getProfileAccountWithType(String service) { return Settings.language("ProfileAccountWithType").replace("[SERVICE]", String.valueOf(service)); }
}
