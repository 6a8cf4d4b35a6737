// Stand-in for the A/B testing SDK's VariationSet: the variations the stand-in server assigned.
package com.amazon.insights;

public class VariationSet {
    VariationSet() {
    }

    public Variation getVariation(String projectName) {
        return new Variation(StandInInsightsServer.variables(projectName));
    }
}
