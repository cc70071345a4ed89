/*
 * Stand-in for the MoPub SDK's impression listener (the real SDK, an ad service, is not served
 * here).
 */
package com.mopub.network;

public interface ImpressionListener {

    void onImpression(String adUnitId, ImpressionData impressionData);
}
