/*
 * Builds a styled HTML page for one article from the section's settings and a raw HTML template,
 * shows it in an ObservableWebView, then fills in its images and routes link taps. onCreate reads
 * the arguments and formats the HTML once; onStart installs the WebView clients, sets the top
 * padding and loads the page. When the page finishes, the font size is reapplied, iframes get tap
 * overlays and each photo is requested once per start, and imageRetrieved fades each downloaded
 * file in through page script. Tapped links go first to deep-link handling, then to the YouTube
 * player, then to an external app.
 */
package com.obvizo.v2.fragments.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.ArticleDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.ObservableWebView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is the view of the Article Detail. It is uses a Webview to build a
 * clean HTML display of the article content and its images.
 * 
 */
public class ArticleDetailClassicFragment extends Fragment implements GBLinksManager.DeepLinkListener,
        IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {

    /**
     * Logging
     */
    final static String     TAG                    = ArticleDetailClassicFragment.class.getSimpleName();

    /**
     * Passed as the third argument of the page's fadeIn script call in imageRetrieved.
     */
    private static int      FADE_IN_TIME           = 100;
    private static int      BORDER_WIDTH           = 1;

    // View
    private ObservableWebView mWebView;

    // Section ID associated to this detail page
    private String          mSectionId;

    // Article object
    private GBArticle       mArticle;
    
    // Text font size used by the article
    private int             mTextFontSize = 0;

    /**
     * Navigation bar height in pixels, added to the scaled section top margin to get the page's
     * top padding in onStart.
     */
    private int                 navbarHeight;

    /**
     * Keeps onPageFinished from requesting photos more than once per start; onStop clears it so
     * the next start requests them again.
     */
    private boolean imagesRequested;

    /**
     * Pixel-to-CSS divisor used in loadWV; forced to 1 when the reported density is 0 so the
     * division cannot fail.
     */
    private float screenDensity;

    // HTML5 settings
    private int             mPaddingLeft = 8;
    private int             mPaddingRight = 8;
    private int             mPaddingTop = 0;
    private int             mPaddingBottom = 0;
    /**
     * Extra bottom padding in pixels from the arguments, converted and added to mPaddingBottom in
     * formatHtml.
     */
    private int             mAditionnalPaddingBottom = 0;
    /**
     * Section top margin, written into [MARGINTOP] and also scaled by density into the top
     * padding.
     */
    private int             mMarginTop = 0;
    /**
     * When true, title, subtitle and text alignment are forced to "right" regardless of their
     * settings.
     */
    private boolean         mIsRtl = false;
    /**
     * Page built by formatHtml; loadWV rewrites its padding-top and onPageFinished strips photo
     * URLs from it.
     */
    private String          htmlContent;

    /**
     * Link last handed to the YouTube player, also saved in the arguments under
     * "youtubeUrlRecover" so recoverBundle restores it after recreation; opened externally if the
     * player reports an error.
     */
    private String urlYoutubeVideoToRecover;

    /**
     * Bound to the thread that creates the fragment; used to run the delayed iframe reshaping.
     */
    private Handler mHandler = new Handler();

    // ===========================================================
    // Constructor
    // ===========================================================

    public ArticleDetailClassicFragment() {
        // recoverBundle ignores a null bundle, so this leaves the defaults in place until onCreate
        // reads the arguments again.
        recoverBundle(getArguments());
    }

    /**
     * Values travel in the arguments bundle and are read back by recoverBundle in onCreate;
     * "text_size" is stored, but recoverBundle takes the font size from shared preferences or the
     * host activity instead.
     */
    public ArticleDetailClassicFragment(String sectionId, GBArticle article, int textSize, int additionalPaddingBottom) {

        // Create the parameters bundle
        Bundle b = new Bundle();
        b.putString("section_id", sectionId);
        b.putParcelable("article", article);
        b.putInt("text_size", textSize);
        b.putInt("padding_bottom", additionalPaddingBottom);

        setArguments(b);

    }

    /**
     * Recover all the data store in the Bundle
     * 
     * @param b
     */
    private void recoverBundle(Bundle b) {
        // A null bundle leaves every field unchanged.
        if (b != null) {
            mSectionId = b.getString("section_id");
            mArticle = b.getParcelable("article");
            mAditionnalPaddingBottom = b.getInt("padding_bottom");
            urlYoutubeVideoToRecover = b.getString("youtubeUrlRecover");
            // A saved preference wins; -1 marks "nothing saved", in which case the host activity,
            // which must be an ArticleDetailActivity, supplies the size, so this needs the
            // fragment to be attached.
            mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1);

            // If no value has been saved, use the default value
            if(mTextFontSize == -1)
                mTextFontSize = ((ArticleDetailActivity)getActivity()).getmArticleTextSize();

        }
    }

    /**
     * Stores the size and, once the view exists, calls the page's setFontSize, e.g. 18 becomes
     * "javascript:setFontSize(18);"; before the view exists only the stored value changes, and
     * onPageFinished applies it later.
     */
    public void updateFontSize(final int size){
        mTextFontSize = size;

        if(mWebView != null){
            mWebView.loadUrl("javascript:setFontSize("+size+");");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede formatHtml, which reads mSectionId, mArticle, the font size and the extra
        // bottom padding.
        recoverBundle(getArguments());

        // Get the Section settings for this article
        mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
        // Pixel value; onStart adds it to the density-scaled margin before loadWV converts the sum
        // back to CSS pixels.
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        screenDensity = getResources().getDisplayMetrics().density;
        // A density of 0 is taken as 1.
        screenDensity = screenDensity == 0 ? 1 : screenDensity;

        // Built once per create, so each later onStart reloads this same string rather than
        // rebuilding it.
        htmlContent = formatHtml();

        GBLog.bigString(TAG, new StringBuilder(htmlContent));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.article_detail_classic_fragment, container, false);

        // The layout must hold an ObservableWebView; its scroll changes come back through onScroll
        // and are forwarded to the activity.
        mWebView = (ObservableWebView)v.findViewById(R.id.article_webview);
        mWebView.setOnScrollChangedCallback(this);

        return v;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onPause() {
        super.onPause();
        if(Utils.hasHoneycomb_API11()){
            // WebView.onPause and onResume exist only from API 11, hence the version check.
            mWebView.onPause();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        super.onResume();
        if(Utils.hasHoneycomb_API11()){
            mWebView.onResume();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {

        // Fill the webview
        final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        // A new client is installed on each start, replacing the previous one.
        mWebView.setWebViewClient(new CustomWebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {

                // Get all the image URL inside the article
                // and insert place holder place to the webview
                List<GBItemPhoto> photos =  mArticle.getImages();

                // Zero means no size was set; otherwise the latest size, possibly changed through
                // updateFontSize since the HTML was built, is pushed to the page.
                if(mTextFontSize != 0)
                    updateFontSize(mTextFontSize);

                // Overlays need the laid-out iframes, so they are added only after the page has
                // loaded.
                handleIframes(mWebView);

                // The page can finish loading more than once per start; the flag limits photo
                // requests to the first finish.
                if (photos != null && !imagesRequested) {
                    for (GBItemPhoto p : photos) {


                        if (Utils.isStringValid(p.getUrl())) {
                            // Retrieve the image, based on the screen width.
                            htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
                            // Each photo is requested at the screen's pixel width; results arrive
                            // through imageRetrieved with this fragment as listener.
                            DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), ArticleDetailClassicFragment.this, screenSizePixels.x, 10);
                        }
                    }

                    imagesRequested = true;
                }

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                String youtubeId;

                // Null or empty URLs are ignored, and still return true.
                if (url != null && url.length() > 0) {

                    // Order matters: deep links are tried first, then links carrying a YouTube id,
                    // and anything else is handed to an external app.
                    GBLog.d(TAG, "override url: " + url);
                    try {

                        // Check Deeplinks first
                        if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(), ArticleDetailClassicFragment.this, url, mSectionId, false)) {

                            // Deep link has been properly handled. Do not process the link any further.

                        } else if ((youtubeId = getYoutubeVideoId(url)) != null) {
                            startYoutubeStandAlonePlayer(youtubeId, url);
                        } else {

                            // Start the device app that can handle the link
                            IntentUtils.doActionView(getActivity(), url);
                        }

                    } catch (Exception e) {

                        // Any failure while routing is only logged; the tap then does nothing.
                        GBLog.w(TAG, e.getMessage());

                    }
                }
                // Always true, so the WebView itself never navigates away from the article page.
                return true;
            }
        });

        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Script is required for setFontSize, fadeIn and the iframe overlay code.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Below API 17 every public method of a bridge is reachable from page scripts, so the bridge is only exposed from 17 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Transparent so the background color from the section settings, set in the page's CSS, is
        // what shows.
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Example: navbarHeight 96 px, mMarginTop 10 and density 2 give 96 + 20 = 116 px, which
        // loadWV writes as padding-top:58px.
        loadWV(navbarHeight + (int) (mMarginTop * screenDensity));

        // Software layer
        if(Utils.hasHoneycomb_API11())
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The base call comes last, after the WebView is configured and loading.
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared so photos are requested again after the page is reloaded on the next start.
        imagesRequested = false;
    }

    /**
     * Converts a pixel padding to CSS pixels, writes it into the page and loads it.
     */
    private void loadWV(int paddingTop) {

        screenDensity = screenDensity == 0 ?  1 : screenDensity;
        // Only the first "padding-top:<digits>px" is rewritten; if the template has none, the page
        // loads unchanged.
        htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + (int) (paddingTop / screenDensity) + "px");
        GBLog.d(TAG, "htmlContent = " + htmlContent);
        mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Fills the article's own detail template, then the main raw template's style placeholders,
     * then inserts the article into [CONTENT], and finally strips photo URLs; inserting content
     * last keeps tokens inside the article from being substituted.
     */
    private String formatHtml() {

        // Retrieve the margin for this section
        int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
        int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
        int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);

        // Each call adds the converted extra padding to the current value rather than setting it.
        mPaddingBottom = (int) (mPaddingBottom + UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity()));

        // Retrieve the html content for this article and replace all the tags
        // with real text
        String contentHtml = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);
        // The article replaces its own tags in the section's detail template.
        contentHtml = mArticle.replaceTagsInString(contentHtml);

        // Insert width and height parameters in all img HTML tags
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
        // Every img and iframe tag gets the same attribute prefix inserted.
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");

        // Get the html content from resources
        String mainHtml = DataManager.instance().getStringFromResources(R.raw.article_html);

        // Add Custom CSS
        String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
        if (customCss != null) {
            // String.replace acts on every "</style>", so the custom CSS follows each style block
            // in the template.
            mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
        }

        // Replace all the tags with real font values
        mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
        // Pattern.quote is needed because the square brackets would otherwise be read as a regex
        // character class.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
        int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
        int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
        // Right alignment overrides the title setting in RTL sections; the subtitle and text below
        // follow the same rule.
        String titleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
        String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
        String titleFontFaceCss = Utils.fontFaceCss(titleFontName,
                DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

        String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
        int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
        int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
        String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
        String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName,
                DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));

        // Text fonts specific case: we need to use a custom font size instead of the
        // Settings font size
        String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
        int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
        String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
        // The text uses mTextFontSize rather than a size from the settings.
        String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);

        String textFontFaceCss = Utils.fontFaceCss(textFontName,
                DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

        // The three @font-face blocks are joined by newlines into the single [FONT-FACE]
        // placeholder.
        mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);

        mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);

        // Text fonts specific case: we need to use a custom font size instead of the
        // Settings font size
        mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
        // Same font size as the text CSS above, as a bare pixel value.
        mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

        int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
        // A link color of 0 is treated as unset and falls back to the subtitle color.
        if (linkColor == 0) {
            linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
        }
        mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
        float backgroundOpacity = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId);
        // The opacity setting is folded into the color before it is written as CSS.
        backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

        int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

        int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));
        String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
        mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

        // A literal replace, so a "$" or backslash in the article is not read as a regex group
        // reference.
        mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

        List<GBItemPhoto> photos =  mArticle.getImages();
        // Removing each photo URL stops the page from loading it directly, so the placeholder
        // shows until imageRetrieved fades the local file in.
        if (photos != null) {
           for (GBItemPhoto p : photos) {
               if (Utils.isStringValid(p.getUrl())) {

            // Replace the url with an empty string so the placeholder can be seen
            mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
               }
            }
        }

        return mainHtml;

    }

    /**
     * Hides overlays from earlier runs (class "labonnette"), then covers each iframe with an
     * invisible absolutely positioned link to its src, so a tap on the iframe goes through
     * shouldOverrideUrlLoading; old overlays are hidden, not removed.
     */
    private void handleIframes(WebView webV)
    {
        String javascript = "javascript:" +
                "var listLaBonnette = document.getElementsByClassName('labonnette');" +
                "for (var i = 0, l = listLaBonnette.length; i < l; i++) {" +
                "   var labonnette = listLaBonnette[i];" +
                "   labonnette.style.display = 'none';" +
                "}" +
                "var iframes = document.getElementsByTagName('iframe');" +
                "for (var i = 0, l = iframes.length; i < l; i++) {" +
                "   var iframe = iframes[i]," +
                "   a = document.createElement('a');" +
                "   a.setAttribute('href', iframe.src);" +
                "   a.setAttribute('class', 'labonnette');" +
                "   d = document.createElement('div');" +
                "   d.style.width = iframe.offsetWidth + 'px';" +
                "   d.style.height = iframe.offsetHeight + 'px';" +
                "   d.style.top = iframe.offsetTop + 'px';" +
                "   d.style.left = iframe.offsetLeft + 'px';" +
                "   d.style.position = 'absolute';" +
                "   d.style.opacity = '0';" +
                "   d.style.filter = 'alpha(opacity=0)';" +
                "   d.style.background = 'black';" +
                "   a.appendChild(d);" +
                "   iframe.offsetParent.appendChild(a);" +
                "}";
        webV.loadUrl(javascript);
    }

    @Override
    public void imageRetrieved(String photoId, String absoluteUrl) {
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);

        // Loade the image in the Webview
        if (mWebView != null) {
            String jsCommand = String.format(Locale.getDefault(), "javascript:fadeIn('%s', '%s', %d, %d);",
                    photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
            mWebView.loadUrl(jsCommand);
        }

        // Small workaround here. Somehow sometimes iFrames are not properly modified
        // so we reshape them once again when an image loaded;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs once per retrieved image, one second after it, so the overlays are rebuilt
                // after layout has shifted.
                handleIframes(mWebView);
            }
        }, 1000);
    }

    // ===========================================================
    // YouTube
    // ===========================================================

    /**
     * @param id
     *            the YouTube video's id to play.
     */
    private void startYoutubeStandAlonePlayer(String id, String url) {

        // A null or empty id does nothing.
        if (id != null && id.length() != 0) {

            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), id);

            if (intent != null) {
                urlYoutubeVideoToRecover = url;
                // Kept in the arguments too, so the URL survives if the fragment is recreated
                // while the player is in front.
                getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover);

                // Launches only if some activity can handle the intent; otherwise an error dialog
                // is shown.
                if (canResolveIntent(intent)) {
                    Utils.stopMediaPlayer();
                    getActivity().startActivityForResult(intent, 101);
                } else {
                    // We can't resolve an intent! We should prompt the user to
                    // install the YouTube app
                    YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
                }
            }
        }
    }

    private boolean canResolveIntent(Intent intent) {
        // Null or empty results both count as unresolvable.
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }

    private String getYoutubeVideoId(String url) {
        String youtubeId = null;

        // Captures the parameter's value up to the next "?" or "&", e.g.
        // "x?goodbarberyoutube=abc12&t=1" yields "abc12"; no match returns null.
        Pattern p = Pattern.compile("goodbarberyoutube=([^?&]+)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            youtubeId = m.group(1);
        }
        return youtubeId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code used when the player was launched.
        if (requestCode == 101) {
            if (resultCode != Activity.RESULT_OK) {
                YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
                // Recoverable errors get a dialog; others are only logged, and the link is opened
                // externally in both cases.
                if (errorReason.isUserRecoverableError()) {
                    errorReason.getErrorDialog(getActivity(), 0).show();
                } else {
                    String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
                    GBLog.w(TAG, errorMessage);
                }

                // On error we open the url in a external browser
                if (urlYoutubeVideoToRecover != null) {
                    IntentUtils.doActionView(getActivity(), urlYoutubeVideoToRecover);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScroll(int oldY, int newY) {
        // Scroll events arriving after detachment are dropped; the host must be an
        // ArticleDetailActivity.
        if(getActivity() != null)
            ((ArticleDetailActivity)getActivity()).onScroll(oldY, newY);
    }

    @Override
    public void onDeepLinkingFailed(String url) {
        // A failed deep link falls back to an external app, as non-YouTube links do.
        IntentUtils.doActionView(getActivity(), url);
    }
}
