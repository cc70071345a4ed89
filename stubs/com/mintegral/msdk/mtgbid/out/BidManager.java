/*
 * Stand-in for the Mintegral SDK's bidding (the real SDK, an ad service, is not served here).
 * A unit fills at the price in the system property stubs.price.<unit id>; unset means no fill.
 * Each bid that fills issues a fresh token for its unit, which one load through redeem accepts.
 * The answer is posted to the main looper.
 */
package com.mintegral.msdk.mtgbid.out;

import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.out.MintegralSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BidManager {

    private static final Map<String, String> tokens = new HashMap<>();

    private final String placementId;
    private final String unitId;
    private BidListennning bidListener;

    public BidManager(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setBidListener(BidListennning bidListener) {
        this.bidListener = bidListener;
    }

    public void bid() {
        final BidListennning listener = bidListener;
        Handler main = new Handler(Looper.getMainLooper());
        String price = System.getProperty("stubs.price." + unitId);
        if (!MintegralSdk.isInitialized()) {
            main.post(() -> listener.onFailed("sdk not initialized"));
        } else if (price == null) {
            main.post(() -> listener.onFailed("no fill for unit " + unitId + " of placement " + placementId));
        } else {
            String token = UUID.randomUUID().toString();
            synchronized (tokens) {
                tokens.put(unitId, token);
            }
            main.post(() -> listener.onSuccessed(new BidResponsed(price, token)));
        }
    }

    /**
     * True when the token is the one last issued for the unit; it is then used up.
     */
    public static boolean redeem(String unitId, String token) {
        synchronized (tokens) {
            return token != null && tokens.remove(unitId, token);
        }
    }
}
