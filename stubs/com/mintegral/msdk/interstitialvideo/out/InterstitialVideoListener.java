/*
 * Stand-in for the Mintegral SDK's interstitial video listener (the real SDK, an ad service, is
 * not served here).
 */
package com.mintegral.msdk.interstitialvideo.out;

public interface InterstitialVideoListener {

    void onLoadSuccess(String placementId, String unitId);

    void onVideoLoadSuccess(String placementId, String unitId);

    void onVideoLoadFail(String errorInfo);

    void onAdShow();

    void onAdClose(boolean isCompleteView);

    void onShowFail(String errorInfo);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete(String placementId, String unitId);

    void onAdCloseWithIVReward(boolean isCompleteView, int rewardOfferStatus);

    void onEndcardShow(String placementId, String unitId);
}
