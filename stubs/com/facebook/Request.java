// Stand-in for the Facebook SDK 3 (com.facebook.Request): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One Graph call: METHOD https://graph.facebook.com/<path> with the parameters, access_token (when
 * the session has one) and format=json; in the query string for GET/DELETE, as an
 * application/x-www-form-urlencoded body for POST.
 */
public class Request {

	private static final String TAG = "FacebookSDK.Request";
	private static final String GRAPH_URL = "https://graph.facebook.com/";

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final HttpMethod mHttpMethod;
	private final Callback mCallback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
		mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		mCallback = callback;
	}

	/**
	 * Runs the requests one after the other in the background; each callback runs on the main
	 * thread.
	 */
	public static RequestAsyncTask executeBatchAsync(Request... requests) {
		RequestAsyncTask task = new RequestAsyncTask(requests);
		task.execute();
		return task;
	}

	/**
	 * Makes the HTTP call on the calling thread (not the main thread). A connection failure gives
	 * a Response whose error carries the exception.
	 */
	Response perform() {
		String token = mSession != null ? mSession.getAccessToken() : null;
		String url = GRAPH_URL + (mGraphPath != null ? mGraphPath.replaceFirst("^/+", "") : "");
		try {
			StringBuilder params = new StringBuilder();
			for (String key : mParameters.keySet()) {
				append(params, key, String.valueOf(mParameters.get(key)));
			}
			if (token != null) {
				append(params, "access_token", token);
			}
			append(params, "format", "json");
			Log.d(TAG, mHttpMethod + " " + url + (token != null
					&& Settings.isLoggingBehaviorEnabled(LoggingBehavior.INCLUDE_ACCESS_TOKENS) ? " access_token=" + token : ""));
			boolean post = mHttpMethod == HttpMethod.POST;
			if (!post) {
				url += "?" + params;
			}

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(mHttpMethod.name());
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(params.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			connection.disconnect();
			return Response.fromHttp(status, body);
		} catch (IOException e) {
			Log.w(TAG, mHttpMethod + " " + mGraphPath + " failed: " + e);
			return new Response(0, null, new FacebookRequestError(0, null, e.toString(), e));
		}
	}

	/**
	 * Hands the response to the callback (the caller picks the thread).
	 */
	void deliver(Response response) {
		if (mCallback != null) {
			mCallback.onCompleted(response);
		}
	}

	private static void append(StringBuilder params, String key, String value) throws IOException {
		if (params.length() > 0) {
			params.append('&');
		}
		params.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
