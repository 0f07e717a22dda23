// Stand-in for the Facebook SDK 3 (com.facebook.HttpMethod): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

public enum HttpMethod {
	GET, POST, DELETE
}
