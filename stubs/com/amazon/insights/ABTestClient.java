// Stand-in for the A/B testing SDK's ABTestClient: asks the stand-in server for project variations.
package com.amazon.insights;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amazon.insights.error.InsightsError;

public class ABTestClient {
    private final InsightsCredentials credentials;

    ABTestClient(InsightsCredentials credentials) {
        this.credentials = credentials;
    }

    public InsightsHandler<VariationSet> getVariations(String... projectNames) {
        return new InsightsHandler<VariationSet>() {
            @Override
            public void setCallback(final InsightsCallback<VariationSet> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only empty keys fail here and no server is asked; the real client
                        // fetches variations over the network.
                        if (TextUtils.isEmpty(credentials.publicKey) || TextUtils.isEmpty(credentials.privateKey)) {
                            callback.onError(new InsightsError("missing public or private key"));
                        } else {
                            callback.onComplete(new VariationSet());
                        }
                    }
                });
            }
        };
    }
}
