/*
 * Keeps only id, display name and hi-res image URL, unlike Play Games' much larger Player.
 */
package com.google.android.gms.games;

/** Stand-in for a Play Games player. */
public class Player {
	private final String playerId;
	private final String displayName;
	private final String hiResImageUrl;

	public Player(String playerId, String displayName, String hiResImageUrl) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.hiResImageUrl = hiResImageUrl;
	}

	public String getPlayerId() {
		return playerId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getHiResImageUrl() {
		return hiResImageUrl;
	}
}
