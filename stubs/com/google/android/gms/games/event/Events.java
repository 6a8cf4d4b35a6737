package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.StandInPlayGames;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' Events: counts kept by the stand-in service. A load while the client is
 * not connected answers no events and a status other than STATUS_OK.
 */
public class Events {
	public interface LoadEventsResult extends Result {
		EventBuffer getEvents();
	}

	public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
		StandInPlayGames.increment(eventId, incrementAmount);
	}

	public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
		final Status status = StandInPlayGames.statusFor(client);
		List<Event> events = new ArrayList<Event>();
		if (client.isConnected()) {
			for (Map.Entry<String, Long> count : StandInPlayGames.getEventCounts().entrySet()) {
				events.add(new Event(count.getKey(), count.getValue(), StandInPlayGames.getCurrentPlayer()));
			}
		}
		final EventBuffer buffer = new EventBuffer(events);
		return new PendingResult<LoadEventsResult>(new LoadEventsResult() {
			public Status getStatus() {
				return status;
			}

			public EventBuffer getEvents() {
				return buffer;
			}
		});
	}
}
