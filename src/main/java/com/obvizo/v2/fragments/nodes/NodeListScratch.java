/*
 * Shows a section as HTML loaded through DataManager in a WebView and turns its links into app
 * actions. Before loading, the page gets a script that routes gbGoToSection calls to the
 * NodeScratchJavaScriptInterface bridge, and on pre-KitKat devices a fixed-pixel font size in
 * place of vw units. Every navigation is intercepted: exact section-link forms open that section
 * through the bridge, and all other URLs go to interpretUrl. interpretUrl dispatches on the URL's
 * scheme or prefix to helpers that build intents, with findParam extracting query values.
 */
package com.obvizo.v2.fragments.nodes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.activities.FromScratchHomeActivity;
import com.obvizo.v2.activities.HomeRootActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NodeListScratch extends SimpleNavbarFragment {

	private static final String			TAG	= FromScratchHomeActivity.class.getSimpleName();

	/**
	 * One bridge is shared by the page's JavaScript and by native link handling, so both open
	 * sections the same way.
	 */
	private NodeScratchJavaScriptInterface mJavaScriptInterface;

	private String data;

	public NodeListScratch() {
		super();
	}

	public NodeListScratch(String pSectionId)
	{
		super(pSectionId, -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//Preparing the background
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.node_from_scratch_fragment, getContentView(), true);

		mJavaScriptInterface = new NodeScratchJavaScriptInterface(getActivity());

		//Creating webview
		data = DataManager.instance().getHTML(Settings.getGbsettingsSectionsControllerurl(mSectionId));
		// replaceAll inserts the script before every closing body tag; if the page has none, it is
		// left without the bridge function.
		data = data.replaceAll("</body>", getJavascriptForScratchHome() + "</body>");

		if (!Utils.hasKitkat_API19()) {
			data = replaceVW(data);
		}

		GBLog.d(TAG, data);
		WebView webView = (WebView) v.findViewById(R.id.from_scratch_webview);
		// The bridge name here must match the AndroidFunction object the injected script calls.
		webView.addJavascriptInterface(mJavaScriptInterface, "AndroidFunction");
		webView.getSettings().setJavaScriptEnabled(true);
		// A null base URL loads the page from the string rather than from a network address.
		webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

		webView.setWebViewClient(new CustomWebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {

				Pattern p = Pattern.compile("(\\d+)");
				Matcher m = p.matcher(url);

				if (m.find()) {
					String sectionId = m.group(1);
					if (isRequestFormatCorrect(sectionId, url))	mJavaScriptInterface.gbGoToSection(sectionId);
					else interpretUrl(url);
				} else {
					interpretUrl(url);
				}
				// Returning true means the WebView never navigates by itself, whatever the URL.
				return true;
			}
		});
		return v;
	}

	private String getJavascriptForScratchHome() {
		return	"<script language=\"javascript\">" + 
				"function gbGoToSection(id_section) {" + 
				"AndroidFunction.gbGoToSection(id_section);" + 
				"}" + 
				"</script>";
	}

	/**
	 * If the current device doesn't support the vw css property,
	 * the method injects an alternative style that uses pixel dimension instead of document width.
	 * @param html page's content
	 * @return modified page's content
	 */
	private String replaceVW(String html) {
		// Screen width is converted to dp before scaling, so 360 dp gives 3.5 / 100 * 360 = 12.6px
		// for the menu labels.
		float screenWidth = UiUtils.convertPixelsToDp(UiUtils.getScreenDimensions(getActivity()).x, getActivity());
		String style = "<style type=\"text/css\">.menu li a span {font-size: " + 3.5f / 100 * screenWidth + "px;}</style>";

		// The rule is appended after every closing style tag, so it follows and overrides the
		// page's own rules; a page with no style tag is returned unchanged.
		return html.replace("</style>", "</style>" + style);
	}

	private boolean isRequestFormatCorrect(String sectionId, String url) {
		// Accepts only the JavaScript-call form with single quotes and the gotosection form with
		// nothing after the id.
		return	url.contentEquals("gbGoToSection(\'"+ sectionId + "\')") 
				|| url.contentEquals("obvizo://gotosection?id="+ sectionId);
	}

	public static class NodeScratchJavaScriptInterface
	{
		public Activity mActivity;
		NodeScratchJavaScriptInterface(Activity activity)
		{
			mActivity = activity;
		}

		/**
		 * The annotation exposes this method to page JavaScript on Android 4.2 and later.
		 */
		@JavascriptInterface
		public void gbGoToSection(String sectionId) {
			GBLog.d(TAG, "Going to section " + sectionId);
			// Click-to sections go to GBLinksManager; every other type opens HomeRootActivity with
			// the id in the sectionId extra.
			if(Settings.getGbsettingsSectionsType(sectionId) == SettingsConstants.ModuleType.CLICKTO)
			{
				GBLinksManager.instance().manageClickToCallLink(mActivity, sectionId);
			} else
			{
				Intent intent = new Intent(mActivity, HomeRootActivity.class);
				intent.putExtra("sectionId", sectionId);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
			}
		}
	}




	private boolean interpretUrl(String url) {

		// The raw form is kept for web links, mailto, tel, sms and openExternal, which parse their own
		// encoded parts.
		String nonDecodedUrl = url;

		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			GBLog.e(TAG, "Impossible to decode URL", e);
		}

		// Branch order matters: any URL starting with http goes to the in-app browser first, and
		// market URLs match anywhere in the string, not just as a prefix.
		if (url.startsWith("http")) {
			startCustomBrowser(nonDecodedUrl);
		} else if (url.contains("market://")) {
			Uri marketUri = Uri.parse(url);
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			startActivity(marketIntent);
		} else if (url.startsWith("mailto:")) {
			startMail(nonDecodedUrl);

		} else if (url.startsWith("tel:")) {
			startTel(nonDecodedUrl);
		} else if (url.startsWith("sms:")) {
			startSMS(nonDecodedUrl);
		} else if (url.startsWith("obvizo://maps")) {
			startMap(url);
		} else if (url.startsWith("obvizo://openapp")) {
			startApp(url);
		} else if (url.startsWith("obvizo://gotosection")) {
			startSection(url);
		} else if (url.startsWith("obvizo://share")) {
			share(url);
		} else if (url.startsWith("obvizo://openExternal")) {
			startExternalBrowser(nonDecodedUrl);
		} else {
			// Unknown URLs are tried as internal links; an exception is logged and treated as not
			// handled.
			try {
				if (GBLinksManager.instance().launchInternalLinkChecking(getActivity(), null, url, null, false)){
					return true;
				}
			} catch (Exception e) {
				GBLog.w(TAG, e.getMessage());
			}
			return false;
		}

		// Every named branch returns true; false comes only from the internal-link fallback.
		return true;
	}

	private void startExternalBrowser(String url) {
		// The inner lookup runs first and serves as the default, so urlAndroid wins when present
		// and url is used otherwise.
		String targetUrl = findParam(url, ".*[?&]urlAndroid=([^&]+)", findParam(url, ".*[?&]url=([^&]+)", null));

		if (targetUrl != null) {
			try {
				targetUrl = URLDecoder.decode(targetUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				GBLog.e(TAG, "Impossible to decode URL", e);
			}

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(targetUrl));

			// The intent starts only if some installed activity can handle it, so an unmatched URL
			// does nothing.
			if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivity(intent);
			}
		}
	}

	private void share(String url) {
        String text;
        String link;

        // Missing text or link parameters become empty strings rather than null.
        text = findParam(url, ".*[?&]text=([^&]+)", "");
        link = findParam(url, ".*[?&]link=([^&]+)", "");

        IntentUtils.share(getActivity(), text, link, "", null);
	}

	private String findParam(String url, String pRegex, String pDefaultReturn) {
		Pattern pattern = Pattern.compile(pRegex);
		Matcher matcher = pattern.matcher(url);

		// The leading greedy .* makes this return the last match, so ?url=a&url=b yields b; group
		// 1 is the value up to the next ampersand.
		return matcher.find() ? matcher.group(1) : pDefaultReturn;
	}

	private void startSection(String url) {
		// Without an id parameter, nothing happens.
		String id = findParam(url, ".*[?&]id=([^&]+)", null);

		if (id != null) {
			mJavaScriptInterface.gbGoToSection(id);
		}
	}

	private void startApp(String url) {
		String scheme;
		String urlDefault;

		scheme = findParam(url, ".*[?&]scheme=([^&]+)", "");
		urlDefault = findParam(url, ".*[?&]url=([^&]+)", "");

		// The scheme parameter is opened as a URI, and if no app can handle it the url parameter
		// opens in the in-app browser.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
		try {
			startActivity(intent);
		} catch( ActivityNotFoundException e ) {
			startCustomBrowser(urlDefault);
		}

	}

	private void startMap(String url) {
		String urlFormatted = url.replaceFirst("obvizo://", "http://maps.google.com/");

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(urlFormatted));
		startActivity(intent);
	}

	private void startTel(final String url) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The call starts only after the user confirms in the alert; ACTION_CALL dials
                // directly and needs the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                startActivity(intent);
            }
        };
		Utils.showAlert(getActivity(), Languages.getPluginAlertTelTitle(), url, null, listener, "OK", null, null);
	}


	private void startSMS(String url) {
		// The address is the text after sms: up to the first ampersand or question mark.
		String address = findParam(url, "sms:([^&\\?]+)", "");
		String body = findParam(url, ".*[?&]body=([^&]+)", "");
		try {
			// The body is URL-decoded before it is placed in the intent.
			body = URLDecoder.decode(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The intent is built before the alert and is final so that the confirm listener can send
		// it.
		final Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		smsIntent.setType("vnd.android-dir/mms-sms");
		smsIntent.putExtra("address", address);
		smsIntent.putExtra("sms_body", body);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                startActivity(smsIntent);
            }
        };
		Utils.showAlert(getActivity(), Languages.getPluginAlertSMSTitle(), address, null, listener, "OK", null, null);
	}

	private void startMail(String url) {
		MailTo      mt        = MailTo.parse(url);
		// The mailto URI is rebuilt from the parsed recipient, subject and body, and is sent
		// through a chooser with no title.
		String      uriText   = String.format("mailto:%s?subject=%s&body=%s", 
		mt.getTo(), Uri.encode(mt.getSubject() != null ? mt.getSubject() : ""), Uri.encode(mt.getBody() != null ? mt.getBody() : ""));
		Uri         uri       = Uri.parse(uriText);
		Intent      send      = new Intent(Intent.ACTION_SENDTO);
		send.setData(uri);
		startActivity(Intent.createChooser(send, null));
	}

	private void startCustomBrowser(String pUrl)
	{
		Intent intent = new Intent(getActivity(), CustomBrowserActivity.class);
		// The section id extra is always 0 for links opened from this page.
		intent.putExtra("section_id", 0);
		intent.putExtra("url", pUrl);

		startActivity(intent);

		getActivity().overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}

}
