package de.prilerex.fussballquiz;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;
import com.swarmconnect.Swarm;

import de.symblcrowd.ads.SymblAdsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Quiz screen for a single logo. It reads "logoid" and "level" from the intent extras and works on
 * the marken, score, tipps and trys tables in logoquiz.sqlite. Each new Thread(...).run() in this
 * class runs synchronously on the calling thread, so view updates inside them happen on the UI
 * thread.
 */
public final class LogoAufgabeActivity extends SymblAdsActivity {

	SQLiteDatabase db;

	// Zum Erkennen schlampiger Eingaben werden folgende Prüfungen angestellt:
	// Levenshtein-Distanz < 3 => OK-Mit-Fehler
	// Eingabe ist Teil des Markennamens => OK-Mit-Fehler
	// Eingabe enthält nur Leerzeichen, Apostroph, Bindestriche, Akzente, e, u,
	// o, a, i, ... => Keine Kritik
	private String[] loesungen;
	private String markenname;
	private String webseite;
	private String bildname;
	private int isLogoGeloest = 0;
	private int level, logoID, score;
	private String letzteEingabe;
	private InputMethodManager imm;
	private EditText etMarkenname;
	private ImageView ivDaumen;
	private ImageView ivJoker;
	private ImageView ivWiki;
	private Button bCheck;
	private LinearLayout llGeloest,llHints;
	private AlphaAnimation alphaDown, alphaUp;
	private TextView tvAllSterne;
	private TextView tvUseHints;

	public static int INAPP = 9374;
	public static int INAPPSTARS = 9388;
	Button bTip1, bTip2;
	String wikiurl;
	private static final String wikide = "http://de.wikipedia.org/wiki/";
	private static final String wikien = "http://en.wikipedia.org/wiki/";

	int anzTipps, anzSterne, anzJoker;

