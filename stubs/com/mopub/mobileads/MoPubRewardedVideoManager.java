/*
 * Stand-in for the MoPub SDK's rewarded video manager (the real SDK, an ad service, is not served
 * here). An ad unit fills at the price in the system property stubs.price.<ad unit id>; unset
 * means no fill. A fill is kept as the ad unit's loader's last delivered response, in the private
 * fields that MopubManager reads by reflection, until a show uses it up. Callbacks are posted to
 * the main looper.
 */
package com.mopub.mobileads;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoPubRewardedVideoManager {

    private static MoPubRewardedVideoManager sInstance;

    private final RewardedAdsLoaders rewardedAdsLoaders = new RewardedAdsLoaders();
    private final Handler main = new Handler(Looper.getMainLooper());
    private MoPubRewardedVideoListener listener;

    public static final class RequestParameters {

        public final String keywords;
        public final String userDataKeywords;
        public final Location location;
        public final String customerId;

        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId) {
            this.keywords = keywords;
            this.userDataKeywords = userDataKeywords;
            this.location = location;
            this.customerId = customerId;
        }
    }

    static synchronized MoPubRewardedVideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoPubRewardedVideoManager();
        }
        return sInstance;
    }

    void setListener(MoPubRewardedVideoListener listener) {
        this.listener = listener;
    }

    void load(String adUnitId) {
        main.post(() -> {
            AdLoader loader = rewardedAdsLoaders.mAdUnitToAdLoader.computeIfAbsent(adUnitId, id -> new AdLoader());
            String price = System.getProperty("stubs.price." + adUnitId);
            if (price == null) {
                loader.lastDeliveredResponse = null;
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
            } else {
                loader.lastDeliveredResponse = new AdResponse(new ImpressionData(Double.parseDouble(price)));
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    void show(String adUnitId) {
        main.post(() -> {
            AdLoader loader = rewardedAdsLoaders.mAdUnitToAdLoader.get(adUnitId);
            AdResponse response = loader == null ? null : loader.lastDeliveredResponse;
            if (response == null) {
                listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            loader.lastDeliveredResponse = null;
            listener.onRewardedVideoStarted(adUnitId);
            ImpressionsEmitter.send(adUnitId, response.getImpressionData());
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), null);
            listener.onRewardedVideoClosed(adUnitId);
        });
    }

    private static final class RewardedAdsLoaders {

        private final Map<String, AdLoader> mAdUnitToAdLoader = new HashMap<>();
    }

    private static final class AdLoader {

        private AdResponse lastDeliveredResponse;

        private AdResponse getLastDeliveredResponse() {
            return lastDeliveredResponse;
        }
    }
}
