/*
 * Stand-in for the Mintegral SDK's rewarded video listener (the real SDK, an ad service, is not
 * served here).
 */
package com.mintegral.msdk.out;

public interface RewardVideoListener {

    void onLoadSuccess(String placementId, String unitId);

    void onVideoLoadSuccess(String placementId, String unitId);

    void onVideoLoadFail(String errorInfo);

    void onAdShow();

    void onAdClose(boolean isComplete, String rewardInfo, float rewardAmount);

    void onShowFail(String errorInfo);

    void onVideoAdClicked(String placementId, String unitId);

    void onVideoComplete(String placementId, String unitId);

    void onEndcardShow(String placementId, String unitId);
}