	// Eingabe über die Tastatur (Fertig/Weiter/Enter) prüfen:
	TextView.OnEditorActionListener keyboardCheckListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (event == null) {
				// Aktion der Soft-Tastatur:
				if (actionId != EditorInfo.IME_ACTION_DONE
						&& actionId != EditorInfo.IME_ACTION_NEXT)
					return false;
			} else {
				// A hardware Enter arrives with IME_NULL twice, once as ACTION_DOWN and once as
				// ACTION_UP. Consuming the UP event means one key press runs actionCheck only
				// once.
				if (actionId != EditorInfo.IME_NULL)
					return false;
				// Nur auf ACTION_DOWN reagieren, andere Key-Events verbrauchen:
				if (event.getAction() != KeyEvent.ACTION_DOWN)
					return true;
			}
			actionCheck(v);
			return true;
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logoaufgabedialog);
		
		tvUseHints = (TextView) findViewById(R.id.tvUseHints);
		
		try {
			// Get the tracker:
			AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP)
					.setScreenName("LogoAufgabeActivity");
			AnalyticsTrackers
					.getInstance()
					.get(AnalyticsTrackers.Target.APP)
					.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception exc) {
			// Nothing to do here!
		}

		// Neue Intents bekommen:
		Intent myLocalIntent = getIntent();
		final Bundle myBundle = myLocalIntent.getExtras();

		// getInt gives 0 when a key is missing, and 0 then selects marken row ID 0. getExtras()
		// itself must not be null.
		logoID = myBundle.getInt("logoid");
		level = myBundle.getInt("level");

		// DB erzeugen:
		db = this.openOrCreateDatabase("logoquiz.sqlite",
				MODE_PRIVATE, null);

		// Logo-Infos laden:
		getLogoInfos();

		// Joker-Fragezeichen:
		ivJoker = (ImageView) findViewById(R.id.ivJoker);

		// Bild laden:
		ImageView ivLogo = (ImageView) findViewById(R.id.ivLogo);

		// Bitmap laden und skalieren:
		try {
			// bildname is filled by getLogoInfos above, so that call must come first. The asset
			// name is lowercased, so files under logos/ need lowercase names.
			InputStream is = getAssets().open("logos/" + bildname.toLowerCase() + ".png");
			Bitmap bMapOriginal = BitmapFactory.decodeStream(is);
			is.close();
			// Always scaled to 200x200 whatever the source aspect ratio.
			Bitmap bMapScaled = Bitmap.createScaledBitmap(bMapOriginal, 200,
					200, true);

			// Bild setzen:
			ivLogo.setImageBitmap(bMapScaled);
		} catch (IOException e) {
			// Bild bleibt leer
		}

		// Animationen initialisieren:
		alphaDown = new AlphaAnimation(1.0f, 0.5f);
		alphaUp = new AlphaAnimation(0.5f, 1.0f);
		// A 1 ms duration together with fillAfter makes the alpha change instant and lasting. The
		// two animations serve as a dim/undim switch for the tip and joker buttons.
		alphaDown.setDuration(1);
		alphaUp.setDuration(1);
		alphaDown.setFillAfter(true);
		alphaUp.setFillAfter(true);

		// Falls eine Lösung eingetragen ist, Infos anzeigen:
		llHints = (LinearLayout) findViewById(R.id.llHints);
		llGeloest = (LinearLayout) findViewById(R.id.llGeloest);
		     // Tapping the result panel closes the database and leaves the screen.
		     llGeloest.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (db!=null)
						try {
							db.close();
						} catch (Exception exc) {
							// Nothing to do here!
						}
					finish();
				}
			});

		// Auswählbares TextView für die gesamten Herzen:
		tvAllSterne = (TextView) findViewById(R.id.tvAllSterne);
		aktualisiereSterne();

		// Wikipedia-Link:
		ivWiki = (ImageView) findViewById(R.id.ivWiki);
		ivWiki.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// wikiurl is "" when neither wiki column of the marken row has a value.
				if (wikiurl.length() > 0) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(wikiurl));
					startActivity(myIntent);

					try {
						// Tracking-Event senden
						Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
						t.send(new HitBuilders.EventBuilder()
						.setCategory("Classic")
						.setAction("Wiki clicked")
						.setLabel("" + logoID)
						.build());
					} catch (Exception exc) {
						// Nothing to do here!
					}

				}
			}
		});
		
		// Mehr Tipps => Shop
		tvAllSterne.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// imm is only assigned further down, but this runs on a click, after onCreate has
				// finished.
				imm.hideSoftInputFromWindow(etMarkenname.getWindowToken(), 0);
				startActivityForResult(new Intent(getBaseContext(),
						InAppPurchaseStars.class), INAPPSTARS);
			}	
		});
		

		// Anzahl der Tipps setzen:
		tvUseHints.setText(getString(R.string.useTips, getAnzTipps()));

		// Textfeld + Button:
		TextView tvJoker = (TextView) findViewById(R.id.tvJoker);
		// Jokers are shown in units of KOSTEN_JOKER using integer division. With a cost of 10, a
		// stored 25 shows as 2.
		tvJoker.setText("" + (anzJoker / Konstanten.KOSTEN_JOKER));
		bCheck = (Button) findViewById(R.id.bCheck);
		ivDaumen = (ImageView) findViewById(R.id.ivDaumen);
		bTip1 = (Button) findViewById(R.id.bTip1);
		// Both tips start disabled. They are only enabled from the stored usage below or by
		// actionAnimateHints.
		bTip1.setEnabled(false);
		bTip2 = (Button) findViewById(R.id.bTip2);
		bTip2.setEnabled(false);
		final TextView tvTip1 = ((TextView) findViewById(R.id.tvTip1));
		final TextView tvTip2 = ((TextView) findViewById(R.id.tvTip2));

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etMarkenname = (EditText) findViewById(R.id.etMarkenname);
		etMarkenname.setText(letzteEingabe);
		etMarkenname.setOnEditorActionListener(keyboardCheckListener);

		// OnClicklistener
		bCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
								    actionCheck(v);
				
								    try {
										// Tracking-Event senden
										Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
										t.send(new HitBuilders.EventBuilder()
										.setCategory("Classic")
										.setAction("Played")
										.setLabel("" + logoID)
										.build());
									} catch (Exception exc) {
										// Nothing to do here!
									}
									 				
			}
		});

		// isTipUsed returns true when no tipps row exists. A logo without tips therefore opens the
		// hint panel and shows the noTip text from getTip.
		boolean isTip1Used = false;
		// Wenn bereits Tipps verwendet wurden, diese anzeigen:
		if (isTipUsed(1) || isTipUsed(2)) {
			llHints.setVisibility(View.VISIBLE);

			isTip1Used = isTipUsed(1);

			if (isTip1Used) {
				tvTip1.setText(getTip(1));
				bTip1.setEnabled(false);
			}

			// Tip 2 becomes available only after tip 1 has been used and while at least one tip is
			// left.
			if (isTipUsed(2)) {
				tvTip2.setText(getTip(2));
				bTip2.setEnabled(false);
			} else {

				// Tipp 2 ist aktiv, wenn noch Tipps übrig sind:
				if ((getAnzTipps()) > 0 && isTip1Used)
					bTip2.setEnabled(true);

			}

		}

		// Wenn die Marke gelöst wurde die LL anzeigen, LL enthält Infos über den
		// Score:
		if (isLogoGeloest == 1) {
			// Solved state, either stored or reached in this session. It hides the joker, the
			// check button and the input, so no further scoring is possible.
			llGeloest.setVisibility(View.VISIBLE);


			ivJoker.setVisibility(View.INVISIBLE);
			findViewById(R.id.tvJoker).setVisibility(View.INVISIBLE);

			// Wikipedia:
			if (wikiurl.length() > 0)
				ivWiki.setVisibility(View.VISIBLE);

			// Webseite:
			if (webseite.length() > 0)
				;

			// Button verbergen (Gelöst):
			bCheck.setVisibility(View.GONE);

			// Text setzen und De-Aktivieren:
			etMarkenname.setText(markenname);
			etMarkenname.setEnabled(false);
			ivDaumen.setVisibility(View.GONE);

			// Tipps deaktivieren:
			bTip1.setEnabled(false);
			bTip2.setEnabled(false);

			// Keyboard verbergen:
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// Score Infos anzeigen:
			showScoreInfos(llGeloest);

		}

		// OnClickListener Tipps:
		bTip1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tipp anzeigen, wenn noch Tipps übrig sind, ansonsten zum Shop
				// wechseln:
				if (getAnzTipps() > 0) {

					// The budget check comes before setTipUse, because setTipUse consumes the tip.
					bTip1.setEnabled(false);
					tvTip1.setText(getTip(1));
					setTipUse(1);
				} else {
					// Zum Shop wechseln:
					startActivityForResult(new Intent(getBaseContext(),
							InAppPurchaseStars.class), INAPPSTARS);

				}
			}
		});

		bTip2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tipp anzeigen, wenn noch Tipps übrig sind, ansonsten zum Shop
				// wechseln:
				if (getAnzTipps() > 0) {

					bTip2.setEnabled(false);
					tvTip2.setText(getTip(2));
					setTipUse(2);
				} else {
					// Zum Shop wechseln:
					startActivityForResult(new Intent(getBaseContext(),
							InAppPurchaseStars.class), INAPPSTARS);
				}

			}
		});

		// Back-Button:
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tastatur schließen, finish() Activity:
				imm.hideSoftInputFromWindow(etMarkenname.getWindowToken(), 0);
				finish();
			}
		});

		// Joker: Lösung anzeigen:
		ivJoker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wenn Marke nicht gelöst wurde:
				if (isLogoGeloest == 0) {

					// Wenn genügend Joker vorhanden sind:
					if (anzJoker >= Konstanten.KOSTEN_JOKER) {
						// Joker-Kosten abziehen
						updateJoker(Konstanten.KOSTEN_JOKER * (-1));

						// Aktualisiere Joker-Anzeige
						TextView tvJoker = (TextView) findViewById(R.id.tvJoker);
						// anzJoker has already been reduced by updateJoker.
						tvJoker.setText("" + (anzJoker / Konstanten.KOSTEN_JOKER));

						// Animiere Schalter und öffne
						UebersichtLevel.bildStatus = 1;
						ivJoker.startAnimation(alphaDown);

						// Tastatur schließen, setze GELÖST-Status, setzte
						// isLogoGeloest auf 1, Siehe oben:
						imm.hideSoftInputFromWindow(etMarkenname.getWindowToken(),
								0);
						// The joker stores whatever text is in the field, possibly empty, as the
						// last input. Stars are awarded from the score as it stands before the
						// joker is used.
						setGeloestFlag(etMarkenname.getText().toString()
								.toLowerCase().trim());
						isLogoGeloest = 1;

						// Zeige State Gelöst an:
						llGeloest.setVisibility(View.VISIBLE);

						// Wikipedia:
						if (wikiurl.length() > 0)
							ivWiki.setVisibility(View.VISIBLE);

						bCheck.setVisibility(View.GONE);

						// Text setzen und De-Aktivieren:
						etMarkenname.setText(markenname);
						etMarkenname.setEnabled(false);

						// Tipps deaktivieren:
						bTip1.setEnabled(false);
						bTip1.startAnimation(alphaDown);
						bTip2.setEnabled(false);
						bTip2.startAnimation(alphaDown);

						ivDaumen.setImageResource(R.drawable.ok);
						showScoreInfos(llGeloest);
						
						tvAllSterne.setText("" + anzSterne);
						// tvUseHints gets a bare number here, while onCreate formats it with
						// R.string.useTips.
						tvUseHints.setText("" + anzTipps);
						
						// Auf Level enden:
						Cursor c5 = db
								.rawQuery(
										"SELECT COUNT(id) FROM marken WHERE isGeloest = 1 AND level = "
												+ level, null);
						// The toast fires only on the solve that brings the level to exactly 10
						// solved logos.
						c5.moveToNext();
						int anzGeloest = c5.getInt(0);
						c5.close();
						if (anzGeloest == 10)
							// Toast anzeigen, dass das Level geschafft wurde:
							makeToast(getString(R.string.nextLevel));
						
						try {
							// Tracking-Event senden
							Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
							t.send(new HitBuilders.EventBuilder()
							.setCategory("Classic")
							.setAction("Use Joker")				
							.setLabel("" + logoID)
							.build());
						} catch (Exception exc) {
							// Nothing to do here!
						}
						 
						
					} else {
						// Tastatur schließen:
						imm.hideSoftInputFromWindow(etMarkenname.getWindowToken(),
								0);
						// Zum Shop wechseln ...
						startActivityForResult(new Intent(getBaseContext(),
								InAppPurchase.class), INAPP);

					}

				}

			}
		});

	}

	/**
	 * Checks the current input. Empty input only turns the thumb grey. An exact match, after
	 * replaceAkzente on both sides, solves the logo. Otherwise the logo loses 2 points when the
	 * input is near a solution and 5 points when it is not.
	 */
	private void actionCheck(View v) {

		// Läuft synchron im aktuellen Thread (run() statt start()):
		new Thread(new Runnable() {
			public void run() {

				String input = etMarkenname.getText().toString()
						.toLowerCase().trim();

				if (input.length() > 0) {

					// Eingabe speichern:
					saveLastInput(input);

					// Wenn die Eingabe korrekt ist, abspeichern, ansonsten
					// Fehler an den User schicken:
					if (!inArray(input, loesungen)) {

						// Falsche Eingabe:
						UebersichtLevel.bildStatus = -1;

						// Wenn der String teilweise enthalten ist, ist das
						// ebenfalls kritikwürdig:
						boolean nahDran = false;

						// Wenn die Eingabe nicht enthalten ist:
						// Levenshtein-Distanz < 3 => OK-Mit-Fehler
						for (int i = 0; i < loesungen.length; i++)
							if (getLevenshteinDistance(loesungen[i].toLowerCase()
									.trim(), input) < 3)

							{
								// Eingabe ist nah dran:
								nahDran = true;
								break;
							}

						// Wenn der String teilweise enthalten ist, ist das
						// ebenfalls kritikwürdig:
						if (!nahDran
								&& (input.length() < 4 || !markenname
										.toLowerCase().contains(input))) {
							ivDaumen.setImageResource(R.drawable.nok);
							dekrementScore(5, input);

							try {
								// Tracking-Event senden
								Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
								t.send(new HitBuilders.EventBuilder()
								.setCategory("Classic")
								.setAction("Wrong")
								.setLabel("" + logoID)
								.build());
							} catch (Exception exc) {
								// Nothing to do here!
							}
							
							
							
						}
						// Levenshtein-Distanz < 3 oder Teil des Markennamens
						// als Fehler anrechnen und melden:
						else {

							// 2 Punkte abziehen:
							ivDaumen.setImageResource(R.drawable.ok_nok);
							dekrementScore(2, input);

							try {
								// Tracking-Event senden
								Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
								t.send(new HitBuilders.EventBuilder()
								.setCategory("Classic")
								.setAction("Nearly")
								.setLabel("" + logoID)
								.build());
							} catch (Exception exc) {
								// Nothing to do here!
							}
							
						}

					} else {
						// Tastatur schließen:
						imm.hideSoftInputFromWindow(etMarkenname.getWindowToken(),
								0);

						// Bild geknackt:
						UebersichtLevel.bildStatus = 1;
						// No points are deducted on a correct answer. setGeloestFlag therefore
						// rewards the score left over from earlier attempts and tips.
						isLogoGeloest = 1;
						setGeloestFlag(input);

						// Zeige Bild als gelöst an:
						llGeloest.setVisibility(View.VISIBLE);

						// Wikipedia:
						if (wikiurl.length() > 0)
							ivWiki.setVisibility(View.VISIBLE);

						// Webseite:
						if (webseite.length() > 0)
							;

						// Verstecke Button, EditText deaktivieren,
						// Text setzen:
						bCheck.setVisibility(View.GONE);
						etMarkenname.setText(markenname);
						etMarkenname.setEnabled(false);

						// Tipps deaktivieren:
						bTip1.setEnabled(false);
						bTip2.setEnabled(false);

						// Finale Daumen-Anzeige setzen:
						ivDaumen.setImageResource(R.drawable.ok);


						// Anzeigen, wie man sich geschlagen hat:
						showScoreInfos(llGeloest);

						// Auf Level enden?
						Cursor c5 = db
								.rawQuery(
										"SELECT COUNT(id) FROM marken WHERE isGeloest = 1 AND level = "
												+ level, null);
						c5.moveToNext();
						int anzGeloest = c5.getInt(0);
						c5.close();
						if (anzGeloest == 10)
							// Toast anzeigen, dass das Level geschafft wurde:
							makeToast(getString(R.string.nextLevel));

						try {
							// Tracking-Event senden
							Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
							t.send(new HitBuilders.EventBuilder()
							.setCategory("Classic")
							.setAction("Solved")
							.setLabel("" + logoID)
							.build());
						} catch (Exception exc) {
							// Nothing to do here!
						}

					}
				} else {

					// Empty input is neither stored nor counted in trys.
					ivDaumen.setImageResource(R.drawable.grey);

				}

			}
		}).run();

	}
	

	@Override
	protected void onResume() {
		super.onResume();

		// DB erzeugen:
		if (db == null) {
			db = openOrCreateDatabase(
					"logoquiz.sqlite", MODE_PRIVATE, null);

			// Logo-Infos laden:
			getLogoInfos();
		}
		
		// Vungle einbinden:
		if (anzSterne < 15)
		{ 
		  // Math.random() is in [0,1), so cap is 0..99. cap <= 7 hits 8 of 100 values, an 8%
		  // chance, and only with fewer than 15 stars.
		  int cap = (int) (Math.random()*100);
		  if (cap <= 7) checkVungle();
		}

		boolean adShow = false;

		// Interstitials are considered only after more than 6 counted calls. The keyboard is
		// skipped when one is shown.
		if (((SCApplication) getApplication()).getInterstitialCalls() > 6) {
			adShow = showInterstitial();
		}
		
		// Tastatur im Hintergrund nur öffnen, wenn die Marke nicht gelöst wurde und kein Interstitial-Ad gezeigt wird:
		if (!adShow && isLogoGeloest!=1) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			EditText etMarke = (EditText) findViewById(R.id.etMarkenname);
			etMarke.requestFocus();
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		// Adjust
		Adjust.onResume();
		
		// Prüfen, ob neue Rubies und Herzen gekauft wurden:
		SharedPreferences sp = getSharedPreferences(
				"FussballQuiz", MODE_PRIVATE);
		// The flag is removed after the refresh, so purchased amounts are redisplayed once per
		// flag.
		boolean neueCoins = sp.getBoolean("newCoinsStars", false);

		if (neueCoins) {
			// Neue Herzen bzw. Tipps anzeigen...
			// anzTipps, anzSterne, anzJoker anpassen:
			getAnzTipps();

			tvAllSterne.setText("" + anzSterne);
			tvUseHints.setText("" + anzTipps);
			
			TextView tvJoker = (TextView) findViewById(R.id.tvJoker);
			tvJoker.setText("" + (anzJoker / Konstanten.KOSTEN_JOKER));

			// Speichername zurücksetzen:
			SharedPreferences.Editor spe = sp.edit();
			spe.remove("newCoinsStars");
			spe.commit();
		}
		
	}

	/**
	 * Uses one tip. score.hints + 1 costs 5 stars, because available tips are sterne/5 - hints.
	 * The logo then loses 7 points for tip 1 or 10 for tip 2, and its tipps row is marked used.
	 */
	private final void setTipUse(final int tipnr) {

		// Läuft synchron im aktuellen Thread (run() statt start()):
		new Thread(new Runnable() {
			public void run() {

				// Anzahl eins hochzählen o_O
				Cursor c = db.rawQuery(
						"SELECT hints FROM score WHERE ID = 1", null);
				c.moveToNext();
				ContentValues cv = new ContentValues();
				// With sterne 23 and hints 2, stars go from 13 to 8 and tips from 2 to 1.
				cv.put("hints", (c.getInt(0) + 1));
				c.close();
				db.update("score", cv, "id = 1", null);

				// Aktualisieren:
				aktualisiereSterne();
				
				tvUseHints.setText(getString(R.string.useTips, getAnzTipps()));

				// Punkte abziehen:
				if (tipnr == 1) {

					// Bei Tipp 1 wird Tipp 2 aktiv
					dekrementScore(7, null);
					// The hint count is read again after the increment, so tip 2 unlocks only if a
					// tip remains after tip 1.
					if (getAnzTipps() > 0) bTip2.setEnabled(true);

				} else if (tipnr == 2) {
					dekrementScore(10, null);

				}

				// Setzte used=1:
				ContentValues cv3 = new ContentValues();
				cv3.put("used", 1);
				db.update("tipps", cv3, "logoid = " + logoID + " AND tipnr = "
						+ tipnr, null);

				try {
					if (Swarm.isEnabled()) SwarmManager.checkHintAchievement();
				} catch (Exception exc) {
					// Nothing to do here!
				}
				
			}
		}).run();

	}

	/**
	 * Defaults to true, so a missing or unreadable row counts as used.
	 */
	private final boolean isTipUsed(int tipnr) {
		// Ohne lesbaren Eintrag gilt der Tipp als verwendet:
		boolean isUsed = true;

		// Existiert der Eintrag?
		Cursor c2 = null;
		try {
			c2 = db.rawQuery("SELECT used FROM tipps WHERE logoid = "
					+ logoID + " AND tipnr = " + tipnr, null);
			c2.moveToNext();

			isUsed = (c2.getInt(0) == 1);

		} catch (Exception e) {
			// Nothing to do here!
		} finally {
			if (c2 != null)
				c2.close();
		}

		return isUsed;
	}

	private final String getTip(int tipnr) {
		String tip = "";
		Cursor c4 = null;
		try {

			// Tips in der richtigen Sprache auslesen:
			String tipLang = "tip_en";
			final Locale l = Locale.getDefault();
			// Any locale whose language displays as German gets tip_de. All other locales get
			// tip_en.
			if (l.getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage()))
				tipLang = "tip_de";

			c4 = db.rawQuery("SELECT " + tipLang + " FROM tipps WHERE logoid = "
					+ logoID + " AND tipnr = " + (tipnr), null);
			c4.moveToNext();
			// An empty cursor throws here, which falls through to the noTip text.
			tip = c4.getString(0);

		} catch (Exception e) {
			tip = getString(R.string.noTip);
		} finally {
			if (c4 != null)
				c4.close();
		}
		return tip;
	}

	final void showScoreInfos(LinearLayout llGeloest) {

		// Information über die Punkteverteilung auf dem LL anzeigen:
		TextView tvBewertung = (TextView) findViewById(R.id.tvBewertung);
		TextView tvScore = (TextView) findViewById(R.id.tvScore);
		TextView tvSterne = (TextView) findViewById(R.id.tvSterne);

		// Bands are 100 for +2, 60 to 99 for +1, and anything lower for +0.
		if (score == 100) {
			llGeloest.setBackgroundResource(R.drawable.scoreinfo_perfekt);
			tvBewertung.setText(R.string.perfect);
			tvScore.setText(getString(R.string.score, score));
			tvSterne.setText("+" + 2);
		} else if (score < 100 && score >= 60) {
			llGeloest.setBackgroundResource(R.drawable.scoreinfo_good);
			tvBewertung.setText(R.string.good);
			tvScore.setText(getString(R.string.score, score));
			tvSterne.setText("+" + 1);
		} else {
			llGeloest.setBackgroundResource(R.drawable.scoreinfo_bad);
			tvBewertung.setText(R.string.bad);
			tvScore.setText(getString(R.string.score, score));
			tvSterne.setText("+" + 0);
		}

	}

	/**
	 * Marks the logo solved, stores the input and adds stars to score row 1: +2 at score 100, +1
	 * from 60 to 99, nothing otherwise. It must run after all deductions for this logo.
	 */
	final void setGeloestFlag(final String input) {

		// Läuft synchron im aktuellen Thread (run() statt start()):
		new Thread(new Runnable() {
			public void run() {

				ContentValues cv = new ContentValues();
				cv.put("isGeloest", 1);
				cv.put("letzteEingabe", input);
				db.update("marken", cv, "ID = " + logoID, null);

				// Score hinzufügen:
				if (score == 100) {
					// Far too easy!
					Cursor c2 = db.rawQuery(
							"SELECT sterne FROM score WHERE ID = 1", null);
					c2.moveToNext();
					ContentValues cv2 = new ContentValues();
					cv2.put("sterne", (c2.getInt(0) + 2));
					db.update("score", cv2, "ID = 1", null);
					// Cursor freigeben:
					c2.close();
				} else if (score >= 60) {
					// Easy one, eh? :-)
					Cursor c2 = db.rawQuery(
							"SELECT sterne FROM score WHERE ID = 1", null);
					c2.moveToNext();
					ContentValues cv2 = new ContentValues();
					cv2.put("sterne", (c2.getInt(0) + 1));
					db.update("score", cv2, "ID = 1", null);
					// Cursor freigeben:
					c2.close();
				}

				// Aktualisieren:
				aktualisiereSterne();

				try {
					// Prüfe Achievements:
					if (Swarm.isEnabled()) {
						SwarmManager.checkAll(db);
						// Aktualisiere Leaderboard
						SwarmManager.setLeaderboard(db);
					}
				} catch (Exception exc) {
					// Nothing to do here!
				}

			}
		}).run();

	}

	/**
	 * Subtracts from the logo score and persists it, clamping at 0. Score 4 minus 5 stores 0 and
	 * resets the field to 0. A null input leaves letzteEingabe unchanged.
	 */
	final void dekrementScore(final int abzug, final String input) {

		// Läuft synchron im aktuellen Thread (run() statt start()):
		new Thread(new Runnable() {
			public void run() {

				score = (score - abzug);
				ContentValues cv = new ContentValues();
				if (score > 0) {

					// score wird gespeichert:
					cv.put("score", score);

					// wenn die input nicht null ist, wird sie als letzte
					// Eingabe abgespeichert:
					if (input != null)
						cv.put("letzteEingabe", input);
					db.update("marken", cv, "ID = " + logoID, null);

				} else {
					// Score nicht negativ werden lassen, letzten Versuch
					// speichern:
					
					cv.put("score", 0);
					// wenn die input nicht null ist, wird sie als letzte Eingabe abgespeichert:
					if (input != null)
						cv.put("letzteEingabe", input);
					db.update("marken", cv, "ID = " + logoID, null);

					score = 0;

				}

			}
		}).run();

	}

	/**
	 * Loads the marken row for logoID into fields. Every other method relies on these fields being
	 * set.
	 */
	private final void getLogoInfos() {

		// Läuft synchron im aktuellen Thread (run() statt start()):
		new Thread(new Runnable() {
			public void run() {

				Cursor c1 = db
						.rawQuery(
								"SELECT bildname, alternative, isGeloest, letzteEingabe, score, wiki, wikide, website FROM marken WHERE ID = "
										+ logoID, null);
				c1.moveToNext();

				bildname = c1.getString(0);

				// split takes a regex, hence the escaped pipe. Entry 0 is the brand name shown
				// once solved. An empty column yields a single "" entry.
				loesungen = c1.getString(1).split("\\|");
				isLogoGeloest = c1.getInt(2);
				letzteEingabe = c1.getString(3);
				score = c1.getInt(4);
				markenname = loesungen[0];
				webseite = c1.getString(7);

				// Wiki-Link bestimmen:
				String[] arrWiki = { c1.getString(5), c1.getString(6) };
				wikiurl = "";

				if (arrWiki[0].length() > 0 || arrWiki[1].length() > 0) {

					// Wiki-String auslesen:

					final Locale l = Locale.getDefault();
					// German locales prefer wikide and fall back to the English title. Other
					// locales do the reverse. Stored full URLs are reduced to the title by
					// removing the prefix first. Example: wiki "FC_Bayern_Munich" with an empty
					// wikide gives the English URL even on a German device.
					if (l.getDisplayLanguage().equals(
							Locale.GERMAN.getDisplayLanguage())) {

						// Erzeuge Wikipedia-String:
						arrWiki[1] = arrWiki[1].replaceAll(wikide, "");
						if (arrWiki[1].length() > 0) {
							wikiurl = wikide + arrWiki[1];
						} else {
							wikiurl = wikien + arrWiki[0].replaceAll(wikien, "");
						}

					} else {

						// Englisch-URL:
						arrWiki[0] = arrWiki[0].replaceAll(wikien, "");
						if (arrWiki[0].length() > 0) {
							wikiurl = wikien + arrWiki[0];
						} else {
							wikiurl = wikide + arrWiki[1].replaceAll(wikide, "");
						}

					}

				}

				// Cursor freigeben:
				c1.close();

			}
		}).run();

	}

	/**
	 * Both columns are integers, so SQLite divides as integers. sterne 23 and hints 2 give 4 - 2 =
	 * 2 tips and 23 - 10 = 13 stars. The call also refreshes anzSterne and anzJoker.
	 */
	private int getAnzTipps() {
		Cursor c2 = db
				.rawQuery(
						"SELECT sterne/5-hints, (sterne-(5*hints)), joker FROM score WHERE ID = 1",
						null);
		c2.moveToNext();
		anzTipps = c2.getInt(0);
		anzSterne = c2.getInt(1);
		anzJoker = c2.getInt(2);

		c2.close();

		return anzTipps;
	}

	/**
	 * Same query as getAnzTipps with the first two columns swapped. It also writes to three views,
	 * so it must run on the UI thread.
	 */
	private void aktualisiereSterne() {
		Cursor c3 = db
				.rawQuery(
						"SELECT (sterne-(5*hints)), sterne/5-hints, joker FROM score WHERE ID = 1",
						null);
		c3.moveToNext();

		anzSterne = c3.getInt(0);
		anzTipps = c3.getInt(1);
		anzJoker = c3.getInt(2);

		// Herzen-/Tipps-Anzeige:
		tvAllSterne.setText(c3.getString(0));
		tvUseHints.setText(c3.getString(1));
		
		TextView tvJoker = (TextView) findViewById(R.id.tvJoker);
		tvJoker.setText("" + (anzJoker / Konstanten.KOSTEN_JOKER));
		
		//Cursor schließen:
		c3.close();
	}

	/**
	 * Every non-empty submission, including a correct one, adds 1 to trys row 1.
	 */
	final void saveLastInput(final String input) {

		// Läuft synchron im aktuellen Thread (run() statt start()):
		new Thread(new Runnable() {
			public void run() {

				// Letzte Eingabe speichern:
				ContentValues cv = new ContentValues();
				cv.put("letzteEingabe", input);
				db.update("marken", cv, "ID = " + logoID, null);

				// trys plus 1
				db.execSQL("UPDATE trys SET trys=trys+1 WHERE ID = 1");

			}
		}).run();

	}

	void makeToast(String msg) {

		// Toast mit eigenem Layout anzeigen:
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.toast_layout,
				(ViewGroup) findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		final Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes the database before super handles the key. onDestroy closes it again, which is
		// why each close is wrapped in try.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (db!=null)
				try {
					db.close();
				} catch (Exception exc) {
					// Nothing to do here!
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (db!=null)
			try {
				db.close();
			} catch (Exception exc) {
				// Nothing to do here!
			}
	}

	

	/**
	 * Normalizes both sides of the comparison in inArray. It removes spaces, apostrophes, dots,
	 * hyphens, "&" and the digit 1, and folds the listed characters onto plain vowels.
	 * "real-madrid" and "real madrid" both become "realmadrid".
	 */
	private String replaceAkzente(String s) {

		// Sonderzeichen ersetzen
		s = s.replace(" ", "").replace("'", "").replaceAll("[\u00cb\u00c8\u00cd\u00ce]", "e")
				.replaceAll("[\u02da\u02d8]", "u")
				.replaceAll("[\u00d4\u00d3]", "i")
				.replaceAll("[\u2021\u201a]", "a")
				.replaceAll("\u2018", "o")
				.replace("\u00f6", "o").replace("\u00fc", "u").replace("\u00e4", "a").replace("\u00ee", "i").replace("\u00e9", "e").replace("\u00e8", "e").replace(".", "").replace("-", "").replace("&", "").replace("1", "");

		return (s);

	}

	/**
	 * Classic edit distance in O(n*m) time and O(n) memory. "kitten" to "sitting" gives 3. A null
	 * argument throws, and an empty string returns the other string's length.
	 */
	final int getLevenshteinDistance(String s, String t) {
		if (s == null || t == null) {
			throw new IllegalArgumentException("Strings must not be null");
		}

		/*
		 * Instead of a full matrix of size s.length() + 1 by t.length() + 1,
		 * only two single-dimensional arrays of length s.length() + 1 are kept:
		 * d holds the current row, p the previous one. After each character of
		 * t the two arrays are swapped instead of copied.
		 */

		int n = s.length(); // length of s
		int m = t.length(); // length of t

		if (n == 0) {
			return m;

		} else if (m == 0) {
			return n;

		}

		int p[] = new int[n + 1]; // 'previous' cost array, horizontally
		int d[] = new int[n + 1]; // cost array, horizontally
		int _d[]; // placeholder to assist in swapping p and d

		// indexes into strings s and t
		int i; // iterates through s
		int j; // iterates through t

		char t_j; // jth character of t

		int cost; // cost

		for (i = 0; i <= n; i++) {
			p[i] = i;
		}

		for (j = 1; j <= m; j++) {
			t_j = t.charAt(j - 1);
			d[0] = j;

			for (i = 1; i <= n; i++) {
				cost = s.charAt(i - 1) == t_j ? 0 : 1;
				// minimum of cell to the left+1, to the top+1, diagonally left
				// and up +cost
				d[i] = Math.min(Math.min(d[i - 1] + 1, p[i] + 1), p[i - 1]
						+ cost);
			}

			// copy current distance counts to 'previous row' distance counts
			_d = p;
			p = d;
			d = _d;
		}

		// our last action in the above loop was to switch d and p, so p now
		// actually has the most recent cost counts
		return p[n];
	}

	/**
	 * Callers pass search already lowercased and trimmed. The entries are lowercased and trimmed
	 * here.
	 */
	final boolean inArray(String search, String[] arr) {
		// strtolower and find
		boolean found = false;
		for (int i = 0; i < arr.length; i++) {
			if (replaceAkzente(arr[i].toLowerCase().trim()).equals(
					replaceAkzente((search)))) {
				found = true;
				break;
			}
		}
		return (found);
	}

	/**
	 * updateSterne has no WHERE clause, so the +25 goes to every row in score. The view update is
	 * posted with runOnUiThread.
	 */
	@Override
	protected void videoBonus() {
		// +25 Herzen:
		updateSterne(25);

		// Herzen-Anzeige aktualisieren:
		Cursor c2 = db
				.rawQuery(
						"SELECT (sterne-(5*hints)) FROM score WHERE ID = 1",
						null);
		c2.moveToNext();
		final int stars = c2.getInt(0);
		c2.close();

		runOnUiThread(new Runnable() {
			public void run() {
				tvAllSterne.setText("" + stars);
			}
		});

	}

	private void updateSterne(int anzahl) {
		db.execSQL("UPDATE score SET sterne = sterne + " + anzahl);
	}

	boolean isHintOut = false;

	public void actionAnimateHints(View v) {

		// Keyboard hide:
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final EditText etMarke = (EditText) findViewById(R.id.etMarkenname);

		// Opening slides rlHints left by 84% of its width: a 500 px panel moves to translationX
		// -420. Closing returns it to 0. Button states are re-read from tipps on each opening.
		View v1 = findViewById(R.id.rlHints);

		if (isHintOut) {
			isHintOut = false;
			// Open Keyboard:
			if (isLogoGeloest == 0)
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			// Hints animiert verbergen:
			ObjectAnimator.ofFloat(v1, "translationX", new float[] { 0f })
					.start();
		} else {
			isHintOut = true;
			// Close Keyboard
			imm.hideSoftInputFromWindow(etMarke.getWindowToken(), 0);
			// Button-State setzen:
			if (isLogoGeloest == 0) {
				if (isTipUsed(1)) {
					bTip1.setEnabled(false);
					bTip1.startAnimation(alphaDown);

					if (isTipUsed(2)) {
						bTip2.setEnabled(false);
						bTip2.startAnimation(alphaDown);
					} else {
						bTip2.setEnabled(true);
						bTip2.startAnimation(alphaUp);
					}

				} else {
					bTip1.setEnabled(true);
					bTip1.startAnimation(alphaUp);
					bTip2.setEnabled(false);
					bTip2.startAnimation(alphaDown);
				}
			} else {
				bTip1.setEnabled(false);
				bTip1.startAnimation(alphaDown);
				bTip2.setEnabled(false);
				bTip2.startAnimation(alphaDown);
			}
			// Hints unsichtbar animieren:

			ObjectAnimator.ofFloat(v1, "translationX",
					new float[] { (int) (-1 * v1.getWidth() * .84) }).start();

		}

	}

	/**
	 * Writes the absolute in-memory value. anzJoker must be current from getAnzTipps or
	 * aktualisiereSterne, or the stored count is overwritten.
	 */
	public final void updateJoker(final int anz) {

		anzJoker += anz;

		// Läuft synchron im aktuellen Thread (run() statt start()):
		new Thread(new Runnable() {
			public void run() {
				ContentValues cv = new ContentValues();
				cv.put("joker", anzJoker);
				db.update("score", cv, "ID = 1", null);
			}
		}).run();

	}

	public void actionShopCoins(View v) {
		// Tastatur schließen:
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final EditText etMarke = (EditText) findViewById(R.id.etMarkenname);
		imm.hideSoftInputFromWindow(etMarke.getWindowToken(), 0);

		// Zum Shop wechseln ...
		startActivityForResult(new Intent(getBaseContext(), InAppPurchase.class),
				INAPP);

	}

	public void actionShopStars(View v) {

		// Tastatur schließen:
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		final EditText etMarke = (EditText) findViewById(R.id.etMarkenname);
		imm.hideSoftInputFromWindow(etMarke.getWindowToken(), 0);

		// Zum Shop wechseln ...
		startActivityForResult(new Intent(getBaseContext(),
				InAppPurchaseStars.class), INAPPSTARS);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// RESULT_OK = Erfolg, Anzahl wird übergeben
		if (resultCode == InAppPurchase.RESULT_OK && requestCode == INAPP) {

			// A result with RESULT_OK must carry extras, otherwise getExtras() is null here.
			int anz = data.getExtras().getInt("NEW_COINS");

			// Anzahl Coins holen:
			TextView tvJoker = (TextView) findViewById(R.id.tvJoker);
			int curValue = 0;

			try {
				// A non-numeric view text counts as 0.
				curValue = Integer.parseInt(tvJoker.getText().toString());
			} catch (Exception exc) {
				// Nothing to do here!
			}
			curValue += anz;
			tvJoker.setText("" + (curValue / Konstanten.KOSTEN_JOKER));

			// Herzen-Anzeige aktualisieren:
			aktualisiereSterne();

		} else if (resultCode == InAppPurchaseStars.RESULT_OK
				&& requestCode == INAPPSTARS) {

			int anz = data.getExtras().getInt("NEW_STARS");

			TextView tvAllSterne = (TextView) findViewById(R.id.tvAllSterne);
			TextView tvUseHints = (TextView) findViewById(R.id.tvUseHints);

			// Erhaltene Juwelen hochzählen:
			int curValue = 0;
			try {
				curValue = Integer.parseInt(tvAllSterne.getText().toString());
			} catch (Exception exc) {
				// Nothing to do here!
			}
			curValue += anz;
			// This shows stars/5 without subtracting hints, until aktualisiereSterne replaces it
			// below.
			tvUseHints.setText("" + (curValue / 5));
			tvAllSterne.setText("" + curValue);
			
			
			// Herzen-Anzeige aktualisieren:
			aktualisiereSterne();

		}

	}

	// Zugriff für CheckAnswerRunnable:
	String[] getLoesungen() {
		return loesungen;
	}

	String getMarkenname() {
		return markenname;
	}

	String getWebseite() {
		return webseite;
	}

	Button getBTip1() {
		return bTip1;
	}

	int getLevel() {
		return level;
	}

}
