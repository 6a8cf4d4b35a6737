// Stand-in for the A/B testing SDK's EventClient: keeps recorded events and submits them to the stand-in server.
package com.amazon.insights;

import java.util.ArrayList;
import java.util.List;

public class EventClient {
    private final List<Event> recorded = new ArrayList<Event>();

    EventClient() {
    }

    public Event createEvent(String name) {
        return new Event(name);
    }

    public void recordEvent(Event event) {
        recorded.add(event);
    }

    public void submitEvents() {
        StandInInsightsServer.submit(recorded);
        recorded.clear();
    }
}
