/*
 * Stand-in for the Mintegral SDK's set-up (the real SDK, an ad service, is not served here).
 * Until init is called, BidManager refuses every bid.
 */
package com.mintegral.msdk.out;

import android.content.Context;

public final class MintegralSdk {

    private static volatile String appId;

    private MintegralSdk() {
    }

    public static void init(Context context, String appId, String apiKey) {
        MintegralSdk.appId = appId;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
