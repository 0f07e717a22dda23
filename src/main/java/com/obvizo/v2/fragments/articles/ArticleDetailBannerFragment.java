/*
 * Shows one article in a WebView under a collapsing header image. The page is built once in
 * onCreate and loaded in onStart. formatHtml fills a raw HTML skeleton with section settings and
 * the article body, and along the way picks the header image; onCreateView then loads that image,
 * and the choice also sets the page's top margin and the scroll behaviour. After the page loads,
 * article photos are requested and injected through a page script as each arrives, and iframes are
 * covered with transparent links so taps reach shouldOverrideUrlLoading. Scrolling shrinks the
 * header and passes adjusted offsets to the host activity so it can resize its navbar.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * Receives failed deep links, retrieved images and WebView scroll events; the host must be an
 * ArticleDetailActivity because recoverBundle and onScroll cast getActivity() to it.
 */
public class ArticleDetailBannerFragment extends Fragment implements 
					GBLinksManager.DeepLinkListener, IDataManager.ImageListener, ObservableWebView.OnScrollChangedCallback {
	
	static final String TAG = ArticleDetailBannerFragment.class.getSimpleName();

    // Fade-in duration passed to the page's fadeIn() script
	private static int FADE_IN_TIME 	= 100;
	private static int BORDER_WIDTH 	= 1; // 1px

    /**
     * Captures the value of one query parameter, up to the next ? or &, and treats it as the video
     * id.
     */
    private static final String YOUTUBE_PATTERN = "goodbarberyoutube=([^?&]+)";

    /**
     * Request code for the standalone player; onActivityResult reacts only to this code.
     */
    private static final int REQ_START_STANDALONE_PLAYER = 101;

    /** Used when the YouTube service is missing */
    private static final int RECOVERY_DIALOG_REQUEST = REQ_START_STANDALONE_PLAYER + 1;

	
    /**
     * Text size in px; 0 means onPageFinished has no size to push into the page.
     */
    private int mTextFontSize 	= 0;

    protected String mSectionId;
    protected GBArticle mArticle;
    protected String mHtmlTemplate;
    private String mHtmlContent;

    
    /**
     * Header height in px; the placeholder 1 is replaced in onCreate and then drives the layout
     * height, the page's top margin and the scroll maths.
     */
    private float imageContainerInitialHeight = 1;
    private RelativeLayout mImageHeaderContainer; 
    private ImageView imageHeader;
    /**
     * Set by getFirstImageAndReplaceInHTML while formatHtml runs, so onCreateView sees it only
     * because onCreate runs first.
     */
    private String mHeaderImageUrl;
    /**
     * Starts true and is cleared when no header image is found; formatHtml reads it for the top
     * margin and onScroll for the header handling.
     */
    private boolean hasHeaderImage = true;
    private int navbarHeight;
    /**
     * Guards against onPageFinished firing more than once per load; onStop resets it so the next
     * onStart load requests photos again.
     */
    private boolean imagesRequested;
    
    /**
     * Paddings are CSS px written into the page; formatHtml adds the extra bottom padding to
     * mPaddingBottom.
     */
    private int mPaddingLeft   = 8;
    private int mPaddingRight  = 8;
    private int mPaddingTop    = 8;
    private int mPaddingBottom = 0;
    private int mAditionnalPaddingBottom = 0;
    private float screenDensity;

    
    private boolean mIsRtl = false;
    
    
    /**
     * Bound to the Looper of the thread that constructs the fragment; used for the delayed iframe
     * pass after each image arrives.
     */
    private Handler mHandler = new Handler();
    
	private ObservableWebView mWebView;

    /**
     * Page URL to open with a view intent if the YouTube player fails; also stored in the
     * arguments so it survives recreation.
     */
    private String urlYoutubeVideoToRecover ;
	
	/**
	 * Constructor the framework uses on recreation; getArguments() is not set yet at this point,
	 * so the state is read again in onCreate.
	 */
	public ArticleDetailBannerFragment() {
		recoverBundle(getArguments());
	}
	
	/**
	 * Puts every input in the arguments Bundle so the framework can rebuild the fragment through
	 * the no-argument constructor; a null template falls back to the section's template setting.
	 */
	public ArticleDetailBannerFragment(String section_id, GBArticle article,
			int textFontSize, int paddingBottom, String htmlTemplate) {

		Bundle bundle = new Bundle();
		bundle.putString("section_id", section_id);
		bundle.putParcelable("article", article);
		bundle.putInt("text_size", textFontSize);
		bundle.putInt("padding_bottom", paddingBottom);
		bundle.putString("htmlTemplate", (htmlTemplate == null) ? Settings.getGbsettingsSectionDetailHtmltemplate(section_id) : htmlTemplate);
	
		this.setArguments(bundle);
	
	}
	

	/**
	 * The text size comes from shared preferences rather than the Bundle; -1 there means no saved
	 * size, and the host activity's current size is used instead.
	 */
	private void recoverBundle(Bundle bundle) {
		 if (bundle != null) {
			mSectionId 	= bundle.getString("section_id");
			mArticle 	= bundle.getParcelable("article");
			mAditionnalPaddingBottom = bundle.getInt("padding_bottom");
			urlYoutubeVideoToRecover = bundle.getString("youtubeUrlRecover");
			mTextFontSize = getActivity().getSharedPreferences("GB_TEXT_FONT_SIZE", Context.MODE_PRIVATE).getInt("textSize", -1);
			mHtmlTemplate = bundle.getString("htmlTemplate");
			if (mTextFontSize == -1) {
				mTextFontSize = ((ArticleDetailActivity) getActivity()).getmArticleTextSize();
			}

		}
	}
	 
	/**
	 * Calls the page's setFontSize script once the view exists, so the size changes without
	 * rebuilding the HTML.
	 */
	public void updateFontSize(int size) {
		mTextFontSize = size;
		if (mWebView != null) {
			mWebView.loadUrl("javascript:setFontSize("+ size+ ");");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before formatHtml, which needs the section id, the article and the template.
		recoverBundle(getArguments());

		// When true, formatHtml forces right alignment for title, subtitle and text.
		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
	    navbarHeight= getResources().getDimensionPixelSize(R.dimen.navbar_height);

	    screenDensity = getResources().getDisplayMetrics().density;
	    // Avoids dividing by zero in formatHtml's top-margin calculation.
	    screenDensity = screenDensity == 0 ? 1 : screenDensity ;
	    
	    imageContainerInitialHeight = getResources().getDimension(R.dimen.article_content_detail_banner_image_header_height); 

		// Building the page here, before onCreateView, sets mHeaderImageUrl and hasHeaderImage,
		// which the view setup depends on.
		mHtmlContent = formatHtml();
		GBLog.bigString(TAG, new StringBuilder( mHtmlContent ));
	    
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GBLog.i(TAG, "onCreateView: " );

		View v = inflater.inflate(R.layout.article_content_detail_banner_fragment, container, false);
		mWebView = (ObservableWebView) v.findViewById(R.id.article_webview);
		mWebView.setOnScrollChangedCallback(this);  
	    
		// Consuming long clicks keeps the WebView's save-image menu from appearing.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
              // Disable longClickListener to avoid Saving Image Dialog
              return true;
            }
        });
		mWebView.setLongClickable(false);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        
        imageHeader = (ImageView) v.findViewById(R.id.image_header);
        imageHeader.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        mImageHeaderContainer = (RelativeLayout) v.findViewById(R.id.image_header_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageHeaderContainer.getLayoutParams();
        // Starts the header at its full height; onScroll shrinks it from this value.
        params.height = (int) (imageContainerInitialHeight);
        mImageHeaderContainer.setLayoutParams(params);
                
        // Without a URL the header container is hidden; with one, a section setting can still hide
        // the gradient overlay.
        if (mHeaderImageUrl != null  && mHeaderImageUrl.length() != 0) {
        	DataManager.instance().loadItemImage(mHeaderImageUrl, imageHeader , null);
		} else {
			hasHeaderImage = false;
		}

        if (!hasHeaderImage) {
            mImageHeaderContainer.setVisibility(View.GONE);
        } else if (Settings.getGbsettingsSectionDetailHidegradient(mSectionId)) {
        	v.findViewById(R.id.image_gradient).setVisibility(View.GONE);
        }
        
		return v;
	}

	/**
	 * Sets up the clients, JavaScript and the bridge, then loads mHtmlContent; this runs on every
	 * start, so the page is reloaded whenever the fragment becomes visible again.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onStart() {

		// Screen width in px, captured once and passed as the requested photo width.
		Point screenSizePixels = UiUtils.getScreenDimensions(GBApplication.getAppContext());

		mWebView.setWebChromeClient(new CustomWebChromeClient());

		mWebView.setWebViewClient(new CustomWebViewClient() {

			// Applies the saved font size, overlays the iframes, then requests each photo that has
			// a valid URL, once per load. Each photo URL is also stripped from mHtmlContent, so a
			// later reload in onStart starts without it.
			@Override
            public void onPageFinished(WebView view, String url) {
				//onPageFinished() can be called several times for the same webview so we request for image only once 
				List<GBItemPhoto> photos = mArticle.getImages();
				//We modify the textSize
				if (mTextFontSize != 0) {
					updateFontSize(mTextFontSize);
				}
				//We handle the iframes with "La Bonnette"
				handleIframes(mWebView);
				
				if (photos != null && !imagesRequested ) {
					for (GBItemPhoto p : photos) {
						if (Utils.isStringValid(p.getUrl())) {
							 mHtmlContent = mHtmlContent.replaceAll(Pattern.quote(p.getUrl()), "");
							 // Results arrive through imageRetrieved on this fragment.
							 DataManager.instance().getItemPhoto(p.getId(), p.getUrl(), ArticleDetailBannerFragment.this, screenSizePixels.x, 10);
						}
					}
					imagesRequested = true;
				}
				super.onPageFinished(view, url);
			};

			
			@Override
			public void onLoadResource(WebView webview, String url) {
				super.onLoadResource(webview, url);
				GBLog.d(TAG, " loading resource : "+ url);
			}

			// Always returns true, so the WebView never navigates by itself. GBLinksManager
			// handles internal links first; otherwise a YouTube URL opens the player and any other
			// URL goes to a view intent. Any exception is only logged.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.length() > 0) {
					try { 
						if (!GBLinksManager.instance().launchInternalLinkChecking(
								getActivity(), ArticleDetailBannerFragment.this, url, mSectionId, false)) {  	
							// Handle youtube video
							String youtubeId = getYoutubeVideoId(url);
							if (youtubeId != null ) {
								startYoutubeStandAlonePlayer(youtubeId, url);
							} else {
								IntentUtils.doActionView(getActivity(), url);
							}
						}
					} catch (Exception e) {
						GBLog.w(TAG, e.getMessage() );
					}
				}
				return true;
			}

		});

		mWebView.getSettings().setLoadWithOverviewMode(true);
		// Needed for the setFontSize, fadeIn and iframe scripts run through loadUrl.
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		// Below API 17 every public method of a bridge is reachable from page scripts, so the bridge is only exposed from 17 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(new HTML5VideoInterface(getActivity()), "VideoHTML5");

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setBackgroundColor(Color.TRANSPARENT);

		loadWV();
		
		if (Utils.hasHoneycomb_API11()) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
		
		
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Lets the next load started in onStart request the photos again.
		imagesRequested = false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onPause() {
		super.onPause();
		
		// WebView.onPause and onResume exist from API 11; they pause and resume the page's extra
		// processing while the fragment is not in front.
		if (Utils.hasHoneycomb_API11()) {
			mWebView.onPause();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onResume() {
		super.onResume();
		
		if (Utils.hasHoneycomb_API11()) {
			mWebView.onResume(); 
		}
	}
	
	private void loadWV() {
		// With a null base URL, relative links inside the content have no base to resolve against.
		mWebView.loadDataWithBaseURL(null, mHtmlContent , "text/html", "UTF-8", null);
	}

	
    /*****************************************************************************************/
    /*********************************** HTML Code generation ********************************/
    /*****************************************************************************************/
	protected String formatHtml()  {
		// Builds the page in order. First the article content, with its header image removed, goes
		// into the section template. Then the raw skeleton gets margins, paddings, fonts and
		// colours, and finally that content. Last, every photo URL is removed, so photos appear
		// only through imageRetrieved. Placeholders go through Pattern.quote because their
		// brackets are regex syntax.
		GBLog.i(TAG, "formatHtml ");

		int marginBottom = Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
		int marginLeft   = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
		int marginRight  = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
		int marginTop 	 = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);

		// Converts the extra bottom padding from px to dp and adds it to the current bottom
		// padding.
		mPaddingBottom = (int) ( mPaddingBottom + UiUtils.convertPixelsToDp(mAditionnalPaddingBottom, getActivity()));
		
		String content = mArticle.getContent();
		// Must run before the infos block and the top margin below, because it sets hasHeaderImage
		// and mHeaderImageUrl.
		content = getFirstImageAndReplaceInHTML(content);
		
		String contentHtml = mHtmlTemplate;
		contentHtml = contentHtml.replace("[CONTENT]", content);
		contentHtml = mArticle.replaceTagsInString(contentHtml);
		// Applies to every img and iframe tag in the combined template, including ones added by
		// replaceTagsInString.
		contentHtml = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		contentHtml = contentHtml.replaceAll("<iframe ","<iframe max-width=\"100%\" height=auto ");
		
		// Without a header image, the infos block is put above the content
		if (this instanceof ArticleDetailBannerInfosFragment && !hasHeaderImage) {
			// Only the infos subclass gets here. Literal backslash-n sequences in the setting
			// become line breaks, and the title placeholder is wrapped in h1 before the article's
			// tags are filled in.
			String infosContentType = Settings.getGbsettingsSectionsDetailInfoscontenttype(mSectionId);
			infosContentType = infosContentType.replace("\\n", "<br />");
			infosContentType = "<br />"+ "<div class=\"date\">" + infosContentType + "</div>";
			infosContentType = infosContentType.replace("[TITLE]", "<h1>[TITLE]</h1>");
			infosContentType = mArticle.replaceTagsInString(infosContentType);
			contentHtml = infosContentType + contentHtml;
		}

		// Raw skeleton with the bracketed placeholders filled in below.
		String mainHtml = DataManager.instance().getStringFromResources(R.raw.article_html);
		// CSS CSTM
		String customCss = Settings.getGbsettingsSectionDetailCustomcss(mSectionId);
		if (customCss != null) {
			// Adds the custom CSS as an extra style block after each closing style tag, so it
			// comes after the built-in rules.
			mainHtml = mainHtml.replace("</style>", "</style><style type=\"text/css\">"+ customCss +"</style>");
		}
		
		mainHtml = mainHtml.replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1","device-width"));

		// MAGIN
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight + "px");

		// Top margin is a sum of the banner image header height (or navbar height) and top margin from admin

		
		marginTop = (int) ((hasHeaderImage ? imageContainerInitialHeight / screenDensity : navbarHeight / screenDensity)+ marginTop);
		
		// Worked example for the value above: a 600 px header on a density-2 screen with an admin
		// margin of 10 gives 600 / 2 + 10 = 310 px. Without a header, the navbar height takes the
		// place of 600.
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom + "px");

		// PADDING
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGLEFT]"),   mPaddingLeft   + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGRIGHT]"),  mPaddingRight  + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGTOP]"), 	 mPaddingTop    + "px");
		mainHtml = mainHtml.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");
  		
		
		// TITLE FONT PROPERTIES
		String titleFontName = Settings.getGbsettingsSectionDetailTitlefontFonttype(mSectionId);
		int titleFontSize = Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId);
		int titleFontColor = Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId);
		String titleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTitlefontAlign(mSectionId);

		String titleCssFont = Utils.fontCss(titleFontName, titleFontSize, titleFontColor, titleAlign);
		String titleFontFaceCss = Utils.fontFaceCss(titleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId)));

		// SUBTITLE FONT PROPERTIES
		String subtitleFontName = Settings.getGbsettingsSectionDetailSubtitlefontFonttype(mSectionId);
		int subtitleFontSize = Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId);
		int subtitleFontColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		String subtitleAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailSubtitlefontAlign(mSectionId);

		String subtitleCssFont = Utils.fontCss(subtitleFontName, subtitleFontSize, subtitleFontColor, subtitleAlign);
		String subtitleFontFaceCss = Utils.fontFaceCss(subtitleFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId)));
		
        // TEXT FONT PROPERTIES			
		String textFontName = Settings.getGbsettingsSectionDetailTextfontFonttype(mSectionId);
		int textFontColor = Settings.getGbsettingsSectionDetailTextfontColor(mSectionId);
		String textAlign = mIsRtl ? "right" : Settings.getGbsettingsSectionDetailTextfontAlign(mSectionId);
		// The text font uses the user's chosen size rather than a section setting.
		String textCssFont = Utils.fontCss(textFontName, mTextFontSize, textFontColor, textAlign);
		String textFontFaceCss = Utils.fontFaceCss(textFontName, DataManager.instance().getItemsAbsoluteUrl(Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId)));

		// FONT
		mainHtml = mainHtml.replace("[FONT-FACE]", String.format(
                        "%s\n%s\n%s\n",
                        titleFontFaceCss,
                        subtitleFontFaceCss,
                        textFontFaceCss
        ));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TITLEFONT]"), 	titleCssFont );
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SUBTITLEFONT]"), subtitleCssFont );
		mainHtml = mainHtml.replaceAll(Pattern.quote("[TEXTFONT]"),       textCssFont );
		
		// USING 'TEXT SIZE' FROM SPINNER MENU
		mainHtml = mainHtml.replaceAll(Pattern.quote("[FONTSIZE]"),       	mTextFontSize + "px" );

		// link color
		int linkColor = Settings.getGbsettingsSectionDetailLinkcolor(mSectionId);
		// A link colour of 0 counts as unset and falls back to the subtitle colour.
		if (linkColor  == 0) {
			linkColor = Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId);
		} 	
		mainHtml = mainHtml.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor) );

		// bacgkground color		
		int backgroundColor = Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId);
		float backgroundOpacity = Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId);

		// Merges the opacity setting into the colour before it is written out as CSS.
		backgroundColor = UiUtils.addOpacity(backgroundColor, backgroundOpacity );
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor) );
						
		// border color		
		int borderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor) );
		//border width
		mainHtml = mainHtml.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");
		
		
		// separator color			
		int separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORCOLOR]"), UiUtils.colorForCss(separatorColor) );
		
		//  separator style			
		String separatorStyle = UiUtils.borderTypeForCss(Settings.getGbsettingsSectionsSeparatortype(mSectionId));
		mainHtml = mainHtml.replaceAll(Pattern.quote("[SEPARATORSTYLE]"), separatorStyle);
				
		// The content is inserted last, so bracketed placeholders that appear inside the article
		// text are not replaced by the steps above.
		mainHtml = mainHtml.replace("[CONTENT]", contentHtml);
		List<GBItemPhoto> photos = mArticle.getImages();
		
		//remove all images in Html
		if (photos != null) {
			// Removes every valid photo URL wherever it appears in the finished page.
			for (GBItemPhoto p : photos) {
				if (Utils.isStringValid(p.getUrl())) {
					mainHtml = mainHtml.replaceAll(Pattern.quote(p.getUrl()), "");
				}
			}
		}
		return mainHtml;

	}

	
	/**
	 * Finds the header image url and removes or hides that image in the content
	 */
	private String getFirstImageAndReplaceInHTML(String content) {
		
		// Find the if featured or images or page without images
		String isFeatured = mArticle.getIsfeatured();
		// Picks the header image in one of three ways: the article's featured image id, the first
		// article image when the section setting asks for it, or the first img src found in the
		// content. The first two delete the tag from the content; the third keeps the tag but
		// hides it. If none applies, hasHeaderImage becomes false.
		if (Utils.isStringValid(isFeatured)) {
			List<GBItemPhoto> images = mArticle.getImages();
			int nbImages = images.size();
			//we are looking for the featured image
			for (int i = 0; i < nbImages && mHeaderImageUrl == null; i++) {
				if (isFeatured.contentEquals(images.get(i).getId())) {
					mHeaderImageUrl = images.get(i).getUrl();
				}
			}
			//if we find the image, we delete it from the html content
			if (Utils.isStringValid(mHeaderImageUrl)) {
				content = removeImageInHTMLWithID(content, isFeatured);
			} else {
				hasHeaderImage = false;
			}
		} else if (Settings.getGbsettingsSectionsUsefirstarrayasbanner(mSectionId)
				&& mArticle.getImages().size() > 0
				&& Utils.isStringValid(mArticle.getImages().get(0).getUrl())) {
				mHeaderImageUrl = mArticle.getImages().get(0).getUrl();
				content = removeImageInHTMLWithID(content, mArticle.getImages().get(0).getId());
		} else if (content.contains("<img")) {
			Pattern p = Pattern.compile("<img[^>]*src=\"([^\"]+)\"[^>]*>");
			Matcher m = p.matcher(content);

			if (m.find()) {
				mHeaderImageUrl = m.group(1);				
				// Example: an img tag with src a.jpg gains style display:none right after the
				// closing quote of a.jpg; every occurrence of the URL followed by a quote is
				// changed.
				content = content.replace(mHeaderImageUrl+"\"", mHeaderImageUrl+"\" style=\"display:none;\"");
				GBLog.d(TAG, "src found = "+ m.group(1));
			} else {
				GBLog.d(TAG, "src not found");
				hasHeaderImage = false;
			}
		} else {
			hasHeaderImage = false;
		}
		return content;
	}
	
	/**
	 * @param content
	 * @param imageId
	 * @return the content without the image
	 * Remove the image entirely from the content
	 */
	private String removeImageInHTMLWithID(String content, String imageID) {
		// Matches any img tag whose id attribute equals imageID, whatever other attributes
		// surround it.
		Pattern p = Pattern.compile("<img[^>]*id=\""+ imageID + "\"[^>]*>");
		Matcher m = p.matcher(content);

		// The matcher keeps scanning the original text while each found tag is removed from the
		// returned copy.
		while(m.find()) {
			//the image is completely removed
			content = content.replace(m.group(), "");
			GBLog.d(TAG, "id found = "+ imageID);
		}
		return content;
	}
	
	/**
	 * First hides every overlay left by an earlier pass. Then, over each iframe, it places a
	 * transparent, absolutely positioned div inside a link to the iframe's src, sized and placed
	 * from the iframe's offsets. Taps on an iframe therefore become link clicks handled by
	 * shouldOverrideUrlLoading. Sizes are read when the script runs, which is why it is run again
	 * after images load.
	 */
	private void handleIframes(WebView webV) {
		// IFRAMES------------------------------------------------------------------------------------
        String javascript = "javascript:" +
        				"var listLaBonnette = document.getElementsByClassName('labonnette');" +
        				"for (var i = 0, l = listLaBonnette.length; i < l; i++) {" + 
        				"   var labonnette = listLaBonnette[i];"  + 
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
                        
                        ////////////////////////////////////////////////////////////
                        // Comment this line in order to display black rectangles //
                        ////////////////////////////////////////////////////////////
                        "   d.style.opacity = '0';" +
                        ////////////////////////////////////////////////////////////
                        
                        "   d.style.filter = 'alpha(opacity=0)';" +
                        
                        ////////////////////////////////////////////////////////////
                        // Otherwise to change the color                          //
                        ////////////////////////////////////////////////////////////
                        "   d.style.background = 'black';" +
                        "   a.appendChild(d);" +
                        "   iframe.offsetParent.appendChild(a);" +
                        "}";
        webV.loadUrl(javascript);
	}
	

    /*****************************************************************************************/
    /*********************************** Image Retrieve  ********************************/
    /*****************************************************************************************/

	@Override
    public void imageRetrieved(String imageId, String absoluteUrl) {
        // Called for each photo requested in onPageFinished; it passes the photo id, the local
        // file URL, FADE_IN_TIME and -1 to the page's fadeIn script.
        GBLog.i(TAG, "Image retrieved " + absoluteUrl);
        if (mWebView != null ) {
    		
            String jsCommand = String.format(
                    Locale.getDefault(),
                    "javascript:fadeIn('%s', '%s', %d, %d);",
                    imageId,
                    "file://" + absoluteUrl,
                    FADE_IN_TIME,
                    -1);
            GBLog.d(TAG, "Load image in Webview : " + jsCommand);
            mWebView.loadUrl(jsCommand);
        }
        //reload of the frameTag to add them if they weren't already there
      	mHandler.postDelayed(new Runnable() { 
        	 public void run() { 
        		 // Runs one second after each image; loaded images can shift the iframes, so the
        		 // overlays are rebuilt at their new positions.
        		 handleIframes(mWebView);
        	 } 
        }, 1000); 
		
    }
   
    /*****************************************************************************************/
    /**************************************YouTube fullscreen *****************************************/
    /* ****************************************************************************************/
	/**
	 * @param id 		YoutubeId
	 * @param url 		youtube url, use for fallback (if there isn't youtube installed)
	 */
	private void startYoutubeStandAlonePlayer(String id, String url) {
		// The player key comes from string resources. The fallback URL is saved in the field and
		// in the arguments before launch, so onActivityResult can still open it after recreation.
		// The player starts from the activity with REQ_START_STANDALONE_PLAYER; if nothing can
		// handle the intent, the service-missing dialog is shown instead.
		if (id != null && id.length() != 0) {
            Intent intent = YouTubeStandalonePlayer.createVideoIntent(getActivity(), getActivity().getString(R.string.maps_api_key), id);
    	    if (intent != null) {
    	    	urlYoutubeVideoToRecover = url;
    	    	getArguments().putString("youtubeUrlRecover", urlYoutubeVideoToRecover);
                if (canResolveIntent(intent)) {
					Utils.stopMediaPlayer();
                    getActivity().startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
                } else {
                    // Could not resolve the intent - must need to install or update the YouTube API service.
                    YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(getActivity(), RECOVERY_DIALOG_REQUEST).show();
                }
            }    
		}  	
	}
	
	private boolean canResolveIntent(Intent intent) {
        // True only when at least one activity matches the intent.
        List<ResolveInfo> resolveInfo = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
	
	
	/**
	 * @return youtube Id or null if it is not a youtube url
	 */
	private String getYoutubeVideoId(String url) {
		
		// Example: a URL where the pattern's parameter is abc123, followed by &t=5, yields abc123;
		// a URL without the parameter returns null.
		Pattern p = Pattern.compile(YOUTUBE_PATTERN);
		Matcher m = p.matcher(url);
		
		String youtubeId = null;
		if (m.find()) {
			youtubeId = m.group(1);
		}
		return youtubeId;
	}
    
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the player request code is handled. On any result other than RESULT_OK, a recovery
        // dialog is shown or a log entry written, and then the saved page URL is opened with a
        // view intent.
        if (requestCode == REQ_START_STANDALONE_PLAYER ) {
        	// Retrieve the error that can occur in the last attempt to initialize the player.
			if ( resultCode != Activity.RESULT_OK) {
				YouTubeInitializationResult errorReason = YouTubeStandalonePlayer.getReturnedInitializationResult(data);
				if (errorReason.isUserRecoverableError()) {
					errorReason.getErrorDialog(getActivity(), 0).show();
				} else {
					String errorMessage = String.format("Error initializing the YouTubePlayer (%1$s)", errorReason.toString());
					GBLog.w(TAG, errorMessage);
				}
				if (urlYoutubeVideoToRecover != null) {
					IntentUtils.doActionView(getActivity(), urlYoutubeVideoToRecover);
				} 
	        }
        }
        super.onActivityResult(requestCode, resultCode, data);
	}
	

    /************************************************************************************/
    /**************************************Scroll manager*****************************************/
    /* *********************************************************************************/
    //Change the size of the banner while we are scrolling down or up
	@Override
    public void onScroll(int oldy, int newy) {
		// Does nothing when detached. With a header, offsets are shifted so the navbar changes
		// only after the header has scrolled up to navbar height. Example: header 600, navbar 96
		// and newy 550 give 550 − 600 + 96 = 46, which goes to the activity, and the header
		// shrinks to 600 − 550 = 50 px. At newy 600 or more the header becomes invisible. Without
		// a header, the raw offsets are passed on.
		if (getActivity() != null) {
			int newYForNavbar;
			if (hasHeaderImage) { // if there is an image
				newYForNavbar = (int) (newy - imageContainerInitialHeight + navbarHeight);
			} else { // if not
				newYForNavbar = newy;
			}

			int oldYForNavbar;
			if (hasHeaderImage) { // if there is an image		
				oldYForNavbar =  (int) (oldy - imageContainerInitialHeight + navbarHeight) ;
			} else { // if not	 
				oldYForNavbar = oldy ;
			}
			// The size of the navbar should be impacted only if the newy parameter is superior than the imageheadercontainer initial height
			if (newYForNavbar > 0 ) {
            	((ArticleDetailActivity ) getActivity()).onScroll(oldYForNavbar, newYForNavbar);
			} else { // Else we keep the navbar size as is should be
				((ArticleDetailActivity ) getActivity()).onScroll(0.0F, 0.0F);
			}

			if (hasHeaderImage) {
				if (newy >= imageContainerInitialHeight) {
					mImageHeaderContainer.setVisibility(View.INVISIBLE);
		        } else {
		        	mImageHeaderContainer.setVisibility(View.VISIBLE);
		        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mImageHeaderContainer.getLayoutParams();
		            params.height = (int) (imageContainerInitialHeight - newy);
		            mImageHeaderContainer.setLayoutParams(params);
		        }
			}
			
        }

    }
    
	@Override
	public void onDeepLinkingFailed(String url) {
		// Opens the URL with a view intent when GBLinksManager reports that the deep link could
		// not be handled.
		IntentUtils.doActionView(getActivity(), url);
	}
}
