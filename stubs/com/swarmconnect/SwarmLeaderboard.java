// Stand-in for Swarm's leaderboards: each board lives in memory and keeps the last score
// submitted to it.
package com.swarmconnect;

import java.util.HashMap;
import java.util.Map;

public class SwarmLeaderboard {

	public interface GotLeaderboardCB {
		void gotLeaderboard(SwarmLeaderboard leaderboard);
	}

	private static final Map<Integer, SwarmLeaderboard> boards = new HashMap<Integer, SwarmLeaderboard>();

	public int score;

	public void submitScore(int score) {
		this.score = score;
	}

	public static void getLeaderboardById(int id, GotLeaderboardCB callback) {
		SwarmLeaderboard board = boards.get(id);
		if (board == null) {
			board = new SwarmLeaderboard();
			boards.put(id, board);
		}
		callback.gotLeaderboard(board);
	}
}
