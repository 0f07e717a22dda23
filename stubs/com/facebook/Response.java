// Stand-in for the Facebook SDK 3 (com.facebook.Response): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The answer of one Graph call: a graph object (2xx JSON answer without "error"), or an error and
 * no graph object.
 */
public class Response {

	private final int mStatusCode;
	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(int statusCode, GraphObject graphObject, FacebookRequestError error) {
		mStatusCode = statusCode;
		mGraphObject = graphObject;
		mError = error;
	}

	/**
	 * A JSON object answer is the graph object; any other JSON value v (e.g. true) becomes
	 * {"FACEBOOK_NON_JSON_RESULT": v}, as the real SDK does.
	 */
	static Response fromHttp(int statusCode, String body) {
		Object value;
		try {
			value = new JSONTokener(body).nextValue();
		} catch (JSONException e) {
			return new Response(statusCode, null, new FacebookRequestError(statusCode, null,
					"Unreadable answer: " + body, e));
		}
		JSONObject json = value instanceof JSONObject ? (JSONObject) value : null;
		if (json != null && json.has("error")) {
			return new Response(statusCode, null, new FacebookRequestError(statusCode,
					json.optJSONObject("error"), json.optString("error"), null));
		}
		if (statusCode < 200 || statusCode >= 300 || value == null) {
			return new Response(statusCode, null, new FacebookRequestError(statusCode, null,
					"HTTP " + statusCode + ": " + body, null));
		}
		if (json == null) {
			json = new JSONObject();
			try {
				json.put("FACEBOOK_NON_JSON_RESULT", value);
			} catch (JSONException e) {
				// only for a null key or a non-finite number
			}
		}
		return new Response(statusCode, GraphObject.Factory.create(json), null);
	}

	public final FacebookRequestError getError() {
		return mError;
	}

	public final GraphObject getGraphObject() {
		return mGraphObject;
	}

	@Override
	public String toString() {
		return "{Response: responseCode: " + mStatusCode + ", graphObject: " + mGraphObject
				+ ", error: " + mError + "}";
	}
}
