/*
 * Drives quiz screens through their EditText and buttons. It checks which achievements
 * SwarmManager unlocks and what score it submits to leaderboard 2153, and checks how the
 * application counts interstitial calls.
 */
package de.prilerex.fussballquiz;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmLeaderboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwarmManagerTest {

	private static SwarmLeaderboard board;

	/** The stand-in keeps its state in statics: lock all achievements and clear the board. */
	@Before
	public void reset() {
		SwarmAchievement.getAchievementsMap(m -> {
			for (SwarmAchievement a : m.values())
				a.unlocked = false;
		});
		// The callback runs before getLeaderboardById returns, so board is already set on the next
		// line.
		SwarmLeaderboard.getLeaderboardById(2153, b -> board = b);
		board.score = 0;
		// unlocked() treats a null map as all achievements locked.
		SwarmManager.swarmAchievements = null;
		Robolectric.buildActivity(StartScreen.class).setup();
	}

	private static boolean unlocked(int id) {
		return SwarmManager.swarmAchievements != null && SwarmManager.swarmAchievements.get(id).unlocked;
	}

	private static Activity quiz(int logo) {
		Intent i = new Intent().putExtra("level", 1).putExtra("logoid", logo);
		return Robolectric.buildActivity(LogoAufgabeActivity.class, i).setup().get();
	}

	private static void answer(Activity q, String text) {
		((EditText) q.findViewById(R.id.etMarkenname)).setText(text);
		q.findViewById(R.id.bCheck).performClick();
	}

	@Test
	public void solvingUnlocksFirstLogoAndSubmitsScoreSum() {
		Activity q = quiz(1);
		answer(q, "xyz");
		assertFalse(unlocked(SwarmManager.FIRST_LOGO_SOLVED_ACHIEVMENT));
		answer(q, "Bayern München");
		assertTrue(unlocked(SwarmManager.FIRST_LOGO_SOLVED_ACHIEVMENT));
		// Logo 1, solved after one wrong answer, gives 95. Adding 100 for logo 2, solved at the
		// first try, gives 195, so the board gets the sum of the solved scores.
		assertEquals(95, board.score);
		answer(quiz(2), "BVB");
		assertEquals(195, board.score);
	}

	@Test
	public void tenthSolvedLogoOfLevel1UnlocksLevel2() {
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("logoquiz.sqlite", 0, null);
		db.execSQL("UPDATE marken SET isGeloest = 1 WHERE id BETWEEN ? AND ?", new Object[] { 2, 9 });
		db.close();
		answer(quiz(1), "Bayern München");
		// Ids 2 to 9 plus logo 1 make nine solved logos in level 1, one short, and logo 10 is the
		// tenth.
		assertFalse(unlocked(SwarmManager.UNLOCK_LEVEL2_ACHIEVMENT));
		answer(quiz(10), "Chelsea");
		assertTrue(unlocked(SwarmManager.UNLOCK_LEVEL2_ACHIEVMENT));
	}

	@Test
	public void usingATipUnlocksHintAchievement() {
		LogoAufgabeActivity q = (LogoAufgabeActivity) quiz(1);
		// Opening the hint panel alone unlocks nothing; only using a tip does.
		q.actionAnimateHints(q.findViewById(R.id.bUseHints));
		assertFalse(unlocked(SwarmManager.USE_HINT_ACHIEVMENT));
		q.findViewById(R.id.bTip1).performClick();
		assertTrue(unlocked(SwarmManager.USE_HINT_ACHIEVMENT));
	}

	@Test
	public void interstitialCallsCountOneToSevenThenRestart() {
		SCApplication app = (SCApplication) RuntimeEnvironment.getApplication();
		for (int n = 1; n <= 15; n++)
			assertEquals((n - 1) % 7 + 1, app.getInterstitialCalls());
	}
}
