/*
 * Wraps the MoPub SDK behind a lazily created singleton that loads and shows rewarded videos and
 * interstitials, and turns the SDK's callbacks into WrapperData events for a caller's
 * WrapperListener. onCreate must run first to initialize the SDK and register consent and
 * impression listeners. onDestroy undoes those registrations and needs the same listener objects.
 * Interstitials live in a static map keyed by ad unit, which showIV and the interstitial load
 * callback both read. On a load success, the listeners pull the ad response out of SDK internals
 * by reflection to attach a price, and they report a load failure instead when that response
 * cannot be found.
 */
package com.mintegral.ad.wrapper.library;

import android.app.Activity;
import android.text.TextUtils;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Final and package-private with a private constructor, so getInstance is the only way to obtain
 * the object.
 */
final class MopubManager  {
    /**
     * Holds one interstitial per ad unit; entries are never removed, only replaced when a load
     * brings another activity, and showIV and the price lookup both read from it.
     */
    private static Map<String,MoPubInterstitial> moPubInterstitialMap = new HashMap<String, MoPubInterstitial>();
    /**
     * Assigned in onCreate and read in onDestroy; it stays null until onCreate has run, or if the
     * SDK returns no manager.
     */
    private PersonalInfoManager personalInfoManager;
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile MopubManager mopubManager = null;
    private MopubManager() {
    }

    public static MopubManager getInstance() {
        if(mopubManager==null){
            synchronized(MopubManager.class){
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if(mopubManager==null){
                    mopubManager = new MopubManager();
                }
            }
        }
        return mopubManager;
    }


    /**
     * A null config loads with no request parameters; otherwise keywords, user data keywords,
     * location and customer id are sent with the request.
     */
    public void loadRV(String adUnitId, Config config, final WrapperListener wrapperListener){
        // The listener is registered through a static setter before the load, so this load's
        // callbacks go to the wrapperListener passed here until a later loadRV registers another.
        MoPubRewardedVideos.setRewardedVideoListener(new DefaultMoPubRewardedVideoListener(wrapperListener));
        if (config==null){
            MoPubRewardedVideos.loadRewardedVideo(adUnitId);
        }else{
            // Null strings from config become empty strings, while the location on the next call
            // is passed unchanged and may be null.
            String keyword = config.getKeywords()==null?"":config.getKeywords();
            String userDataKeyword = config.getUserDataKeywords()==null?"":config.getUserDataKeywords();
            String customRewardData = config.getCustomerId()==null?"":config.getCustomerId();
            MoPubRewardedVideos.loadRewardedVideo(adUnitId,
                    new MoPubRewardedVideoManager.RequestParameters(keyword,userDataKeyword,config.getLocation(),customRewardData));
        }
    }


    /**
     * The first call for an ad unit creates and caches the interstitial with that call's activity;
     * later calls reuse it while their activity is the same, and replace it otherwise.
     */
    public void loadIV(Activity activity, String adUnitId, Config config, final WrapperListener wrapperListener){
        //加载
        MoPubInterstitial moPubInterstitial = moPubInterstitialMap.get(adUnitId);
        // Compares activities by identity, so an equal but distinct activity object still creates
        // a new interstitial and replaces the cached one.
        if(moPubInterstitial==null||moPubInterstitial.getActivity()!=activity){
            moPubInterstitial = new MoPubInterstitial(activity,adUnitId);
            moPubInterstitialMap.put(adUnitId,moPubInterstitial);
        }
        // A fresh listener is attached on every call before load(), so a reused interstitial
        // reports to the latest caller's wrapperListener.
        moPubInterstitial.setInterstitialAdListener(new DefaultInterstitialAdListener(wrapperListener));
        if (config != null){
            String keyword = config.getKeywords();
            // Empty or null values are skipped, so a reused interstitial keeps any keywords set by
            // an earlier load.
            if(!TextUtils.isEmpty(keyword)){
                moPubInterstitial.setKeywords(keyword);
            }
            String userDataKeyword = config.getUserDataKeywords();
            if(!TextUtils.isEmpty(userDataKeyword)){
                moPubInterstitial.setUserDataKeywords(userDataKeyword);
            }
        }
        moPubInterstitial.load();
    }


    /**
     * customData is handed to the SDK along with the show request; no check is made here that the
     * unit has loaded.
     */
    public void showRV(String adUnitId,String customData){
        MoPubRewardedVideos.showRewardedVideo(adUnitId,customData);
    }

    public void showIV(String adUnitId){
        MoPubInterstitial moPubInterstitial  = moPubInterstitialMap.get(adUnitId);
        // Does nothing if loadIV was never called for this ad unit.
        if(moPubInterstitial!=null){
            moPubInterstitial.show();
        }

    }

    /**
     * Maps each interstitial callback to one WrapperListener method. Load success passes 0 as the
     * third WrapperData argument, failures pass 1 with an exception, and the shown, clicked and
     * dismissed events pass 2.
     */
    private static final class DefaultInterstitialAdListener implements MoPubInterstitial.InterstitialAdListener{

