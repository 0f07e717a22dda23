/*
 * Shows one podcast episode: a header one screen tall with cover, title, date, optional equalizer
 * and player, followed by a WebView holding the episode's HTML. onCreate reads the arguments and
 * builds the HTML from a raw template filled with this section's settings. onCreateView styles and
 * wires the header views, and onStart attaches the web clients and loads the HTML. Once the page
 * finishes, each item photo is requested and faded into the page as it arrives. Scroll changes are
 * passed to the hosting SoundPodcastNewDetailActivity along with the player's on-screen bottom, so
 * the fragment must be hosted by that activity.
 */
package com.obvizo.v2.fragments.sound;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SoundPodcastNewDetailActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBItemPhoto;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.ObservableScrollView;
import com.obvizo.v2.views.ObservableWebView;
import com.obvizo.v2.views.SoundPodcastNewPlayer;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class SoundPodcastNewDetailFragment extends Fragment implements GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback{
	static final String TAG = SoundPodcastNewDetailFragment.class.getSimpleName();
	
	/**
	 * Created in onCreateView and only loaded in onStart, so loading depends on the view existing
	 * first.
	 */
	private WebView mWebView;
	private ObservableScrollView mScrollView;
	private SoundPodcastNewPlayer mPlayer;

	// Args.
	private GBSound mSound;
	private String mSectionId;
	private int mTextFontSize;
	/**
	 * Side paddings in pixels, written into the [PADDING*] placeholders of the template by
	 * formatHtml.
	 */
	private int mPaddingLeft = 8;
	private int mPaddingRight = 8;
	private int mPaddingTop = 0;
	private int mPaddingBottom = 0;
	private static int FADE_IN_TIME = 100;
	private static int BORDER_WIDTH = 1;
	private boolean mIsRtl = false;

	/**
	 * Pixel height of the mini player; onScroll compares the player's visible bottom against it.
	 */
	private int mMiniplayerHeight = 0;

	/**
	 * Full page HTML built once in onCreate and loaded in onStart.
	 */
	private String htmlContent;
	private boolean mIsLast=false;
	/**
	 * Defaults make a fragment with no arguments behave as the first episode; they decide whether
	 * rewind and forward are enabled.
	 */
	private boolean mIsFirst=true;
	private EqualizatorLayout equalizatorLayout;
	private LinearLayout llMainContainerEqualizator;
	
	/**
	 * Last scroll offsets seen by onScroll; the activity can read them back through the getters
	 * below.
	 */
	private int scrollYCurrentNew = 0;
	private int scrollYCurrentOld = 1;
	public SoundPodcastNewDetailFragment() {
		recoverBundle(getArguments());
	}
	
	/**
	 * Packs every value into the arguments bundle under the keys recoverBundle reads, so they
	 * survive through getArguments().
	 */
	public SoundPodcastNewDetailFragment(String sectionId, GBSound sound, int textFontSize, boolean isFirst,  boolean isLast) {
		Bundle args = new Bundle();
		args.putString("section_id", sectionId);
		args.putParcelable("sound", sound);
		args.putInt("text_size", textFontSize);
		args.putBoolean("isFirst", isFirst);
		args.putBoolean("isLast", isLast);
		setArguments(args);
	}
	
	/**
	 * A null bundle leaves every field at its default.
	 */
	private void recoverBundle(Bundle bundle) {
		if(bundle != null) {
			mSectionId = bundle.getString("section_id");
			mSound = bundle.getParcelable("sound");
			mTextFontSize = bundle.getInt("text_size");
			mIsFirst = bundle.getBoolean("isFirst");
			mIsLast = bundle.getBoolean("isLast");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments are read again here because they are reliably attached by the time onCreate
		// runs.
		recoverBundle(getArguments());
		mMiniplayerHeight = getResources().getDimensionPixelSize(R.dimen.sound_miniplayer_height);

		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);

		// The HTML depends on mSectionId, mTextFontSize and mIsRtl, so it must be built after
		// those are set above.
		htmlContent = formatHtml();
		
		GBLog.bigString(TAG,new StringBuilder(htmlContent));

		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.sound_podcast_new_detail_classic_fragment, container, false);
		Resources res = GBApplication.getAppResources();
		
		RelativeLayout playerPage =  (RelativeLayout) v.findViewById(R.id.player_page);
		mScrollView =  (ObservableScrollView) v.findViewById(R.id.sound_scrollview);
		mScrollView.setBackgroundColor(UiUtils.addOpacity(Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));
		// Screen height minus the status bar height, so the player page fills exactly one visible
		// screen above the text.
		int playerPageHeight = res.getDisplayMetrics().heightPixels- res.getDimensionPixelSize(R.dimen.statusbar_height);
		playerPage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playerPageHeight));

		// Image.
		ImageView thumb = (ImageView) v.findViewById(R.id.sound_thumb);
		// The section's default thumbnail bitmap is passed in for use when the episode thumbnail
		// is not available.
		DataManager.instance().loadItemImage(mSound.getOriginalThumbnail(), thumb,
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)));
		// With cover borders on, the image background gets the player tint at 25% opacity.
		if (Settings.getGbsettingsSectionDetailCoverbordersenabled(mSectionId)) {
			thumb.setBackgroundColor(UiUtils.addOpacity(
					Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId),
					0.25f));
		}

		// Texts.
		TextView title = (TextView) v.findViewById(R.id.sound_title);
		title.setTextColor(Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
		title.setTextSize(Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId));
		title.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));
		title.setText(mSound.getTitle());

		TextView date = (TextView) v.findViewById(R.id.sound_date);
		date.setTextColor(Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
		date.setTextSize(Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId));
		date.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		date.setText(mSound.getFormattedDate(CommonConstants.DATE_OUTPUT_FORMATTER_GB_DATETXT4, mSound.getDate()));

		llMainContainerEqualizator = (LinearLayout) v.findViewById(R.id.llMainContainerEqualizator);
		//setup equalizator
		equalizatorLayout = new EqualizatorLayout(getActivity());
		// The equalizer is always built and handed to the player, but it is only shown when the
		// section enables it.
		int colorEqualiztor = Settings.getGbsettingsSectionDetailEqualizerColor(mSectionId);
		float opacityEqualiztor = Settings.getGbsettingsSectionDetailEqualizerOpacity(mSectionId);
		equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(colorEqualiztor, opacityEqualiztor));
		boolean enableEqualiztor = Settings.getGbsettingsSectionDetailEqualizerEnabled(mSectionId);
		if (enableEqualiztor) {
			llMainContainerEqualizator.addView(equalizatorLayout);
		}

		// Player.
		mPlayer = (SoundPodcastNewPlayer) v.findViewById(R.id.sound_player);
		mPlayer.initUI(getActivity(),Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId), equalizatorLayout);
		// The cast requires the host activity to be a SoundPodcastNewDetailActivity.
		mPlayer.setListener((SoundPodcastNewDetailActivity) getActivity());
		mPlayer.songChanged(mSound, false);

		// Webview.
		mWebView = (WebView) v.findViewById(R.id.sound_webview);

		mScrollView.setOnScrollChangedCallback(this);
		// Rewind is off for the first episode and forward is off for the last, as passed in the
		// arguments.
		mPlayer.setRewindEnabled(!mIsFirst);
		mPlayer.setForwardEnabled(!mIsLast);
		
		
		return v;
	}

	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		// Screen width in pixels, captured once and used as the requested width for every item
		// photo.
		final Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());

		// Webview stuff.
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			// Per client flag, so photo requests are sent only on the first onPageFinished even if
			// the page reports finishing again.
			private boolean imagesRequested = false;
			@Override
			public void onPageFinished(WebView view, String url) {
				List<GBItemPhoto> photos = mSound.getImages();
				if (photos != null && !imagesRequested) {
					for (GBItemPhoto p : photos) {
						htmlContent = htmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
						// Each photo arrives later through imageRetrieved, which pushes it into
						// the loaded page.
						DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), SoundPodcastNewDetailFragment.this, screenSizePixels.x, 10);
					}
					imagesRequested = true;
				}
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is handled here. Internal links go through GBLinksManager, and
				// anything it does not handle opens in an external view intent. Errors are only
				// logged.
				if (url != null && url.length() > 0) {
					try {
						if (!GBLinksManager.instance().launchInternalLinkChecking(getActivity(), SoundPodcastNewDetailFragment.this, url, mSectionId, false))
							IntentUtils.doActionView(getActivity(), url);
					} catch (Exception e) {
						GBLog.w(TAG, e.getMessage());
					}
				}
				// Returning true for all URLs, empty ones included, keeps the WebView itself from
				// ever navigating away from the episode HTML.
				return true;
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// HTML is loaded from memory with no base URL, so relative resources cannot resolve;
		// images come in later by absolute file path.
		mWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
		// A transparent page background lets the scroll view's section background colour show
		// through.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11, hence the version check and the NewApi suppression
		// on onStart.
		if (Utils.hasHoneycomb_API11())
			mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		super.onStart();
	}

	private String formatHtml() {
		int marginTop = 0;
		int marginBottom = 0;
		int marginLeft = 0;
		int marginRight = 0;

        // Starts as a wrapper div around a [CONTENT] marker and is then passed through the sound's
        // replaceTagsInString.
        String contentHtml = "<div class=\""+"content"+"\">"+"[CONTENT]"+"</div>";

		// Tags and Links.
        contentHtml = mSound.replaceTagsInString(contentHtml);

        // Resize videos and images.
        contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto "); // keep the ratio when resizing image
        // These inserted attributes affect every img and iframe tag in the content, written with a
        // lowercase name and followed by a space.
        contentHtml = contentHtml.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
        
		// Main html.
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.new_sound_html);

		// Custom CSS.
		String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		// String.replace changes every closing style tag, so the custom CSS follows each template
		// style block and comes later in the cascade.
		if (customCss != null) {
			mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");
		}
		
		// Viewport.
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"));
		
		// Margins.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
		// Pattern.quote is needed because replaceAll takes a regex and the square brackets in the
		// placeholders would otherwise form a character class.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

		// Paddings.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");
		
		// Title font.
		String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		// RTL sections force right alignment for the title, subtitle and text, whatever their
		// configured alignment.
		String titleAlign = 
				mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);
		String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
		String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

		// Subtitle font.
		String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
		int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		String subtitleAlign =  mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);
		String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
		String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));

		// Text font.
		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		String textAlign =  mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		// Body text uses the font size passed in the arguments rather than a section setting, and
		// [FONTSIZE] below gets the same value in px.
		String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		// Css fonts.
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format("%s\n%s\n%s\n", titleFontFaceCss, subtitleFontFaceCss, textFontFaceCss));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), titleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"), textCssFont);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"), mTextFontSize + "px");

		// Link color.
		int linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);	
		mainHtml =  mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

		// Background color + opacity.
		int backgroundColor = 0;
		float backgroundOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(UiUtils.addOpacity(backgroundColor, backgroundOpacity)));
		
		// Border color.
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

		// Border style.
		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor));
		String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);

		// Content.
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);

		// Images.
		List<GBItemPhoto> photos = mSound.getImages();
		if (photos != null) {
			for (GBItemPhoto p : photos)
				mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
		}

		return mainHtml;
	}

	@Override
	public void imageRetrieved(String photoId, String absoluteUrl) {
		GBLog.i(TAG, "Image retrieved " + absoluteUrl);
		
		if(mWebView != null) {
			// Calling the Javascript fadeIn method.
			String jsCommand = String.format(Locale.getDefault(), "javascript:fadeIn('%s', '%s', %d, %d);", photoId, "file://" + absoluteUrl, FADE_IN_TIME, -1);
			GBLog.d(TAG, "Load image in Webview : " + jsCommand);
			mWebView.loadUrl(jsCommand);
		}
	}

	@Override
	public void onScroll(int oldY, int newY) {
		int podcastPlayerBottom = mPlayer.getBottom() - newY;
		int oldPodcastPlayerBottom = mPlayer.getBottom() - oldY;

		((SoundPodcastNewDetailActivity) getActivity()).onScroll(oldY, newY, podcastPlayerBottom);
		
        // The full player is refreshed only when its bottom crosses from below the mini player
        // height to above it. With a height of 60, the move from 40 to 80 triggers it, while 80 to
        // 40 does not.
        if (oldPodcastPlayerBottom < mMiniplayerHeight && podcastPlayerBottom > mMiniplayerHeight) {
                mPlayer.refreshUIWithoutPostingRunnable();
        }
		
        scrollYCurrentOld  = oldY;
        scrollYCurrentNew = newY;  
	}
	
	public int getScrollYCurrentNew() {
		// Despite being a getter, this also scrolls the view back to the last recorded offset when
		// the view exists.
		if (mScrollView != null) { // restore the last scrollY
			mScrollView.scrollTo(0, scrollYCurrentNew);
		} 		
		return scrollYCurrentNew;
	}
	public int getScrollYCurrentOld() {
		return scrollYCurrentOld;
	}

	/**
	 * Falls back to 3000 while the player is missing or its bottom is still 0.
	 */
	public int getPodcastPlayerBottom() {
		if (mPlayer != null && mPlayer.getBottom() != 0)
			return mPlayer.getBottom();
		return 3000; // return an important value if Player bottom is not measured yet
	}

	@Override
	public void onDeepLinkingFailed(String url) {
		IntentUtils.doActionView(getActivity(), url);
	}

	/** The show notes' text size, now and when the page is created again. */
	public void updateFontSize(int size) {
		mTextFontSize = size;
		getArguments().putInt("text_size", size);
		htmlContent = formatHtml();
		if (mWebView != null)
			mWebView.loadUrl("javascript:setFontSize(" + size + ");");
	}

	/**
	 * Must be called only after onCreateView has set mPlayer.
	 */
	public void refreshPlayerUI() {
		mPlayer.refreshUI();
	}
}
