/*
 * Shows one video's detail page in a WebView: onCreate fills an HTML template with the video's
 * data and the section's styling settings, and onStart loads it with link handling and a script
 * bridge. Once the page finishes loading, the video's large thumbnail is requested and pushed into
 * the page through a script call, and the stored font size is reapplied. Page script calls back
 * through the bridge to play the video in a custom player, the YouTube standalone player or an
 * external viewer. Scroll events and failed deep links are passed on to the hosting
 * VideoDetailActivity or to an external view.
 */
package com.obvizo.v2.fragments.video;

import android.annotation.SuppressLint;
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
 * Acts as its own deep-link listener, image listener for DataManager and scroll callback for the
 * ObservableWebView, so each of those callbacks arrives here.
 */
public class VideoDetailClassicFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {
	final static String TAG = VideoDetailClassicFragment.class.getSimpleName();

	/**
	 * Fade duration passed to the page's fadeIn script when the thumbnail arrives.
	 */
	private static int FADE_IN_TIME = 100;
	private static int BORDER_WIDTH = 1;

	private GBVideo mVideo;
	private String mSectionId;
	/**
	 * Built once in onCreate; loadWV rewrites its top padding on every onStart before loading it.
	 */
	private String htmlContent;

	private int mPaddingLeft = 8;
	private int mPaddingRight = 8;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	private int mMarginTop = 0;
	/**
	 * Raw pixels from the arguments, converted to dp in formatHtml and added to mPaddingBottom.
	 */
	private int mAditionnalPaddingBottom;
	private boolean mIsRtl = false;

	private int navbarHeight;
	private float screenDensity;
	private boolean imagesRequested;
	private ObservableWebView mWebView;
	private int mTextFontSize;

	public VideoDetailClassicFragment() {
		
		// Does nothing unless getArguments returns a bundle, because recoverBundle skips a null
		// bundle.
		recoverBundle(getArguments());
	}

	/**
	 * Constructs a new VideoDetailClassicFragment linked to the given
	 * Video. This creates a VideoDetailClassicFragment matching the given
	 * arguments.
	 * 
	 * @param sectionId     a String representing the section UID the
	 *                        given video links to.
	 * @param video         a {@link GBVideo} that will be used by
	 *                        the VideoDetailClassicFragment.
	 * @param articleTextSize the text font size stored in the arguments.
	 */
	public VideoDetailClassicFragment(String sectionId, GBVideo video, int articleTextSize, int paddingBottom, RelativeLayout customViewContainer) {
		// The "text_size" entry is stored, but recoverBundle takes the font size from shared
		// preferences or from the activity instead.
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("article", video);
		args.putInt("text_size", articleTextSize);
		args.putInt("padding_bottom", paddingBottom);
		setArguments(args);
		// Held in a field rather than in the arguments bundle.
		mCustomViewContainer = customViewContainer;
	}

