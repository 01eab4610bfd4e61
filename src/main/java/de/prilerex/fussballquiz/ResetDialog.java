/*
 * Asks the user to confirm resetting all progress and, on yes, switches to the second panel and
 * wipes the game state. The reset marks every logo in marken as unsolved with score 100 and an
 * empty last input, and zeroes the try counter, every used hint flag and the star and hint totals,
 * all in one transaction. It then reloads the statistics dialog passed in, posts a message that
 * cancels this dialog, and reports the score and solved count to analytics. The constructor shows
 * the dialog itself.
 */
package de.prilerex.fussballquiz;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ResetDialog extends Dialog {

	private Context context;
	private StatistikDialog statistikDialog;

	/**
	 * score and solvedLogos are used only in the analytics event, as custom dimensions 1 and 3.
	 */
	public ResetDialog(Context context, StatistikDialog statistikDialog, final int score, final int solvedLogos) {
		super(context, R.style.DialogTranslucent);
		this.context = context;
		this.statistikDialog = statistikDialog;
		setContentView(R.layout.resetdialog);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setCancelable(true);

		findViewById(R.id.bJa).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the question and shows the second panel before the reset starts.
				findViewById(R.id.linearLayout1).setVisibility(View.GONE);
				findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
				reset(score, solvedLogos);
			}
		});

		findViewById(R.id.bNein).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResetDialog.this.cancel();
			}
		});

		TextView tvErgebnis = (TextView) findViewById(R.id.tvErgebnis);
		tvErgebnis.setText(R.string.closeApp);

		show();

	}

	private void reset(int score, int solvedLogos) {
		(new Thread(new Runnable() {
			public void run() {
				SQLiteDatabase db = context.openOrCreateDatabase("logoquiz.sqlite", SQLiteDatabase.OPEN_READWRITE, null);

				db.beginTransaction();
				
					ContentValues contentValues = new ContentValues();
					contentValues.put("isGeloest", 0);
					contentValues.put("score", 100);
					contentValues.put("letzteEingabe", "");
					// An empty where clause updates every row of the table.
					db.update("marken", contentValues, "", null);

					ContentValues contentValues1 = new ContentValues();
					contentValues1.put("trys", "0");
					db.update("trys", contentValues1, "ID=1", null);

					ContentValues contentValues2 = new ContentValues();
					contentValues2.put("used", 0);
					db.update("tipps", contentValues2, "", null);

					ContentValues contentValues3 = new ContentValues();
					contentValues3.put("sterne", 0);
					contentValues3.put("hints", 0);
					db.update("score", contentValues3, "", null);
					

				// Marks the transaction successful so endTransaction commits all four updates
				// together.
				db.setTransactionSuccessful();
				db.endTransaction();

				try{
					db.close();
				} catch(Exception e){}


				// Reloads the statistics so they show the reset values.
				statistikDialog.loadStatistik();
				// Closing goes through the handler, which cancels the dialog on the thread that
				// owns the handler.
				handlerEvent.sendEmptyMessage(0);
			}
		})).run();

		try {
			Tracker t = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
			t.send(new HitBuilders.EventBuilder()
				      .setCategory("Settings")
				      .setAction("Reset Game")
				      .setCustomDimension(1, score + "")
				      .setCustomDimension(3, solvedLogos + "")
				      .build());
		} catch (Exception e) {
		}
		
	}

	/**
	 * Message 0 closes the dialog; other codes go to the default handling.
	 */
	private Handler handlerEvent = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ResetDialog.this.cancel();
				break;
			default:

				super.handleMessage(msg);
				break;
			}
		}
	};

}
