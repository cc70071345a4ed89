/*
 * Stand-in for the Mintegral SDK's interstitial video handler (the real SDK, an ad service, is
 * not served here). loadFromBid accepts a token that BidManager issued for this unit; showFromBid
 * plays the loaded ad to its end and uses it up. Callbacks are posted to the main looper.
 */
package com.mintegral.msdk.interstitialvideo.out;

import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.mtgbid.out.BidManager;

public class MTGBidInterstitialVideoHandler {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MTGBidInterstitialVideoHandler(String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        final InterstitialVideoListener l = listener;
        if (BidManager.redeem(unitId, token)) {
            main.post(() -> {
                ready = true;
                l.onLoadSuccess(placementId, unitId);
                l.onVideoLoadSuccess(placementId, unitId);
            });
        } else {
            main.post(() -> l.onVideoLoadFail("token not issued for unit " + unitId));
        }
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
        final InterstitialVideoListener l = listener;
        if (!ready) {
            main.post(() -> l.onShowFail("no ad loaded for unit " + unitId));
            return;
        }
        ready = false;
        main.post(() -> {
            l.onAdShow();
            l.onVideoComplete(placementId, unitId);
            l.onEndcardShow(placementId, unitId);
            l.onAdClose(true);
        });
    }
}
