package de.prilerex.fussballquiz;

import android.app.Application;

/**
 * Creates the database from the bundled script on the first start and counts interstitial calls.
 */
public class SCApplication extends Application {

	private int interstitialCalls = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		AnalyticsTrackers.initialize(this);

		// Erster Start: Datenbank aus assets/update/14.sql anlegen:
		if (!getDatabasePath("logoquiz.sqlite").exists()) {
			try {
				new UpdateApp(this, 14).db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call counts one more and returns the count: 1 to 7, then 1 again.
	 */
	public int getInterstitialCalls() {
		if (interstitialCalls > 6) {
			interstitialCalls = 0;
		}
		return ++interstitialCalls;
	}
}
