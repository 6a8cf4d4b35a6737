package com.google.android.gms.games.event;

import java.util.List;

/** Stand-in for Play Games' EventBuffer: the events of one load; close() releases them. */
public class EventBuffer {
	private final List<Event> events;

	public EventBuffer(List<Event> events) {
		this.events = events;
	}

	public int getCount() {
		return events.size();
	}

	public Event get(int position) {
		return events.get(position);
	}

	public void close() {
		events.clear();
	}
}
