// Stand-in for the Facebook SDK 3 (com.facebook.Settings): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

import java.util.EnumSet;
import java.util.Set;

public final class Settings {

	private static final Set<LoggingBehavior> sLoggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

	private Settings() {
	}

	public static synchronized void addLoggingBehavior(LoggingBehavior behavior) {
		sLoggingBehaviors.add(behavior);
	}

	static synchronized boolean isLoggingBehaviorEnabled(LoggingBehavior behavior) {
		return sLoggingBehaviors.contains(behavior);
	}
}