	/**
	 * Needs an attached activity that is a VideoDetailActivity. A saved preference wins, and -1
	 * marks that none has been saved, in which case the activity's default article size is used.
	 */
	private void recoverBundle(Bundle bundle) {

		if (bundle != null) {
			mSectionId = bundle.getString("section_id");
			mVideo = bundle.getParcelable("article");
			mAditionnalPaddingBottom = bundle.getInt("padding_bottom");

			mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1);
			/* Recover default value if never changed */
			if (mTextFontSize == -1) {
				mTextFontSize = ((VideoDetailActivity) getActivity()).getmArticleTextSize();
			}
		}
	}

	/**
	 * Stores the size so onPageFinished can reapply it after a reload, and only calls the page's
	 * setFontSize script once the view exists.
	 */
	public void updateFontSize(int fontSize) {
		mTextFontSize = fontSize;
		if (mWebView != null) {
			mWebView.loadUrl("javascript:setFontSize(" + fontSize + ");");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first because every Settings lookup below and formatHtml need mSectionId and
		// mVideo.
		recoverBundle(getArguments());
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
		mMarginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		screenDensity = getResources().getDisplayMetrics().density;
		// A density of 0 is replaced by 1.0, so later divisions by the density never divide by
		// zero.
		screenDensity = screenDensity == 0 ? 1.0f : screenDensity;

		htmlContent = formatHtml();

		GBLog.bigString(TAG, new StringBuilder(htmlContent));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.video_detail_classic_fragment, container, false);

		mWebView = (ObservableWebView) view.findViewById(R.id.article_webview);
		mWebView.setOnScrollChangedCallback(this);
		
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {

		// Script is required for the page's setFontSize and fadeIn functions and for the "Android"
		// bridge.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new CustomWebViewClient() {

			@Override
			public void onPageFinished(WebView pview, String url) {
				// The thumbnail is requested once per start; onStop clears the flag so that the
				// next page load requests it again.
				if (!imagesRequested) {

					Point screenDims = UiUtils.getScreenDimensions(GBApplication.getAppContext());
					// request the image(s)
					DataManager.instance().getItemPhoto(mVideo.getId(), mVideo.getLargeThumbnail(), 
					VideoDetailClassicFragment.this, screenDims.x, 10);

					imagesRequested = true;
				}

				//Redéfinissons la taille de police si elle a été modifiée
				if(mTextFontSize!=0){
					updateFontSize(mTextFontSize);
				}
				super.onPageFinished(pview, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Every link is handled here and the method always returns true, so the WebView
				// never navigates away itself. The link manager gets the first chance, and an
				// external view is the fallback. Any exception is only logged.
				if (url != null && url.length() > 0) {
					try {
						if (!((GBLinksManager.instance().launchInternalLinkChecking(getActivity(), VideoDetailClassicFragment.this, url, mSectionId, false)))) {
							IntentUtils.doActionView(getActivity(), url);
						}
					} catch (Exception e) {
						GBLog.w(TAG, e.getMessage());
					}
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		// Top padding is the navbar height in pixels plus the section's top margin scaled to
		// pixels. For example, navbar 168, margin 10 and density 3 give 198 px, which loadWV turns
		// into 66 CSS px.
		loadWV(navbarHeight + (int)(mMarginTop * screenDensity));
		// Page script reaches WebAppInterfaceVideo as the object named "Android".
		mWebView.addJavascriptInterface(new WebAppInterfaceVideo(getActivity()), "Android");
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		imagesRequested = false;
	}

	private void loadWV(int paddingTop) {
		if (htmlContent != null) {
			screenDensity = screenDensity == 0f ? 1 : screenDensity;
			// replaceFirst changes only the first padding-top rule. The rewritten rule still
			// matches the pattern, so repeated onStart calls keep replacing the same rule, for
			// example 198 / 3 = 66px.
			htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + (int) (paddingTop / screenDensity) + "px");
			mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Stops other playback first. The custom player path returns its URL through onActivityResult
	 * with request code 1, which replays it with wasMFlySlideVideo false. Otherwise a video whose
	 * subtype is "Youtube" uses its own id, a URL carrying a goodbarberyoutube parameter uses that
	 * id, and any other URL opens in an external view.
	 */
	private void openVideo(String url, boolean wasMFlySlideVideo) {

		Utils.stopMediaPlayer();
		String gbYoutubeId = getYoutubeVideoId(url);
		if (wasMFlySlideVideo) {
			//Intent to custom video player
			Intent playerIntent = new Intent(getActivity(), VideoPlayerActivity.class);
			playerIntent.putExtra("player_url", url);
			getActivity().startActivityForResult(playerIntent, 1);
		} else {
			if (mVideo.getSubtype().contentEquals("Youtube")) {
				startYoutubeStandAlonePlayer(mVideo.getUnformattedId(), url);
			} else if (gbYoutubeId == null || gbYoutubeId.length() == 0) {
				IntentUtils.doActionView(getActivity(), url);
			} else {
				startYoutubeStandAlonePlayer(gbYoutubeId, url);
			}
		}
	}

	/**
	 * Returns the value of the goodbarberyoutube query parameter, or null if there is none. For
	 * example, "...?goodbarberyoutube=abc123&x=1" gives "abc123", because the match stops at the
	 * next ? or &.
	 */
	private String getYoutubeVideoId(String url) {
		Pattern pattern = Pattern.compile("goodbarberyoutube=([^?&]+)");
		Matcher matcher = pattern.matcher(url);
		String gbYoutubeId = null;
		if (matcher.find()) {

			gbYoutubeId = matcher.group(1);
		}
		return gbYoutubeId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Result of the custom player launched with request code 1: its URL is opened again
		// through the non-custom branch of openVideo.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			openVideo(intent.getStringExtra("player_url"), false);
		}

		// Request code 101 is the YouTube standalone player. On any non-OK result the error is
		// shown or logged, and the video's own URL is then opened externally as a fallback.
		if (requestCode == 101 && resultCode != Activity.RESULT_OK) {
			// If there's an error with the YoutubePlayer, show an error dialog.
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(intent);
			if (errorReason.isUserRecoverableError()) {
				// YouTube error is recoverable. Start the recover action
				errorReason.getErrorDialog(getActivity(), 0).show();
			} else {
				// YouTube error is unrecoverable. Log a warning.
				String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
				GBLog.w(TAG, errorMessage);
			}
			// Load the article action URL
			if (mVideo != null) {
				IntentUtils.doActionView(getActivity(), mVideo.getUrl());
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Fills two templates. The section's detail template receives the video's tags and becomes the
	 * content, and the raw video_html template receives CSS, sizes and colors. Numeric values are
	 * written with a px suffix, and RTL sections force right alignment for the title, subtitle and
	 * text. Content is inserted last, so placeholder-like text inside the video data is never
	 * rewritten by the earlier replacements.
	 */
	private String formatHtml() {
		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
		// Adds to the field rather than replacing it, so the bottom padding is the base value plus
		// the converted extra padding.
		mPaddingBottom += UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity());
		// get the html template
		String htmlContentSource = Settings.getGbsettingsSectionDetailHtmltemplate(mSectionId);

		// replace the tags with the video data
		htmlContentSource = mVideo.replaceTagsInString(htmlContentSource);

		// hack: force 100%img width in html
		htmlContentSource = htmlContentSource.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		// Adds the same width and height attributes to every iframe, the same way the line above
		// does for images.
		htmlContentSource = htmlContentSource.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
		String htmlTemplate = DataManager.instance().getStringFromResources(R.raw.video_html);

		// get custom css and add it to the head
		String styleFromServer = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		if (styleFromServer != null) {
			// String.replace changes every closing style tag, so the server CSS follows each style
			// block and overrides earlier rules.
			htmlTemplate = htmlTemplate.replace("</style>", "</style><style type=\"text/css\">" + styleFromServer + "</style>");
		}

		htmlTemplate = htmlTemplate.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));

		// The placeholder is quoted so its brackets are matched literally instead of as a regex
		// character class.
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[MARGINTOP]"), +mMarginTop + "px");
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");


		// get the fonts data from the settings
		String titleFontType = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		String titleFontAlignAttr;
		if (mIsRtl) {
			titleFontAlignAttr = "right";
		} else {
			titleFontAlignAttr = Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
		}
		String titleFontCss = Utils.fontCss(titleFontType, titleFontSize, titleFontColor, titleFontAlignAttr);
		String titleFontUrl = Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId);
		String titleFontFaceCss = Utils.fontFaceCss(titleFontType, DataManager.instance().getItemsAbsoluteUrl(titleFontUrl));

		String subtitleFontType = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
		int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		String subtitleFontAlignAttr = "";
		if (mIsRtl) {
			subtitleFontAlignAttr = "right";
		} else {
			subtitleFontAlignAttr = Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
		}
		String subtitleFontCss = Utils.fontCss(subtitleFontType, subtitleFontSize, subtitleFontColor, subtitleFontAlignAttr);
		String subtitleFontUrl = Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId);
		String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontType, DataManager.instance().getItemsAbsoluteUrl(subtitleFontUrl));

		String textFontType = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		String textFontAlignAttr = "";
		if (mIsRtl) {
			textFontAlignAttr = "right";
		} else {
			textFontAlignAttr = Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		}

		// Unlike the title and subtitle, the body text uses mTextFontSize, the user-adjustable
		// size, instead of a size from the settings.
		String textFontCss = Utils.fontCss(textFontType, mTextFontSize, textFontColor, textFontAlignAttr);
		String textFontUrl = Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId);
		String textFontFaceCss = Utils.fontFaceCss(textFontType, DataManager.instance().getItemsAbsoluteUrl(textFontUrl));

		// Font-face rules for all three fonts go into a single placeholder, one per line, in the
		// order title, subtitle, text.
		htmlTemplate = htmlTemplate.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));

		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[TITLEFONT]"), titleFontCss);
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleFontCss);
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[TEXTFONT]"), textFontCss);

		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

		// Links take the subtitle font color.
		int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		int bgColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
		float bgOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		// The background combines the list background color with the section's opacity before it
		// is converted to a CSS color.
		int color = UiUtils.addOpacity(bgColor, bgOpacity);
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(color));

		int bordercolor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(bordercolor));
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

		int separatorcolor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorcolor));
		String separatorstyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
		htmlTemplate = htmlTemplate.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorstyle);
		// Uses the literal String.replace, so the video content is inserted without regex
		// interpretation.
		return htmlTemplate.replace("[CONTENT]", htmlContentSource);
	}

	@Override
	public void imageRetrieved(String itemId, String filePath) {
		GBLog.i(TAG, "Image retrieved " + filePath);
		if (mWebView != null) {
			// Hands the downloaded file to the page's fadeIn script as a file URL, keyed by the
			// item id, with the fade time and a final -1.
			String fadeInStr = String.format(Locale.getDefault(), "javascript:fadeIn('%s', '%s', %d, %d);", itemId, "file://" + filePath, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + fadeInStr);

			mWebView.loadUrl(fadeInStr);
		}
	}

	/**
	 * Launch the youTube stand alone player to view a video with the Youtube application or the
	 * youTube player for web.
	 * 
	 * @param videoId  the YouTube id of the video.
	 * @param videoUrl the URL opened when the player is not available.
	 */
	private void startYoutubeStandAlonePlayer(String videoId, String videoUrl) {

		// An empty or null id does nothing. If no activity can handle the player intent, an error
		// dialog is shown and the plain video URL is opened instead.
		if (videoId != null && videoId.length() != 0) {
			Intent youtubeIntent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), videoId);
			if (youtubeIntent != null) {
				if (Utils.canResolveIntent(getActivity(), youtubeIntent)) {

					Utils.stopMediaPlayer();
					// Launched from the activity with request code 101, the code that
					// onActivityResult checks for player errors.
					getActivity().startActivityForResult(youtubeIntent, 101);
				} else {
					YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), 102).show();
					IntentUtils.doActionView(getActivity(), videoUrl);
				}
			}
		}
	}

	//********** Native Player call backs
	//****************************

	public class WebAppInterfaceVideo {
		/**
		 * Kept from construction; openVideo does not use it and delegates to the enclosing
		 * fragment.
		 */
		Context mContext;

		/**
		 * Instantiate the interface and set the context
		 */
		WebAppInterfaceVideo(Context context) {
			mContext = context;
		}

		/**
		 * play The videos after clicking on video Player using Javascript
		 */
		@JavascriptInterface
		public void openVideo(String videoUrl, boolean isLocalGbVideo) {
			// The script's flag chooses the custom player path (true) or the YouTube/external path
			// (false) in the fragment's openVideo.
			VideoDetailClassicFragment.this.openVideo(videoUrl, isLocalGbVideo);
		}
	}

	//**************** Observable Scrolling Listener event ********

	@Override
	public void onScroll(int oldScrollY, int scrollY) {
		// Skipped once the fragment is detached; otherwise scroll positions go to
		// VideoDetailActivity, so the host must be that activity.
		if (getActivity() != null) {
			((VideoDetailActivity) getActivity()).onScroll(oldScrollY, scrollY);
		}
	}

	@Override
	public void onDeepLinkingFailed(String absoluteURL) {
		// Called when the link manager cannot handle a link internally; the absolute URL is opened
		// in an external view.
		IntentUtils.doActionView(getActivity(), absoluteURL);
	
	}

	/**
	 * Set only by the argument constructor and not read anywhere in this class.
	 */
	public RelativeLayout mCustomViewContainer;

}
