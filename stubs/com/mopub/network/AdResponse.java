/*
 * Stand-in for the MoPub SDK's ad response (the real SDK, an ad service, is not served here).
 */
package com.mopub.network;

public class AdResponse {

    private final ImpressionData impressionData;

    public AdResponse(ImpressionData impressionData) {
        this.impressionData = impressionData;
    }

    public ImpressionData getImpressionData() {
        return impressionData;
    }
}
