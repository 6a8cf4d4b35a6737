package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.StandInPlayGames;

/** Stand-in for Google+'s Account part: clearing the default account signs the player out. */
public class Account {
	public void clearDefaultAccount(GoogleApiClient client) {
		StandInPlayGames.signOut();
	}
}
