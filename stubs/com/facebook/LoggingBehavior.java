// Stand-in for the Facebook SDK 3 (com.facebook.LoggingBehavior): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
