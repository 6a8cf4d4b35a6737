// Stand-in for the A/B testing SDK's Variation: one project's assigned variables, else the defaults.
package com.amazon.insights;

import java.util.Map;

public class Variation {
    private final Map<String, Object> variables;

    Variation(Map<String, Object> variables) {
        this.variables = variables;
    }

    public String getVariableAsString(String name, String defaultValue) {
        return variables.containsKey(name) ? (String) variables.get(name) : defaultValue;
    }

    public int getVariableAsInt(String name, int defaultValue) {
        // An assigned value must be an Integer; any other type makes this cast throw.
        return variables.containsKey(name) ? (Integer) variables.get(name) : defaultValue;
    }

    public double getVariableAsDouble(String name, double defaultValue) {
        return variables.containsKey(name) ? (Double) variables.get(name) : defaultValue;
    }

    public boolean getVariableAsBoolean(String name, boolean defaultValue) {
        return variables.containsKey(name) ? (Boolean) variables.get(name) : defaultValue;
    }
}
