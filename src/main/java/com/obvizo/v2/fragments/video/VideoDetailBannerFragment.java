/*
 * Shows one video's detail page in a WebView: onCreate builds the whole HTML once by filling
 * placeholders in a raw template with per-section settings and the video's fields, and onStart
 * loads it with a top padding that clears the navigation bar. When the page finishes loading, the
 * video's large thumbnail is requested and pushed into the page through a JavaScript fadeIn call,
 * and the current font size is applied. Page script calls back through the "Android" bridge into
 * openVideo, which picks the in-app player, the YouTube standalone player or an external app.
 * Player results come back through onActivityResult. Scroll events go to the host, which is cast
 * to VideoDetailActivity.
 */
package com.obvizo.v2.fragments.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.VideoDetailActivity;
import com.obvizo.v2.activities.VideoPlayerActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives deep-link failures from the link manager, asynchronous image results from the data
 * manager, and scroll callbacks from the WebView.
 */
public class VideoDetailBannerFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    static final String TAG = VideoDetailBannerFragment.class.getSimpleName();

    /**
     * Base paddings are in CSS pixels and are written into the template by formatHtml. The bottom
     * value is raised there by the extra padding passed in, converted to dp.
     */
    private int mPaddingLeft = 8;
    private int mPaddingRight = 8;
    private int mPaddingTop = 8;
    private int mPaddingBottom = 0;
    private String mSectionId;
    private GBVideo mVideo;
    private int mMarginTop = 0;

    private ObservableWebView mWebView;
    private String htmlContent;
    private int navbarHeight;
    private float screenDensity;    // Display density (0.75, 1, 1.5...)
    /**
     * Stops the thumbnail from being requested again each time onPageFinished fires during one
     * start; onStop clears it.
     */
    private boolean imagesRequested;
    private int mAditionnalPaddingBottom;
    private boolean mIsRtl = false;
    private int mTextFontSize;

    /**
     * Fade in animation time in ms
     */
    private static int FADE_IN_TIME = 100;
    private static int BORDER_WIDTH = 1;    // In pixels

    /**
     * Only the argument constructor sets this, and it is not kept in the bundle, so it is null
     * when the system recreates the fragment with the no-argument constructor.
     */
    public RelativeLayout mCustomViewContainer;

    /**
     * Exposed to page script as "Android" in onStart; openVideo is its only method the page can
     * call.
     */
    public class WebAppInterfaceVideo {
        Context mContext;

        WebAppInterfaceVideo(Context context) {
            mContext = context;
        }

        @JavascriptInterface
        public void openVideo(String url, boolean inside) {
            // Page script reaches this on the WebView's bridge thread and is forwarded unchanged
            // to the fragment's openVideo.
            VideoDetailBannerFragment.this.openVideo(url, inside);
        }
    }

    /**
     * Arguments are not set yet at construction, so getArguments() is null here and nothing is
     * read; onCreate reads the bundle again.
     */
    public VideoDetailBannerFragment(){
        recoverBundle(getArguments());
    }

    /**
     * Creates the fragment for the given section and video.
     */
    public VideoDetailBannerFragment(String sectionId, GBVideo video, int textFontSize, int additionalPaddingBottom, RelativeLayout customViewContainer) {
        // set args in arguments bundle
        Bundle args = new Bundle();
        // These keys are read back by recoverBundle, except "text_size": the font size comes from
        // shared preferences or the host activity instead.
        args.putString("section_id", sectionId);
        args.putParcelable("article", video);
        args.putInt("text_size", textFontSize);
        args.putInt("padding_bottom", additionalPaddingBottom);
        setArguments(args);

        // The container is held by reference only and never goes into the bundle.
        mCustomViewContainer = customViewContainer;
    }

    /**
     * Retrieve parameters passed in the bundle
     * @param args
     */
    private void recoverBundle(Bundle args) {
        // Needs an attached VideoDetailActivity host, because both the preferences and the
        // fallback font size come from getActivity().
        if (args != null) {
            mSectionId = args.getString("section_id");
            mVideo = args.getParcelable("article");
            mAditionnalPaddingBottom = args.getInt("padding_bottom");
            mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1);
            // -1 is the default returned when no size has been saved, so the activity's article
            // text size is used instead.
            if (mTextFontSize == -1) {
                mTextFontSize = ((VideoDetailActivity) getActivity()).getmArticleTextSize();
            }
        }
    }

    /**
     * Update webview article font size
     *
     * @param fontSize
     */
    public void updateFontSize(int fontSize) {
        mTextFontSize = fontSize;
        if (mWebView != null) {
            // Calls setFontSize inside the loaded page; for example 16 gives
            // "javascript:setFontSize(16);". Before onCreateView this only stores the size.
            mWebView.loadUrl("javascript:setFontSize(" + fontSize + ");");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Re-retrieve the bundle data
        recoverBundle(getArguments());

        // Rtl
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

        // Margin top
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);

        // Content padding top
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);

        screenDensity = getResources().getDisplayMetrics().density;
        // A density of 0 would make loadWV divide by zero, so it falls back to 1.
        screenDensity = screenDensity == 0 ? 1 : screenDensity;

        // Retrieve html
        htmlContent = formatHtml();

        GBLog.bigString(TAG, new StringBuilder(htmlContent));

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Create a view by inflating the layout file for this section.
        View rootView = inflater.inflate(R.layout.video_detail_classic_fragment, container, false);

        // The layout must give this id to an ObservableWebView, or the cast fails; the callback
        // sends scrolling to onScroll.
        mWebView = (ObservableWebView) rootView.findViewById(R.id.article_webview);
        mWebView.setOnScrollChangedCallback(this);

        return rootView;
    }

    @Override
    public void onStart() {

        // JavaScript must be on for setFontSize, fadeIn and the "Android" bridge to work.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Asks for a thumbnail the width of the screen; the result arrives later in
                // imageRetrieved.
                if (!imagesRequested) {
                    GBVideo video = mVideo;
                    Point size = UiUtils.getScreenDimensions(GBApplication.getAppContext());
                    DataManager.instance().getItemPhoto(video.getId(), video.getLargeThumbnail(), VideoDetailBannerFragment.this, size.x, 10);
                    imagesRequested = true;
                }

                // Update text size
                if (mTextFontSize != 0) {
                    updateFontSize(mTextFontSize);
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Always returns true, so the WebView never navigates by itself. Each non-empty
                // link goes to the internal link checker, or to an external app when it is not
                // internal. Exceptions are only logged.
                if (url != null && url.length() > 0) {
                    try {
                        boolean isInternal = GBLinksManager.instance().launchInternalLinkChecking(getActivity(), VideoDetailBannerFragment.this, url, mSectionId, false);
                        // If the url is not an internal link, we open an external app
                        if (!isInternal)
                            IntentUtils.doActionView(getActivity(), url);
                    } catch (Exception e) {
                        GBLog.w(TAG, e.getMessage());
                    }
                }
                return true;
            }
        });
        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // Padding is the navbar height in device pixels plus the section top margin scaled by
        // density. With navbar 168, margin 10 and density 3 that is 198 px, which loadWV turns
        // into 66 CSS px.
        loadWV(navbarHeight + (int) (mMarginTop * screenDensity));
        mWebView.addJavascriptInterface(new WebAppInterfaceVideo(getActivity()), "Android");
        mWebView.setBackgroundColor(Color.TRANSPARENT);


        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the next onStart's page load request the thumbnail again.
        imagesRequested = false;


    }

    /**
     * Load the article html into the webview
     *
     * @param paddingTop
     */
    private void loadWV(int paddingTop) {
        if (htmlContent != null) {
            screenDensity = screenDensity == 0 ? 1 : screenDensity;
            // Only the first "padding-top:<n>px" in the whole page is rewritten. The result is
            // stored back into htmlContent, so later starts match the value already written and
            // replace it again.
            htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + (int) (paddingTop / screenDensity) + "px");
            mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }
    }

    /**
     * Open a video with the appropriate media player (webview, youtube, or external application)
     *
     * @param url
     * @param inside
     */
    private void openVideo(String url, boolean inside) {

        // Any playing media is stopped before a player is chosen, whichever branch runs.
        Utils.stopMediaPlayer();
        String wmYoutubeId=getYoutubeVideoId(url);
        // Open video in webview
        if (inside) {
            // Request code 1 is the one onActivityResult treats as a return from the in-app
            // player.
            Intent i = new Intent(getActivity(), VideoPlayerActivity.class);
            i.putExtra("player_url", url);
            getActivity().startActivityForResult(i, 1);

            // Youtube video
        } else if (mVideo.getSubtype().contentEquals("Youtube")) {
            startYoutubeStandAlonePlayer(mVideo.getUnformattedId(), url);

            // Youtube video by webmedia (goodbarberyoutube != null)
        } else if (wmYoutubeId != null && wmYoutubeId.length()!=0) {
            startYoutubeStandAlonePlayer(wmYoutubeId, url);

            // Other video, open in external application
        } else {
            IntentUtils.doActionView(getActivity(), url);
        }
    }

    private String getYoutubeVideoId(String url) {

        // find() searches the whole url, so the parameter may come anywhere. The value runs up to
        // the next '?' or '&': that parameter set to abc123 followed by "&b=2" yields abc123.
        // Returns null when it is absent.
        Pattern pattern = Pattern.compile("goodbarberyoutube=([^?&]+)");

        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return null;
    }
    /**
     * Result from the video player or the YouTube standalone player
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // From PlayerView inside the application
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The in-app player returned a url to play elsewhere, so it is reopened with inside
            // false and goes through the YouTube and external branches.
            String url = data.getStringExtra("player_url");
            openVideo(url, false);
        }

        // Youtube stand alone player wasn't launched properly
        if (requestCode == 101 && resultCode != Activity.RESULT_OK) {
            // The YouTube error reason is read only when the result carries data. A recoverable
            // error shows the library's dialog; any other is logged.
            if (data != null && data.getData() != null) {
                YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(getActivity(), 0).show();
                } else {
                    String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
                    GBLog.w(TAG, errorMessage);
                }
            }

            // Try to play the video with external application
            if (mVideo != null) {
                // Whatever the error, the video's own url is then opened externally, not the url
                // that was passed to the player.
                IntentUtils.doActionView(getActivity(), mVideo.getUrl());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private String formatHtml() {
        // Margin
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
        // Extra bottom padding arrives in device pixels and is added in dp: 300 at density 3 adds
        // 100 to the base 0.
        mPaddingBottom = (int) (mPaddingBottom + UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity()));

        // Content
        String contentHtml = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
        // Every [EMBEDHTML] tag is removed and one is placed at the front: "a[EMBEDHTML]b" becomes
        // "[EMBEDHTML]ab". The video then fills in its tags.
        contentHtml = "[EMBEDHTML]" + contentHtml.replace("[EMBEDHTML]", "");
        contentHtml = mVideo.replaceTagsInString(contentHtml);

        // Adds the extra attributes to every img and iframe tag written as "<img " or "<iframe "
        // with one space.
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        String mainHtml = DataManager.instance().getStringFromResources(R.raw.video_html);

        // Add the custom file to the html
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        if (customCss != null) {
            // String.replace changes every "</style>", so the custom CSS follows each style block
            // in the template.
            mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Viewport
        String viewPort = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
        mainHtml = mainHtml.replace("[VIEWPORT]", viewPort);

        // Pattern.quote is needed because square brackets are regex metacharacters; without it the
        // tokens would be read as character classes.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        // Title css
        String titleFontType = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
        int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
        int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
        // Right-to-left sections always align right, whatever alignment the settings give;
        // subtitle and text follow the same rule.
        String titleFontAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
        String titleFont = Utils.fontCss(titleFontType, titleFontSize, titleFontColor, titleFontAlign);
        String titleFontFace = Utils.fontFaceCss(titleFontType, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

        // Subititle css
        String subtitleFontType = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
        int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
        int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        String subtitleFontAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
        String subtitleFont = Utils.fontCss(subtitleFontType, subtitleFontSize, subtitleFontColor, subtitleFontAlign);
        String subtitleFontFace = Utils.fontFaceCss(subtitleFontType, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));

        // Article css
        String articleFontType = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
        int articleFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
        String articleFontAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
        // Article text uses the current user font size instead of a size setting, the same size
        // [FONTSIZE] receives below.
        String articleFont = Utils.fontCss(articleFontType, mTextFontSize, articleFontColor, articleFontAlign);
        String articleFontFace = Utils.fontFaceCss(articleFontType, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

        // The three font-face rules share one placeholder, one per line.
        mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFace, subtitleFontFace, articleFontFace));

        // Font
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), articleFont);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        // Colors
        int textLinkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(textLinkColor));

        int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
        // The background color is combined with the section opacity before it is written as CSS.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(UiUtils.addOpacity(backgroundColor, backgroundOpacity)));

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));

        // Separators
        com.obvizo.v2.data.SettingsConstants.SeparatorType separatorType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
        String separatorStyle = UiUtils.borderTypeForCss(separatorType);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        // Add content to html
        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

        return mainHtml;
    }

    /**
     * Image asynchronous callback
     *
     * @param objKey        photo id
     * @param absoluteUrl
     */
    @Override
    public void imageRetrieved(String objKey, String absoluteUrl) {

        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        if (mWebView != null) {
            String javaScript = String.format(Locale.getDefault(), "javascript:fadeIn('%s', '%s', %d, %d);", objKey, "file://" + absoluteUrl, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + javaScript);
            mWebView.loadUrl(javaScript);
        }
    }

    /**
     * Start youtube standalone player
     *
     * @param videoId
     * @param url
     */
    private void startYoutubeStandAlonePlayer(String videoId, String url) {

        // An empty id returns with no fallback, so nothing opens.
        if (videoId == null || videoId.length() == 0) {
            return;
        }

        // The player intent is built with the API key from string resources.
        Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), videoId);

        if (intent != null) {

            // Request code 101 is the one onActivityResult checks for a failed start. When no app
            // can handle the intent, the missing-service dialog is shown with code 102 and the url
            // is opened externally.
            if (Utils.canResolveIntent(getActivity(), intent)) {
                Utils.stopMediaPlayer();
                getActivity().startActivityForResult(intent, 101);
            } else {

                // Youtube application doesn't exists
                // Prompt user to download youtube from the play store
                YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();

                // And play the video using external application
                IntentUtils.doActionView(getActivity(), url);
            }
        }
    }

    @Override
    public void onScroll(int l, int t) {
        // Scrolls that arrive after the fragment is detached are dropped.
        if (getActivity() != null) {
            // Call the method from the parent VideoDetailActivity
            ((VideoDetailActivity) getActivity()).onScroll(l, t);
        }
    }

    @Override
    public void onDeepLinkingFailed(String link) {
        // A deep link the link manager could not handle is opened as a plain view intent.
        IntentUtils.doActionView(getActivity(), link);
    }

}
