package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.StandInPlayGames;

/**
 * Stand-in for Play Games' Achievements: unlocks are kept by the stand-in service, and the
 * achievements screen is an Intent with action StandInPlayGames.ACTION_ACHIEVEMENTS, asked for only
 * while the client is connected.
 */
public class Achievements {
	public void unlock(GoogleApiClient client, String achievementId) {
		StandInPlayGames.unlock(achievementId);
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return new Intent(StandInPlayGames.ACTION_ACHIEVEMENTS);
	}
}
