/*
 * Reads aggregate figures from the quiz database in one query and fills four text views. score and
 * solvedLogos are kept in fields so that the reset button's handler can pass them to ResetDialog
 * together with this dialog. loadStatistik is public and re-queries the database each time it
 * runs.
 */
package de.prilerex.fussballquiz;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

/**
 * Statistics, shown by its own constructor: total score, solved logos, tries and tips used. Reset
 * opens the ResetDialog.
 */
public class StatistikDialog extends Dialog {

	private Context context;
	private int score, solvedLogos;

	public StatistikDialog(Context context) {
		super(context, R.style.DialogTranslucent);
		this.context = context;
		setContentView(R.layout.statistikdialog);
		setCancelable(true);

		loadStatistik();

		findViewById(R.id.bReset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ResetDialog(StatistikDialog.this.context, StatistikDialog.this, score, solvedLogos);
			}
		});

		show();
	}

	public void loadStatistik() {
		SQLiteDatabase db = context.openOrCreateDatabase("logoquiz.sqlite", SQLiteDatabase.OPEN_READWRITE, null);
		// Scalar subqueries always yield exactly one row, so moveToNext lands on it without a
		// check. trys and hints are read from the row with ID 1 of their tables.
		Cursor c = db.rawQuery("SELECT (SELECT SUM(score) FROM marken WHERE isGeloest = 1), "
				+ "(SELECT COUNT(id) FROM marken WHERE isGeloest = 1), (SELECT COUNT(id) FROM marken), "
				+ "(SELECT trys FROM trys WHERE ID = 1), (SELECT hints FROM score WHERE ID = 1)", null);
		c.moveToNext();
		score = c.getInt(0);
		solvedLogos = c.getInt(1);
		((TextView) findViewById(R.id.tvScore)).setText("" + score);
		((TextView) findViewById(R.id.tvAnzLogos)).setText(solvedLogos + "/" + c.getInt(2));
		((TextView) findViewById(R.id.tvAnzTrys)).setText(c.getString(3));
		((TextView) findViewById(R.id.tvAnzTips)).setText(c.getString(4));
		// Cursor and database are opened and closed within each call, so no connection is held
		// between refreshes.
		c.close();
		db.close();
	}
}
