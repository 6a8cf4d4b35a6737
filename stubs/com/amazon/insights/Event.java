// Stand-in for the A/B testing SDK's Event: a named event.
package com.amazon.insights;

public class Event {
    private final String name;

    Event(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
