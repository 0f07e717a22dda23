// Stand-in for the Facebook SDK 3 (com.facebook.model.GraphObject): wraps the JSON object a Graph call answered
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {

	JSONObject getInnerJSONObject();

	final class Factory {

		private Factory() {
		}

		public static GraphObject create(final JSONObject json) {
			return new GraphObject() {
				@Override
				public JSONObject getInnerJSONObject() {
					return json;
				}

				@Override
				public String toString() {
					return json.toString();
				}
			};
		}
	}
}
