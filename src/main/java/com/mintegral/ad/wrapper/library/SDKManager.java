/*
 * A lazily built singleton: initialize keeps an application context and starts the Mintegral SDK,
 * and the two synchronized create methods then look a handler up by its key, or build and store
 * one. There is one map per ad format. Repeated calls with the same ids return the handler already
 * stored, and with it whatever that handler has loaded.
 */
package com.mintegral.ad.wrapper.library;

import android.content.Context;

import com.mintegral.msdk.interstitialvideo.out.MTGBidInterstitialVideoHandler;
import com.mintegral.msdk.out.MTGBidRewardVideoHandler;
import com.mintegral.msdk.out.MintegralSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Sets up the Mintegral SDK and keeps one video handler per placement/unit pair, so that show
 * finds the handler that load used. Until initialize has been called there is no context, and the
 * create methods return null.
 */
final class SDKManager {

    /**
     * Volatile, so that a thread seeing the field set in getInstance's unlocked check also sees
     * the fully built object.
     */
    private static volatile SDKManager sdkManager = null;

    /**
     * Set by initialize; the create methods test it for null to tell whether initialize has run.
     */
    private Context context;

    /**
     * Keyed by placementId + "_" + unitId, like MintegralManager's listener map.
     */
    private final Map<String, MTGBidRewardVideoHandler> rewardVideoHandlerMap = new HashMap<>();
    /**
     * Kept apart from the reward map, so the same ids can have one handler of each format.
     */
    private final Map<String, MTGBidInterstitialVideoHandler> interstitialVideoHandlerMap = new HashMap<>();

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both saw null from building two instances.
        if (sdkManager == null) {
            synchronized (SDKManager.class) {
                if (sdkManager == null) {
                    sdkManager = new SDKManager();
                }
            }
        }
        return sdkManager;
    }

    public synchronized void initialize(Context context, String appId, String apiKey, boolean debug) {
        // Keeping the application context rather than the one passed in means the singleton holds
        // on to no activity.
        this.context = context.getApplicationContext();
        MintegralSdk.init(this.context, appId, apiKey);
        if (debug) {
            // Logs only in debug mode.
            Logger.getLogger("sdk_manager").info("mintegral initialized: " + appId);
        }
    }

    public synchronized MTGBidRewardVideoHandler createRewardVideoHandler(String placementId, String unitId) {
        if (context == null) {
            return null;
        }
        // For example, placement "p" and unit "rv_m1" give the key "p_rv_m1".
        String key = placementId + "_" + unitId;
        MTGBidRewardVideoHandler handler = rewardVideoHandlerMap.get(key);
        // Only the first call for a key builds a handler, so show gets the object that load used.
        if (handler == null) {
            handler = new MTGBidRewardVideoHandler(placementId, unitId);
            rewardVideoHandlerMap.put(key, handler);
        }
        return handler;
    }

    public synchronized MTGBidInterstitialVideoHandler createInterstitialVideoHandler(String placementId, String unitId) {
        if (context == null) {
            return null;
        }
        String key = placementId + "_" + unitId;
        MTGBidInterstitialVideoHandler handler = interstitialVideoHandlerMap.get(key);
        if (handler == null) {
            handler = new MTGBidInterstitialVideoHandler(placementId, unitId);
            interstitialVideoHandlerMap.put(key, handler);
        }
        return handler;
    }
}
