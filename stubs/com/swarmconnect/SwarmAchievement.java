// Stand-in for Swarm's achievements: the app's achievements live in memory, keyed by their ids,
// and the callback gets them at once.
package com.swarmconnect;

import java.util.HashMap;
import java.util.Map;

public class SwarmAchievement {

	public interface GotAchievementsMapCB {
		void gotMap(Map<Integer, SwarmAchievement> achievements);
	}

	/** The ids that the app's SwarmManager names. */
	private static final int[] IDS = { 4213, 4215, 4217, 4219, 4221, 4223, 4225, 4227, 4229,
			4231, 4233, 4235, 4237, 4239, 4241, 4243, 4245 };
	private static final Map<Integer, SwarmAchievement> achievements = new HashMap<Integer, SwarmAchievement>();

	static {
		for (int id : IDS) {
			achievements.put(id, new SwarmAchievement());
		}
	}

	public boolean unlocked = false;

	public void unlock() {
		unlocked = true;
	}

	public static void getAchievementsMap(GotAchievementsMapCB callback) {
		callback.gotMap(achievements);
	}
}
