package com.google.android.gms.games.event;

import com.google.android.gms.games.Player;

/**
 * Stand-in for a Play Games event: its id and count for a player. The stand-in keeps no event
 * names, descriptions or icons: the name is the id, the description empty, the icon null.
 */
public class Event {
	private final String eventId;
	private final long value;
	private final Player player;

	public Event(String eventId, long value, Player player) {
		this.eventId = eventId;
		this.value = value;
		this.player = player;
	}

	public String getEventId() {
		return eventId;
	}

	public String getName() {
		return eventId;
	}

	public String getDescription() {
		return "";
	}

	public long getValue() {
		return value;
	}

	public Player getPlayer() {
		return player;
	}

	public String getIconImageUrl() {
		return null;
	}
}
