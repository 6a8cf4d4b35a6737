// Stand-in for the A/B testing SDK's InsightsError: the reason a request failed.
package com.amazon.insights.error;

public class InsightsError {
    private final String message;

    public InsightsError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
