/*
 * Holds fields describing one logo and two static helpers that add a given amount to the sterne or
 * joker column of every row in the score table. Each helper opens logoquiz.sqlite and executes the
 * update inside a Runnable. Because run() is called directly, the update finishes on the calling
 * thread before the method returns.
 */
package de.prilerex.fussballquiz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class LogoManager {

	public int isLogoGeloest = 0;
	public int logoID;
	public String picid;
	public String markenname;
	public String bildname;
	public int score;
	public String letzteEingabe;
	public String lizenz;
	public String webseite;
	public String urheber;
	public String urheberseite;
	public String lizenzseite;
	public String wikiurl;
	public String[] loesungen;
	public int anzTipps;

	public int anzCoins;

	/**
	 * Wikipedia base addresses for German, English, Russian and French articles.
	 */
	private static final String wikide = "http://de.wikipedia.org/wiki/";
	private static final String wikien = "http://en.wikipedia.org/wiki/";
	private static final String wikiru = "http://ru.wikipedia.org/wiki/";
	private static final String wikifr = "http://fr.wikipedia.org/wiki/";
	public int anzStars;
	private Context context;
	private SQLiteDatabase db;

	public static void purchaseStars(final int anz, final Context context) {
		new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase db = context.openOrCreateDatabase("logoquiz.sqlite", SQLiteDatabase.OPEN_READWRITE, null);
				// The amount is added to every row; a negative anz lowers the total.
				db.execSQL("UPDATE score SET sterne = sterne + "+anz);
				}
		}).run();
	}
	
	public static void purchaseCoins(final int anz, final Context context) {
		new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase db = context.openOrCreateDatabase("logoquiz.sqlite", SQLiteDatabase.OPEN_READWRITE, null);
				db.execSQL("UPDATE score SET joker = joker + "+anz);
				}
		}).run();
	}

}
