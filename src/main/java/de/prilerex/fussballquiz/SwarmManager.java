/*
 * Syncs quiz progress stored in the local SQLite database with the Swarm service. It counts solved
 * and perfect logos in the marken table, unlocks the matching achievements from a map that the
 * service delivers through a callback, and submits the summed score to one leaderboard. All state
 * is static. The achievement map is set only when callbackAchievement runs, so every unlock path
 * reads whatever map was last delivered. Each public method catches its own database and service
 * exceptions, so none of them reach the caller.
 */
package de.prilerex.fussballquiz;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.swarmconnect.NotificationLeaderboard;
import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmLeaderboard;
import com.swarmconnect.SwarmNotification;
import com.swarmconnect.delegates.SwarmNotificationDelegate;

import java.util.Map;

public final class SwarmManager {

	/**
	 * Counts cached by checkAll on each run; nothing outside checkAll reads them.
	 */
	private static int anzPerfectLogos, anzSolvedLogos;
	/**
	 * Index i holds the solved count of level i + 1; the array has 30 slots, built by
	 * getAnzSolvedLogosPerLevel.
	 */
	private static int[] anzSolvedLogosPerLevel;
	// Achievments (ACHIEVMENTS)
	public static final int SOLVED_30_LOGOS_PERFECT_ACHIEVMENT = 4229,
			SOLVED_70_LOGOS_PERFECT_ACHIEVMENT = 4231,
			SOLVED_150_LOGOS_PERFECT_ACHIEVMENT = 4233,
			SOLVED_30_LOGOS_ACHIEVMENT = 4235,
			SOLVED_70_LOGOS_ACHIEVMENT = 4237,
			SOLVED_150_LOGOS_ACHIEVMENT = 4239,
			USE_HINT_ACHIEVMENT = 4241,
			FACEBOOK_ACHIEVMENT = 4243,
			RATING_ACHIEVMENT = 4245,
			FIRST_LOGO_SOLVED_ACHIEVMENT = 4213,
			UNLOCK_LEVEL2_ACHIEVMENT = 4215,
			UNLOCK_LEVEL5_ACHIEVMENT = 4217,
			SOLVED_LEVEL1_ACHIEVMENT = 4219,
			SOLVED_LEVEL2_ACHIEVMENT = 4221,
			SOLVED_LEVEL3_ACHIEVMENT = 4223,
			SOLVED_LEVEL4_ACHIEVMENT = 4225,
			SOLVED_LEVEL5_ACHIEVMENT = 4227;
	/**
	 * Keyed by achievement id. It stays null until the first callback delivers a map, and each
	 * later delivery replaces the whole reference.
	 */
	public static Map<Integer, SwarmAchievement> swarmAchievements = null;
	// Leaderboards (LEADERBOARDS)
	private static final int LEADERBOARD_ID = 2153;
	/**
	 * Static, so the notification delegate below is registered at most once per process, however
	 * often scores are submitted.
	 */
	private static boolean leaderboardDelegateAdded = false;

	private static final SwarmAchievement.GotAchievementsMapCB callbackAchievement = new SwarmAchievement.GotAchievementsMapCB() {
		@Override
		public void gotMap(Map<Integer, SwarmAchievement> swarmAchievements) {
			SwarmManager.swarmAchievements = swarmAchievements;
		}
	};

	/**
	 * The static map field changes only when callbackAchievement runs, so callers cannot rely on a
	 * new map being present right after this call.
	 */
	public static void initAchievement() {
		SwarmAchievement.getAchievementsMap(callbackAchievement);
	}

	/**
	 * COUNT without GROUP BY always yields exactly one row, so the single moveToNext lands on it;
	 * rows with isGeloest of 1 or more count as solved.
	 */
	private static int getAnzSolvedLogos(final SQLiteDatabase db) {
		Cursor cursor = db
				.rawQuery("SELECT COUNT(ID) FROM marken where isGeloest >= 1",
						null);
		cursor.moveToNext();
		int anz = cursor.getInt(0);
		cursor.close();
		return anz;
	}

	/**
	 * Same single-row count as getAnzSolvedLogos, limited to solved rows whose score is exactly
	 * 100.
	 */
	private static int getAnzPerfectLogos(final SQLiteDatabase db) {
		Cursor cursor = db
				.rawQuery(
						"SELECT COUNT(ID) FROM marken where isGeloest >= 1 AND score=100",
						null);

		cursor.moveToNext();
		int anz = cursor.getInt(0);
		cursor.close();

		return anz;
	}

	/**
	 * Level values map to index level - 1. For example, level 3 with 12 solved rows puts 12 at
	 * index 2. Levels without solved rows stay 0, and a level outside 1 to 30 throws, which
	 * checkAll catches.
	 */
	private static int[] getAnzSolvedLogosPerLevel(final SQLiteDatabase db) {
		Cursor cursor = db
				.rawQuery(
						"SELECT level, COUNT(ID) FROM marken WHERE isGeloest >= 1 GROUP BY level",
						null);
		int[] anzSolvedLogosPerLevel = new int[30];
		while (cursor.moveToNext()) {
			anzSolvedLogosPerLevel[cursor.getInt(0) - 1] = cursor.getInt(1);
		}
		cursor.close();
		return anzSolvedLogosPerLevel;
	}

