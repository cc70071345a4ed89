/*
 * Stand-in for the MoPub SDK's impression data (the real SDK, an ad service, is not served here).
 */
package com.mopub.network;

public class ImpressionData {

    private final Double publisherRevenue;

    public ImpressionData(Double publisherRevenue) {
        this.publisherRevenue = publisherRevenue;
    }

    public Double getPublisherRevenue() {
        return publisherRevenue;
    }
}
