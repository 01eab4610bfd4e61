/*
 * Brings the local logoquiz.sqlite database up to date by running numbered SQL scripts from the
 * assets folder. The constructor opens a single transaction around them.
 */
package de.prilerex.fussballquiz;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class UpdateApp {

	private final Context context;
	final SQLiteDatabase db;

	public UpdateApp(final Context context, final int versionscode)
			throws SQLException, IOException {
		this.context = context;
		db = context.openOrCreateDatabase("logoquiz.sqlite",
				Context.MODE_PRIVATE, null);
		db.beginTransaction();
		// Runs scripts versionscode through 14 in ascending order inside one transaction. A
		// versionscode above 14 runs none, and a failing script rolls all of them back.
		try {
			for (int i = versionscode; i <= 14; i++) {
				update(i);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Executes each line of assets/update/<version>.sql as a separate statement, so no statement
	 * may span lines. Closing the reader also closes the asset stream, and a missing script throws
	 * IOException to the constructor.
	 */
	private final void update(final int version) throws IOException {
		AssetManager am = context.getAssets();
		InputStream is = am.open("update/" + version + ".sql");
		InputStreamReader inputStreamReader = new InputStreamReader(is);
		BufferedReader bf = new BufferedReader(inputStreamReader);
		String line;
		try {
			while ((line = bf.readLine()) != null) {
				db.execSQL(line);
			}
		} finally {
			bf.close();
		}
	}
}
