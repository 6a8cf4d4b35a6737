// Stand-in for the A/B testing server: holds variable values a test assigns and the events submitted.
package com.amazon.insights;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInInsightsServer {
    private static final Map<String, Map<String, Object>> variables = new HashMap<String, Map<String, Object>>();
    private static final List<String> submitted = new ArrayList<String>();

    public static void assign(String projectName, String name, Object value) {
        if (!variables.containsKey(projectName)) {
            variables.put(projectName, new HashMap<String, Object>());
        }
        variables.get(projectName).put(name, value);
    }

    public static List<String> submittedEventNames() {
        return new ArrayList<String>(submitted);
    }

    public static void reset() {
        variables.clear();
        submitted.clear();
    }

    /**
     * Returns a copy, so later assign calls do not change a Variation already handed out.
     */
    static Map<String, Object> variables(String projectName) {
        return variables.containsKey(projectName)
                ? new HashMap<String, Object>(variables.get(projectName)) : new HashMap<String, Object>();
    }

    static void submit(List<Event> events) {
        for (Event event : events) {
            submitted.add(event.getName());
        }
    }
}
