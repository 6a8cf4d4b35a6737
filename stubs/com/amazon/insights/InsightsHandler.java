// Stand-in for the A/B testing SDK's request handle: the answer goes to the callback set on it.
package com.amazon.insights;

public interface InsightsHandler<T> {
    void setCallback(InsightsCallback<T> callback);
}
