/*
 * Checks the first launch: the launcher intent resolves to StartScreen, the seeded database holds
 * the expected levels and starting credit, and Play opens LevelActivity with level 1 showing no
 * solved logo. A second test checks that running start-up again keeps a solved logo.
 */
package de.prilerex.fussballquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	/**
	 * Runs a query that is expected to return one row with one integer and returns that value,
	 * reading the same database file the app seeded, opened by its name.
	 */
	private static int count(String sql) {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("logoquiz.sqlite", 0, null);
		Cursor c = db.rawQuery(sql, null);
		c.moveToNext();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	@Test
	public void startShowsStartScreenOnSeedAndPlayOpensLevelOne() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("de.prilerex.fussballquiz");
		assertEquals(StartScreen.class.getName(), launch.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(StartScreen.class, launch).setup().get();
		assertEquals("Play", ((TextView) start.findViewById(R.id.bStartGame)).getText().toString());
		assertEquals(12, count("SELECT COUNT(id) FROM marken WHERE level = 1"));
		// Besides level 1 with its 12 logos there are 11 further levels, so 12 levels in all.
		assertEquals(11, count("SELECT COUNT(DISTINCT level) FROM marken WHERE level > 1"));
		// Integer division: for example, 10 stars and 1 used hint give 10/5 - 1 = 1, which is the
		// least this test accepts.
		assertTrue(count("SELECT sterne/5 - hints FROM score WHERE ID = 1") >= 1);
		assertTrue(count("SELECT joker FROM score WHERE ID = 1") >= Konstanten.KOSTEN_JOKER);

		start.findViewById(R.id.bStartGame).performClick();
		Intent play = shadowOf(start).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName(), play.getComponent().getClassName());
		LevelActivity levels = Robolectric.buildActivity(LevelActivity.class, play).setup().get();
		Gallery gallery = (Gallery) levels.findViewById(R.id.mygallery);
		// The gallery's first item stands for level 1, and 0/12 means none of its 12 logos is
		// solved.
		TextView tvLogos = (TextView) gallery.getAdapter().getView(0, null, gallery).findViewById(R.id.tvLogos);
		assertEquals("0/12", tvLogos.getText().toString());
	}

	@Test
	public void secondStartKeepsSolvedLogo() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("logoquiz.sqlite", 0, null);
		db.execSQL("UPDATE marken SET isGeloest = 1 WHERE id = ?", new Object[] { 1 });
		db.close();
		// Calling onCreate again runs the app's start-up a second time, and that must not
		// overwrite the solved flag with fresh seed data.
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(1, count("SELECT isGeloest FROM marken WHERE id = 1"));
	}
}
