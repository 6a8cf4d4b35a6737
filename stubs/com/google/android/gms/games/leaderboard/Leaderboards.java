package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.StandInPlayGames;

/** Stand-in for Play Games' Leaderboards: the stand-in service keeps the last score per leaderboard. */
public class Leaderboards {
	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		StandInPlayGames.submitScore(leaderboardId, score);
	}
}
