/*
 * Builds one analytics Tracker from the app_tracker XML config and shares it across the process.
 * initialize must run before getInstance, which otherwise returns null.
 */
package de.prilerex.fussballquiz;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the app's one analytics tracker. SCApplication initialises it at start.
 */
public final class AnalyticsTrackers {

	public enum Target {
		APP
	}

	private static AnalyticsTrackers instance;
	private final Tracker tracker;

	private AnalyticsTrackers(Context context) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
	}

	public static synchronized void initialize(Context context) {
		// Repeated calls keep the first tracker, and the synchronized lock stops two threads from
		// building two.
		if (instance == null) {
			instance = new AnalyticsTrackers(context);
		}
	}

	public static synchronized AnalyticsTrackers getInstance() {
		return instance;
	}

	/**
	 * Every Target value gets the same tracker, because the argument is ignored.
	 */
	public Tracker get(Target target) {
		return tracker;
	}
}
