// Stand-in for the A/B testing SDK's entry point: makes credentials and hands out the clients.
package com.amazon.insights;

import android.content.Context;

public class AmazonInsights {
    private final InsightsCredentials credentials;

    private AmazonInsights(InsightsCredentials credentials) {
        this.credentials = credentials;
    }

    public static InsightsCredentials newCredentials(String publicKey, String privateKey) {
        return new InsightsCredentials(publicKey, privateKey);
    }

    /**
     * The context is ignored here; the real SDK needs it to start its clients.
     */
    public static AmazonInsights newInstance(InsightsCredentials credentials, Context context) {
        return new AmazonInsights(credentials);
    }

    public ABTestClient getABTestClient() {
        return new ABTestClient(credentials);
    }

    public EventClient getEventClient() {
        return new EventClient();
    }
}