        private WrapperListener wrapperListener;

        public DefaultInterstitialAdListener(WrapperListener wrapperListener) {
            this.wrapperListener = wrapperListener;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // Every callback is silently dropped when the listener was built with a null
            // wrapperListener.
            if(wrapperListener!=null){
                String adUnitId =  interstitial.getAdUnitId();
                // Looks up the cached interstitial for this unit, which is this one unless a later
                // loadIV with another activity replaced it.
                AdResponse adResponse = getAdResponseFromMopubIV(adUnitId);
                if(adResponse!=null){
                    WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_IV,0);
                    wrapperData.setMopubAdUnitID(adUnitId);
                    ImpressionData impressionData = adResponse.getImpressionData();
                    // Without impression data the price is left unset, but the load is still
                    // reported as a success.
                    if(impressionData!=null) {
                        wrapperData.setPrice(impressionData.getPublisherRevenue());
                    }
                    wrapperListener.loadSuccess(wrapperData);
                }else{
                    // The SDK reported a load, but with no readable ad response it is passed on as
                    // loadFailure.
                    Exception exception = new Exception("load failed:  publisher revenue read failed");
                    WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_IV,1,exception);
                    wrapperData.setMopubAdUnitID(adUnitId);
                    wrapperListener.loadFailure(wrapperData);
                }

            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            if(wrapperListener!=null){
                // The SDK error code's text goes into the exception message, so callers can tell
                // the causes apart only by that string.
                Exception exception = new Exception("load failed: "+errorCode.toString());
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_IV,1,exception);
                wrapperData.setMopubAdUnitID(interstitial.getAdUnitId());
                wrapperListener.loadFailure(wrapperData);
            }
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            if(wrapperListener!=null){
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_IV,2);
                wrapperData.setMopubAdUnitID(interstitial.getAdUnitId());
                wrapperListener.showSuccess(wrapperData);
            }
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            if(wrapperListener!=null){
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_IV,2);
                wrapperData.setMopubAdUnitID(interstitial.getAdUnitId());
                wrapperListener.click(wrapperData);
            }
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
           if(wrapperListener!=null){
               WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_IV,2);
               wrapperData.setMopubAdUnitID(interstitial.getAdUnitId());
               wrapperListener.close(wrapperData);
           }
        }
    }

    /**
     * Rewarded counterpart of the interstitial listener, keyed by ad unit id strings. It adds a
     * playback error, reported through showFailure with 3 and an exception, and a completion event
     * that carries the reward.
     */
    private static final class DefaultMoPubRewardedVideoListener implements MoPubRewardedVideoListener{

        private final WrapperListener wrapperListener;
        public DefaultMoPubRewardedVideoListener(WrapperListener wrapperListener){
            this.wrapperListener = wrapperListener;
        }

        @Override
        public void onRewardedVideoLoadSuccess(String adUnitId) {
            if (wrapperListener!=null){
                // A null response here comes from the reflective lookup failing or finding no
                // loader for the unit, and it turns this success into loadFailure.
                AdResponse adResponse = getAdResponseFromMopubRv(adUnitId);
                if(adResponse!=null){
                    WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,0);
                    wrapperData.setMopubAdUnitID(adUnitId);
                    ImpressionData impressionData = adResponse.getImpressionData();
                    // As with interstitials, a missing impression data leaves the price unset but
                    // still reports success.
                    if(impressionData!=null) {
                        wrapperData.setPrice(impressionData.getPublisherRevenue());
                    }
                    wrapperListener.loadSuccess(wrapperData);
                }else{
                    Exception exception = new Exception("load failed:  publisher revenue read failed");
                    WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,1,exception);
                    wrapperData.setMopubAdUnitID(adUnitId);
                    wrapperListener.loadFailure(wrapperData);
                }
            }
        }

        @Override
        public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
            if(wrapperListener!=null){
                Exception exception = new Exception("load failed:  "+errorCode.toString());
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,1,exception);
                wrapperData.setMopubAdUnitID(adUnitId);
                wrapperListener.loadFailure(wrapperData);
            }
        }

        @Override
        public void onRewardedVideoStarted(String adUnitId) {
            if(wrapperListener!=null){
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,2);
                wrapperData.setMopubAdUnitID(adUnitId);
                wrapperListener.showSuccess(wrapperData);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
            if(wrapperListener!=null){
                Exception exception = new Exception("show failed: "+errorCode.toString());
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,3,exception);
                wrapperData.setMopubAdUnitID(adUnitId);
                wrapperListener.showFailure(wrapperData);
            }
        }

        @Override
        public void onRewardedVideoClicked(String adUnitId) {
            if(wrapperListener!=null){
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,2);
                wrapperData.setMopubAdUnitID(adUnitId);
                wrapperListener.click(wrapperData);
            }
        }

        @Override
        public void onRewardedVideoClosed(String adUnitId) {
            if(wrapperListener!=null){
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,2);
                wrapperData.setMopubAdUnitID(adUnitId);
                wrapperListener.close(wrapperData);
            }
        }

        @Override
        public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward moPubReward) {
            if(wrapperListener!=null){
                WrapperData wrapperData = new WrapperData(WrapperManager.AdNetworkType.AD_NETWORK_TYPE_MOPUB,WrapperManager.OfferType.OFFER_TYPE_RV,2);
                // Only one id is reported; with several ids, which one comes first depends on the
                // Set's iteration order. A null or empty set gives "".
                if(adUnitIds!=null&&adUnitIds.size()>0){
                    wrapperData.setMopubAdUnitID(adUnitIds.iterator().next());
                }else{
                    wrapperData.setMopubAdUnitID("");
                }
                // Reward name and amount stay unset when the SDK passes no reward.
                if(moPubReward!=null){
                    wrapperData.setRewardName(moPubReward.getLabel());
                    wrapperData.setRewardAmout(moPubReward.getAmount());
                }

                wrapperListener.complete(wrapperData);
            }
        }
    }

    // Reads the last delivered ad response of a rewarded ad unit from MoPub's internal loaders via reflection
    private static AdResponse getAdResponseFromMopubRv(String adUnitId){
        AdResponse adResponse = null;
        try {
            Class mopubRewardedVideoManagerClass = Class.forName("com.mopub.mobileads.MoPubRewardedVideoManager");
            Field sInstanceField = mopubRewardedVideoManagerClass.getDeclaredField("sInstance");
            sInstanceField.setAccessible(true);
            // get(null) works because sInstance is read as a static field; the result is the SDK's
            // shared manager.
            MoPubRewardedVideoManager instance = (MoPubRewardedVideoManager) sInstanceField.get(null);
            Field rewardedAdsLoadersField = mopubRewardedVideoManagerClass.getDeclaredField("rewardedAdsLoaders");
            rewardedAdsLoadersField.setAccessible(true);
            Object rewardedAdsLoaders = rewardedAdsLoadersField.get(instance);
            // Maps each rewarded ad unit id to the loader that fetched it.
            Map adUnitToAdLoaderMap = (Map) ReflectionUtils.getFieldValue(rewardedAdsLoaders,"mAdUnitToAdLoader");
            Object adLoader = adUnitToAdLoaderMap.get(adUnitId);
            // A unit with no loader yields null, which the caller treats as a failed revenue read.
            if(adLoader!=null){
                adResponse = (AdResponse) ReflectionUtils.invokeMethod(adLoader,"getLastDeliveredResponse",null,null);
            }
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return adResponse;
    }

    // Reads the ad response held by the interstitial's ad view controller via reflection
    private static AdResponse getAdResponseFromMopubIV(String adUnitId){
        MoPubInterstitial interstitial = moPubInterstitialMap.get(adUnitId);
        if(interstitial!=null){
            // The response is read from the ad view controller's field, so it reflects the most
            // recent load of this cached interstitial.
            Object object = ReflectionUtils.getFieldValue(interstitial.getAdViewController(),"mAdResponse");
            if(object!=null){
                return (AdResponse) object;
            }
        }
        return null;
    }



    /**
     * adUnitId here only seeds the SDK configuration; any ad unit of the app can be given. The
     * listeners passed must be kept and handed back to onDestroy.
     */
    public void onCreate(Activity activity, String adUnitId, SdkInitializationListener sdkInitializationListener, ImpressionListener impressionListener, ConsentStatusChangeListener consentStatusChangeListener) {
        // Location settings are applied before initializeSdk, so they are already set when the SDK
        // starts.
        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
        MoPub.setLocationPrecision(4);
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(adUnitId);
        // Debug builds log at DEBUG level and release builds at INFO, chosen from the generated
        // BuildConfig flag.
        if(BuildConfig.DEBUG){
            builder.withLogLevel( MoPubLog.LogLevel.DEBUG);
        }else{
            builder.withLogLevel( MoPubLog.LogLevel.INFO);
        }
        MoPub.initializeSdk(activity, builder.build(), sdkInitializationListener);
        // Fetched right after the initialization request and kept in the field so onDestroy can
        // unsubscribe the same listener.
        personalInfoManager = MoPub.getPersonalInformationManager();
        if (personalInfoManager != null) {
            personalInfoManager.subscribeConsentStatusChangeListener(consentStatusChangeListener);
        }
        // The impression listener is added regardless of whether the consent manager was
        // available.
        ImpressionsEmitter.addListener(impressionListener);
    }


    /**
     * If onCreate never ran, personalInfoManager is null and only the impression listener is
     * removed. Listeners other than the ones registered in onCreate are not matched.
     */
    public void onDestroy(ImpressionListener impressionListener,ConsentStatusChangeListener consentStatusChangeListener) {
        if (personalInfoManager != null) {
            personalInfoManager.unsubscribeConsentStatusChangeListener(consentStatusChangeListener);
        }
        ImpressionsEmitter.removeListener(impressionListener);
    }
}
