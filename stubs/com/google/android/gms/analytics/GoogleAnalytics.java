// Stand-in for Google Analytics' entry point: hands out trackers that only log.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** The tracker configuration is not read: the stand-in sends nothing. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
