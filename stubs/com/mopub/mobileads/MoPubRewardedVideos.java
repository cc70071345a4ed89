/*
 * Stand-in for the MoPub SDK's rewarded video calls (the real SDK, an ad service, is not served
 * here); they hand on to MoPubRewardedVideoManager. The stand-in sends no targeting, so the
 * request parameters have no effect.
 */
package com.mopub.mobileads;

public final class MoPubRewardedVideos {

    private MoPubRewardedVideos() {
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        MoPubRewardedVideoManager.getInstance().setListener(listener);
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPubRewardedVideoManager.getInstance().load(adUnitId);
    }

    public static void loadRewardedVideo(String adUnitId, MoPubRewardedVideoManager.RequestParameters requestParameters) {
        MoPubRewardedVideoManager.getInstance().load(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId, String customData) {
        MoPubRewardedVideoManager.getInstance().show(adUnitId);
    }
}
