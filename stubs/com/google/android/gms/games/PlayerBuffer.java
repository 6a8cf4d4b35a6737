package com.google.android.gms.games;

import java.util.Iterator;
import java.util.List;

/** Stand-in for Play Games' PlayerBuffer: the players of one load; close() releases them. */
public class PlayerBuffer {
	private final List<Player> players;

	public PlayerBuffer(List<Player> players) {
		this.players = players;
	}

	public int getCount() {
		return players.size();
	}

	public Iterator<Player> iterator() {
		return players.iterator();
	}

	public void close() {
		players.clear();
	}
}
