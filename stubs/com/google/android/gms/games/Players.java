package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games' Players: the signed-in player and loads of invitable and connected
 * players from the stand-in service. A load while the client is not connected answers no players
 * and a status other than STATUS_OK.
 */
public class Players {
	public interface LoadPlayersResult extends Result {
		PlayerBuffer getPlayers();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return StandInPlayGames.getCurrentPlayer();
	}

	public PendingResult<LoadPlayersResult> loadInvitablePlayers(GoogleApiClient client, int pageSize, boolean forceReload) {
		return answer(client, client.isConnected() ? StandInPlayGames.nextInvitablePage(true, pageSize) : null);
	}

	public PendingResult<LoadPlayersResult> loadMoreInvitablePlayers(GoogleApiClient client, int pageSize) {
		return answer(client, client.isConnected() ? StandInPlayGames.nextInvitablePage(false, pageSize) : null);
	}

	public PendingResult<LoadPlayersResult> loadConnectedPlayers(GoogleApiClient client, boolean forceReload) {
		return answer(client, client.isConnected() ? StandInPlayGames.getConnectedPlayers() : null);
	}

	private static PendingResult<LoadPlayersResult> answer(GoogleApiClient client, List<Player> players) {
		final Status status = StandInPlayGames.statusFor(client);
		final PlayerBuffer buffer = new PlayerBuffer(players != null ? players : new ArrayList<Player>());
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
			public Status getStatus() {
				return status;
			}

			public PlayerBuffer getPlayers() {
				return buffer;
			}
		});
	}
}
