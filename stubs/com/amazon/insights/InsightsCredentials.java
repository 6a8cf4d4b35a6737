// Stand-in for the A/B testing SDK's InsightsCredentials: the public and private keys.
package com.amazon.insights;

public class InsightsCredentials {
    final String publicKey;
    final String privateKey;

    InsightsCredentials(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }
}
