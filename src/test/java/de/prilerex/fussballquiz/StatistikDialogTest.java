/*
 * Tests the statistics dialog opened from the start screen, and its reset confirmation, against
 * progress written into the database before each test. Pressing bJa in the reset dialog must clear
 * all progress and refresh the statistics dialog, which stays open. Pressing bNein must change
 * nothing.
 */
package de.prilerex.fussballquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatistikDialogTest {

	private SQLiteDatabase db;

	/**
	 * Writes two logos solved with score 80 each, an unsolved logo whose score is changed to 93,
	 * seven tries, the tips of logo 1 marked used, 23 stars and 2 hints.
	 */
	@Before
	public void progress() {
		db = RuntimeEnvironment.getApplication().openOrCreateDatabase("logoquiz.sqlite", 0, null);
		db.execSQL("UPDATE marken SET isGeloest = 1, score = 80, letzteEingabe = 'x' WHERE id IN (1, 2)");
		db.execSQL("UPDATE marken SET score = 93 WHERE id = 3");
		db.execSQL("UPDATE trys SET trys = 7 WHERE ID = 1");
		db.execSQL("UPDATE tipps SET used = 1 WHERE logoid = 1");
		db.execSQL("UPDATE score SET sterne = 23, hints = 2 WHERE ID = 1");
	}

	private Dialog open() {
		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		start.findViewById(R.id.bStatistik).performClick();
		// The click shows the dialog without returning it, so the test takes the latest dialog
		// that Robolectric recorded.
		return ShadowDialog.getLatestDialog();
	}

	private static String[] shown(Dialog d) {
		int[] ids = { R.id.tvScore, R.id.tvAnzLogos, R.id.tvAnzTrys, R.id.tvAnzTips };
		String[] s = new String[4];
		for (int i = 0; i < 4; i++)
			s[i] = ((TextView) d.findViewById(ids[i])).getText().toString();
		return s;
	}

	private String query(String sql) {
		Cursor c = db.rawQuery(sql, null);
		c.moveToNext();
		String s = c.getString(0);
		c.close();
		return s;
	}

	private Dialog openReset(Dialog statistik) {
		statistik.findViewById(R.id.bReset).performClick();
		Dialog reset = ShadowDialog.getLatestDialog();
		assertTrue(reset instanceof ResetDialog && reset.isShowing());
		return reset;
	}

	@Test
	public void showsProgress() {
		Dialog d = open();
		assertTrue(d instanceof StatistikDialog && d.isShowing());
		// only solved logos count towards the score
		assertEquals("160 2/34 7 2", String.join(" ", shown(d)));
	}

	@Test
	public void resetWipesProgress() {
		Dialog statistik = open();
		Dialog reset = openReset(statistik);
		reset.findViewById(R.id.bJa).performClick();
		// Runs the work posted to the main thread, so the reset and the dialog refresh finish
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		// After a reset no logo is solved or has typed input, all 34 logos are back at score 100,
		// and no tip is used.
		assertEquals("0 0 34 0", query("SELECT SUM(isGeloest) || ' ' || SUM(letzteEingabe <> '') || ' '"
				+ " || SUM(score = 100) || ' ' || (SELECT SUM(used) FROM tipps) FROM marken"));
		assertEquals("0 0 0", query("SELECT trys || ' ' || (SELECT sterne || ' ' || hints FROM score WHERE ID = 1)"
				+ " FROM trys WHERE ID = 1"));
		// The same statistics dialog shows the cleared counters without being opened again.
		assertEquals("0 0/34 0 0", String.join(" ", shown(statistik)));
		assertFalse(reset.isShowing());
		assertTrue(statistik.isShowing());
	}

	@Test
	public void noKeepsProgress() {
		Dialog statistik = open();
		Dialog reset = openReset(statistik);
		reset.findViewById(R.id.bNein).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(reset.isShowing());
		// SUM(score * isGeloest) counts only solved logos, 80 + 80 = 160, while logo 3 keeps its
		// 93.
		assertEquals("2 2 160 93 2 7 23 2", query("SELECT SUM(isGeloest) || ' ' || SUM(letzteEingabe <> '')"
				+ " || ' ' || SUM(score * isGeloest) || ' ' || (SELECT score FROM marken WHERE id = 3)"
				+ " || ' ' || (SELECT SUM(used) FROM tipps) || ' ' || (SELECT trys FROM trys)"
				+ " || ' ' || (SELECT sterne || ' ' || hints FROM score) FROM marken"));
		assertEquals("160 2/34 7 2", String.join(" ", shown(statistik)));
	}
}
