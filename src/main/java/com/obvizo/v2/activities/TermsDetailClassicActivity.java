/*
 * Shows the login terms from Settings on a screen that slides up from the bottom and slides back
 * down when it finishes. onCreate inflates the layout into the base activity's content container
 * and builds a navbar with a Cancel button. It pads the container with the global margins and then
 * picks one of two views. When the terms string is valid, formatHtml wraps it in a templated HTML
 * page shown in a WebView; otherwise the WebView is hidden and the raw terms go into a TextView.
 * onStart and onStop share a process-wide counter with other activities to start and stop stats
 * tracking.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AppEventsLogger;
import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.regex.Pattern;

public class TermsDetailClassicActivity extends GBNavbarActivity {

	private String htmlContent;
	private WebView mWebview;

	/**
	 * Border width in pixels, substituted for the [BORDER_WIDTH] placeholder in the HTML template.
	 */
	private static int BORDER_WIDTH = 1;

	/**
	 * Opens this screen from fromActivity with a bottom-to-top slide while the caller stays in
	 * place; the "sectionId" extra is always the string "none".
	 */
	public static void startActivity(Activity fromActivity) {
		Intent i = new Intent(fromActivity, TermsDetailClassicActivity.class);

		i.putExtra("sectionId", "none");

		fromActivity.startActivity(i);
		fromActivity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//////////////////
		//// CONTENT ////
		//////////////////
		getLayoutInflater().inflate(R.layout.settings_detail_classic_activity, mContent, true);
		
		//////////////////
		//// NAVBAR ////
		//////////////////
		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(mSectionId, -1);
				
		//// CANCEL BUTTON
		String buttonTitle = Languages.getCancel();
		String buttonTextureUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
		int color = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float alpha = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
		// Folds the configured opacity into the button color, so the button background is drawn at
		// that alpha.
		color = UiUtils.addOpacity(color, alpha);
		
		CommonNavbarButton buttonCancel = new CommonNavbarButton(this);
		buttonCancel.initUI(TermsDetailClassicActivity.this, buttonTitle, Settings.getGbsettingsNavbarButtoniconcolor(),
				DataManager.instance().getSettingsBitmap(buttonTextureUrl), color, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
		
		// Cancel goes through the overridden finish below, so closing always plays the slide-down
		// animation.
		navbar.addLeftButton(buttonCancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TermsDetailClassicActivity.this.finish();
			}
		});
		
		//////////////////////////////
		//// MAIN BACKGROUND /////
		//////////////////////////////
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(null, Settings.getGbsettingsBackgroundcolor());
        background.setImageDrawable(backgroundDrawable);
		
		//////////////////////////
		/////  Margins  /////
		/////////////////////////
		int marginLeft = Settings.getGbsettingsMarginLeft(true);
		int marginTop = Settings.getGbsettingsMarginTop(true);
		int marginRight = Settings.getGbsettingsMarginRight(true);
		int marginBottom = Settings.getGbsettingsMarginBottom(true);
		
		RelativeLayout mainContainer = (RelativeLayout) findViewById(R.id.settings_detail_classic_container);
		// The global margin settings become padding on the root container, which insets both the
		// WebView and the TextView alike.
		mainContainer.setPadding(marginLeft, marginTop, marginRight, marginBottom);
		
		
		//////////////////////////
		/////  WEBVIEW  /////
		/////////////////////////
		mWebview = (WebView) findViewById(R.id.settings_detail_classic_webview);
		
		TextView termsContent = (TextView) findViewById(R.id.settings_detail_classic_textview);
		
		// Right alignment here only affects the TextView branch; the HTML branch gets its
		// alignment from the CSS built in formatHtml.
		if (Settings.getGbsettingsIsrtl())
			termsContent.setGravity(Gravity.RIGHT);
		
        // A valid terms string takes the HTML route; otherwise the WebView is hidden and the
        // TextView shows the terms with the login font color, typeface and size.
        if(Utils.isStringValid(Settings.getGbsettingsLoginTerms())){
			termsContent.setVisibility(View.GONE);
			htmlContent = formatHtml();
			// Logs the whole generated page through the large-string logger.
			GBLog.bigString("html", new StringBuilder(htmlContent));
			mWebview.setWebChromeClient(new CustomWebChromeClient());
			mWebview.setWebViewClient(new CustomWebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				// Each link tapped in the page is handed to the system as an ACTION_VIEW intent,
				// and true is returned so the WebView itself never navigates away from the terms.
				@Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url){
		        	Intent i = new Intent(Intent.ACTION_VIEW);
		        	i.setData(Uri.parse(url));
		        	startActivity(i);
		        	return true;
		        }
			});
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// The page is loaded from the in-memory string with a null base URL, so relative
			// references have nothing to resolve against; the font URL is made absolute in
			// formatHtml.
			mWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
			// A transparent WebView lets the views behind it in the layout, such as the main
			// background, show through.
			mWebview.setBackgroundColor(Color.TRANSPARENT);
	    	
			// On API 11 and later the WebView is switched to a software layer.
			if (Utils.hasHoneycomb_API11())
				mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
        }else{

			mWebview.setVisibility(View.GONE);
            
			//////////////////
			//// CONTENT ////
			//////////////////
	        termsContent.setText(Settings.getGbsettingsLoginTerms());
	        termsContent.setTextColor(Settings.getGbsettingsLoginTextfontColor());
	        termsContent.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontUrl()));
	        
	        // setTextSize with a single number uses scaled pixels (sp), so the configured size
	        // follows the user's font scale.
	        termsContent.setTextSize(Settings.getGbsettingsLoginTextfontSize());

        }
	}
    
    //// STATS
    @Override
	public void onStart() {
    	// The counter is shared with other activities; the first one to start turns stats tracking
    	// on if it is not already running.
    	GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);
	    super.onStart();
	}
	
	@Override
	public void onStop() {
		GBApplication.decrementCounter();
    	// Tracking stops only when the shared counter is back to 0 after this decrement.
    	if (GBApplication.getCounterStateForBackground()==0) {
    		StatsManager.getInstance().stopTracking();
    	}
	    StatsManager.getInstance().stopTrackingExternStats(this);
	    super.onStop();
	}
    
    @Override
    public void onResume() {
    	super.onResume();
    	// The page view is recorded under the label "Credits", together with an appearance event.
    	StatsManager.getInstance().trackPageView("Credits");
    	StatsManager.getInstance().trackEvent("Settings detail view", "Did Appear", "");
    	
    	// Facebook app activation is reported only when the sharer holds valid credentials.
    	if (FacebookSharer.hasValidCredentials())
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
    }

    /**
     * Builds the page from a raw template resource by replacing bracketed placeholders with the
     * section margins, a fixed 10px padding, font CSS, background and border colors, and finally
     * the terms. Each placeholder is replaced wherever it appears. For example, a section left
     * margin of 12 turns [MARGINLEFT] into "12px".
     */
    private String formatHtml() {

    	String html = null;
		
		int marginTop = Settings.getGbsettingsSectionsMarginTop(mSectionId, false);
		int marginBottom= Settings.getGbsettingsSectionsMarginBottom(mSectionId, false);
		int marginLeft = Settings.getGbsettingsSectionsMarginLeft(mSectionId, false);
		int marginRight = Settings.getGbsettingsSectionsMarginRight(mSectionId, false);
		
		
		// Only CRLF pairs become <br /> tags; a lone \n is left as is, and HTML renders it as
		// plain whitespace.
		final String contentHtml = Settings.getGbsettingsLoginTerms().replace("\r\n", " <br />");		
		// Inserts max-width="100%" and height=auto attributes into every img and iframe start tag
		// that is followed by a space.
		String content = contentHtml.replaceAll("<img ", "<img max-width=\"100%\" height=auto ");
		content = content.replaceAll("<iframe ", "<iframe max-width=\"100%\" height=auto ");
		
		// Main html text
		html = DataManager.instance().getStringFromResources(R.raw.settings_credits_html);
        // The viewport is locked to the device width with zoom pinned at scale 1.
        html = html.replace("[VIEWPORT]", 
        		String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1",
															"device-width"));
		
		// Pattern.quote makes the square brackets literal; without it, "[MARGINLEFT]" would be a
		// character class matching single letters.
		html = html.replaceAll(Pattern.quote("[MARGINLEFT]"), marginLeft+"px");
		html = html.replaceAll(Pattern.quote("[MARGINRIGHT]"), marginRight+"px");
		html = html.replaceAll(Pattern.quote("[MARGINTOP]"), marginTop+"px");
		html = html.replaceAll(Pattern.quote("[MARGINBOTTOM]"), marginBottom+"px");
		html = html.replaceAll(Pattern.quote("[PADDINGLEFT]"), 10 + "px");
		html = html.replaceAll(Pattern.quote("[PADDINGRIGHT]"), 10 + "px");
		html = html.replaceAll(Pattern.quote("[PADDINGTOP]"), 10 + "px");
		html = html.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), 10 + "px");

		// text font css & face
		final String fontType = Settings.getGbsettingsLoginTextfontFonttype();
		final int fontSize = Settings.getGbsettingsLoginTextfontSize();
		// Text in the page is always black, unlike the TextView branch, which uses the configured
		// login font color.
		final int fontColor = Color.BLACK;
		
		String textFont = Utils.fontCss(fontType, fontSize, fontColor);

		// In RTL mode fontCss is called again with "right" alignment, and the result replaces the
		// default CSS.
		if (Settings.getGbsettingsIsrtl()){
			textFont = Utils.fontCss(fontType, fontSize, fontColor, "right");
		}
		
		String fontUrl = Settings.getGbsettingsLoginTextfontUrl();
		fontUrl = DataManager.instance().getItemsAbsoluteUrl(fontUrl);
		
		String textFontFace = Utils.fontFaceCss(fontType, fontUrl);
		html = html.replace("[FONT-FACE]", 
    			String.format("%s", textFontFace));
		html = html.replaceAll(Pattern.quote("[TEXTFONT]"), textFont);
		
		int color = Settings.getGbsettingsLoginBackgroundcolor();
		// The background uses the login background color combined with the section's list
		// background opacity.
		float alpha = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		color = UiUtils.addOpacity(color, alpha);
		html = html.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(color));
		
		color = Settings.getGbsettingsSectionsBordercolor(mSectionId);
		html = html.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(color));		
		html = html.replaceAll(Pattern.quote("[BORDER_WIDTH]"), BORDER_WIDTH + "px");

		// The terms go in last and through literal replace, so a '$' or '\' in them is not read as
		// regex replacement syntax, and bracketed text inside the terms is not touched by the
		// earlier substitutions.
		html = html.replace("[CONTENT]", content);
				
        return html;

    }
    
    @Override
    public void finish() {
    	// Every finish, Cancel included, plays the top-to-bottom slide-out.
    	super.finish();
    	overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
    }


}
