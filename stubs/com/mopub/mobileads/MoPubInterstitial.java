/*
 * Stand-in for the MoPub SDK's interstitial (the real SDK, an ad service, is not served here). An
 * ad unit fills at the price in the system property stubs.price.<ad unit id>; unset means no fill.
 * The fill is kept in the ad view controller until a show uses it up; with none kept, or with a
 * destroyed activity to show from, show does nothing and returns false. Callbacks are posted to the main looper. The stand-in sends no
 * targeting, so the keywords have no effect.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial {

    public interface InterstitialAdListener {

        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final AdViewController adViewController = new AdViewController();
    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private String keywords;
    private String userDataKeywords;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setUserDataKeywords(String userDataKeywords) {
        this.userDataKeywords = userDataKeywords;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdViewController getAdViewController() {
        return adViewController;
    }

    public void load() {
        main.post(() -> {
            String price = System.getProperty("stubs.price." + adUnitId);
            if (price == null) {
                adViewController.setAdResponse(null);
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            } else {
                adViewController.setAdResponse(new AdResponse(new ImpressionData(Double.parseDouble(price))));
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean show() {
        final AdResponse response = adViewController.getAdResponse();
        if (response == null || (activity != null && activity.isDestroyed())) {
            return false;
        }
        adViewController.setAdResponse(null);
        main.post(() -> {
            listener.onInterstitialShown(this);
            ImpressionsEmitter.send(adUnitId, response.getImpressionData());
            listener.onInterstitialDismissed(this);
        });
        return true;
    }
}