	/**
	 * Requests a fresh map, reloads all three counts, then walks every id in the map already held
	 * and unlocks each achievement that is still locked and whose threshold is met. If no map has
	 * arrived yet, keySet on null throws, the catch prints it, and nothing is unlocked on that
	 * pass. Ids without a case here are left untouched.
	 */
	public static void checkAll(final SQLiteDatabase db) {
		// Achievements
		initAchievement();

		try {
			anzSolvedLogos = getAnzSolvedLogos(db);
			anzPerfectLogos = getAnzPerfectLogos(db);
			anzSolvedLogosPerLevel = getAnzSolvedLogosPerLevel(db);
			for (Integer achievmentid : swarmAchievements.keySet()) {
				switch (achievmentid) {
				case FIRST_LOGO_SOLVED_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogos >= 1)
							swarmAchievements.get(achievmentid).unlock();
					break;
				// Unlocking level 2 needs 10 solved logos in level 1 (index 0); the level 5 case
				// below reads index 3, which is level 4.
				case UNLOCK_LEVEL2_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogosPerLevel[0] >= 10)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case UNLOCK_LEVEL5_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogosPerLevel[3] >= 10)
							swarmAchievements.get(achievmentid).unlock();
					break;
				// Each SOLVED_LEVEL case needs exactly 30 solved logos in that level, checked with
				// == on index level - 1.
				case SOLVED_LEVEL1_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogosPerLevel[0] == 30)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_LEVEL2_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogosPerLevel[1] == 30)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_LEVEL3_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogosPerLevel[2] == 30)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_LEVEL4_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogosPerLevel[3] == 30)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_LEVEL5_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogosPerLevel[4] == 30)
							swarmAchievements.get(achievmentid).unlock();
					break;
				// The thresholds 30, 70 and 150 are checked independently, so a count of 80
				// unlocks both the 30 and the 70 achievement on the same pass.
				case SOLVED_30_LOGOS_PERFECT_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzPerfectLogos >= 30)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_70_LOGOS_PERFECT_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzPerfectLogos >= 70)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_150_LOGOS_PERFECT_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzPerfectLogos >= 150)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_30_LOGOS_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogos >= 30)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_70_LOGOS_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogos >= 70)
							swarmAchievements.get(achievmentid).unlock();
					break;
				case SOLVED_150_LOGOS_ACHIEVMENT:
					if (!swarmAchievements.get(achievmentid).unlocked)
						if (anzSolvedLogos >= 150)
							swarmAchievements.get(achievmentid).unlock();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts used hints in the tipps table, and any count above zero unlocks the hint achievement
	 * through the no-argument overload. Exceptions here are dropped without logging.
	 */
	public static void checkHintAchievement(final SQLiteDatabase db) {
		try {
			Cursor cursor = db.rawQuery(
					"SELECT count(id) FROM tipps WHERE used = 1", null);
			cursor.moveToNext();
			int anz = cursor.getInt(0);
			cursor.close();
			if (anz > 0)
				checkHintAchievement();
		} catch (Exception e) {

		}
	}

	/**
	 * Requests a fresh map but unlocks from the map already held; with no map yet, the access on
	 * null throws and is swallowed.
	 */
	public static void checkHintAchievement() {
		// unlock achievement
		try {
			initAchievement();
			if (!swarmAchievements.get(USE_HINT_ACHIEVMENT).unlocked) {
				swarmAchievements.get(USE_HINT_ACHIEVMENT).unlock();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the hint check, this requests no map and acts only when Swarm is enabled and a map
	 * already exists. If the map lacks this id, get returns null and the resulting exception is
	 * swallowed.
	 */
	public static void checkFacebookAchievement() {
		// unlock achievement
		try {
			if (Swarm.isEnabled() && swarmAchievements != null) {
				if (!swarmAchievements.get(FACEBOOK_ACHIEVMENT).unlocked) {
					swarmAchievements.get(FACEBOOK_ACHIEVMENT).unlock();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same guard and flow as checkFacebookAchievement, applied to RATING_ACHIEVMENT.
	 */
	public static void checkRatingAchievement() {
		// unlock achievement
		try {
			if (Swarm.isEnabled() && swarmAchievements != null) {
				if (!swarmAchievements.get(RATING_ACHIEVMENT).unlocked) {
					swarmAchievements.get(RATING_ACHIEVMENT).unlock();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sums score over rows with isGeloest equal to 1, where the count queries use >= 1, and passes
	 * the total to the int overload.
	 */
	public static void setLeaderboard(final SQLiteDatabase db) {
		try {
			Cursor cursor = db.rawQuery(
					"SELECT sum(score) FROM marken WHERE isGeloest = 1", null);
			cursor.moveToNext();
			int score = cursor.getInt(0);
			cursor.close();
			setLeaderboard(score);
		} catch (Exception e) {
		}
	}

	/**
	 * Looks up LEADERBOARD_ID and submits the captured score inside the callback, and only when a
	 * leaderboard object comes back.
	 */
	public static void setLeaderboard(final int score) {
		try {
			SwarmLeaderboard.getLeaderboardById(LEADERBOARD_ID,
					new SwarmLeaderboard.GotLeaderboardCB() {
						@Override
						public void gotLeaderboard(
								SwarmLeaderboard leaderboard) {
							if (leaderboard != null) {
								leaderboard.submitScore(score);
							}
						}
					});

			// The delegate is registered on the first call only. It returns true only for
			// leaderboard notifications.
			if (!leaderboardDelegateAdded) {
				Swarm.addNotificationDelegate(new SwarmNotificationDelegate() {

					@Override
					public boolean gotNotification(SwarmNotification notif) {
						if (notif != null) {
							if (notif instanceof NotificationLeaderboard) {
								return true;
							}
						}

						return false;
					}
				});
				leaderboardDelegateAdded = true;
			}
		} catch (Exception e) {
		}
	}
}
