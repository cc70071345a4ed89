/*
 * Connects a Unity game to an ad wrapper library: the game calls the load, show and isReady
 * methods here, and the wrapper's listener callbacks answer by sending messages to the
 * TalneNixAdverManager Unity object through UnityPluginUtils. Only rewarded video and interstitial
 * ads are wired. loadReward and loadInterstitial post a WrapperManager.load call to the activity's
 * UI thread and register a listener that sets that type's ready flag and forwards events.
 * showReward and showInterstitial post WrapperManager.show with the same IDs, so show results
 * reach Unity through the listener of an earlier load. The activity is fetched lazily and cached
 * in mActivity; the banner, native, notification, vibration and device methods only log or do
 * nothing.
 */
package com.talnenix.unitybridge;

import android.app.Activity;
import android.util.Log;

import com.talnenix.unitybridge.utils.UnityPluginUtils;
import com.mintegral.ad.wrapper.library.WrapperData;
import com.mintegral.ad.wrapper.library.WrapperListener;
import com.mintegral.ad.wrapper.library.WrapperManager;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.network.ImpressionListener;

import java.util.concurrent.LinkedBlockingDeque;

public class UnityAdManager {

    private static String TAG = "UnityAdManager";

    private Activity mActivity;
    /**
     * Mintegral placement and unit IDs and MoPub ad unit IDs for the two wired ad types: the rv
     * fields go with OFFER_TYPE_RV and the iv fields with OFFER_TYPE_IV, and each type's show call
     * passes the same fields as its load call.
     */
    private String mintegral_rv_unit_id = "349891";
    private String mintegral_rv_placement_id = "240469";
    private String mintegral_iv_unit_id = "349895";
    private String mintegral_iv_placement_id = "240471";
    private String mopub_rv_ad_unit_id = "346b30156af341daa52cacae01ebf119";
    private String mopub_iv_ad_unit_id = "23bc934bb0eb471b8120cade1664badc";

    private ConsentStatusChangeListener consentStatusChangeListener;
    private ImpressionListener impressionListener;
    private final LinkedBlockingDeque<String> mImpressionsList = new LinkedBlockingDeque<String>();
    //reward
    private static final String REWARD_SUCCESS = "1";
    /**
     * Payload of the setRewardListener_onRewardedVideoAdClosed message: REWARD_SUCCESS when the
     * reward was earned, REWARD_FAILURE when it was not or when the show failed.
     */
    private static final String REWARD_FAILURE = "0";
    /**
     * Set by the reward loadSuccess callback and cleared by the reward showSuccess and showFailure
     * callbacks.
     * isReady reports it for every unit name.
     */
    private boolean mIsReadyReward = false;
    /**
     * Set by the reward complete callback and cleared by showSuccess; close reads it, so a reward
     * earned in complete is reported even if close's isCompleteView is false.
     */
    private boolean mIsRewardSuccess;

    //inters
    private boolean mIsReadyInters = false;


    /**
     * Only caches the activity; the app ID, user type and unit name are logged and nothing else.
     */
    public void init(String talnenixAppID, String userType, String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager init-----------talnenixAppID:" + talnenixAppID + "  userType:"
                    + userType + "  talnenixUnitName:" + talnenixUnitName);


            // The null check keeps the first activity obtained; later calls do not replace it.
            if (this.mActivity == null) {
                this.mActivity = UnityPluginUtils.getActivity();
            }
        } catch (Throwable e) {
            // Any Throwable, including Errors, is caught and printed so it does not propagate out
            // of the method; most public methods below use the same pattern.
            e.printStackTrace();
        }
    }

    /**
     * Logs its arguments and does nothing else; no banner is set up.
     */
    public void initBanner(String talnenixUnitName, int position) {
        try {
            Log.e(TAG, "===UnityAdManager initBanner-----------talnenixUnitName:" + talnenixUnitName + " position:" + position);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the unit name only; the interstitial listener is created in loadInterstitial instead.
     */
    public void initInterstitial(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager initInterstitial-----------talnenixUnitName:" + talnenixUnitName);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the unit name only; the reward listener is created in loadReward instead.
     */
    public void initReward(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager initReward-----------talnenixUnitName:" + talnenixUnitName);




        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the ID and does nothing else.
     */
    public void initNative(String talnenixNativeID) {
        try {
            Log.e(TAG, "===UnityAdManager initNative-----------:" + talnenixNativeID);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the size, unit name and position only; no banner is requested.
     */
    public void loadBanner(int bannerSize, String talnenixUnitName, String position) {
        try {
            Log.e(TAG, "===UnityAdManager loadBanner-----------direction:" + bannerSize + " talnenixUnitName:" + talnenixUnitName + "  postion:" + position);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * The unit name is only logged; every call loads with the same fixed rv IDs and registers a
     * new listener for the results.
     */
    public void loadReward(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager loadReward-----------talnenixUnitName:" + talnenixUnitName);
            if (this.mActivity == null) {
                this.mActivity = UnityPluginUtils.getActivity();
            }
            // The load runs inside a Runnable on the UI thread, so this method returns before the
            // load starts, and an exception thrown inside run is not caught by this try block.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The anonymous listener's callbacks write mIsReadyReward and mIsRewardSuccess
                    // from the UI thread and are the only path by which reward events reach Unity.
                    WrapperManager.getInstance().load(WrapperManager.OfferType.OFFER_TYPE_RV, mintegral_rv_placement_id, mintegral_rv_unit_id, mopub_rv_ad_unit_id,
                            null, new WrapperListener() {
                        @Override
                        public void loadSuccess(WrapperData wrapperResult) {
                            Log.e(TAG, "===UnityAdManager reward loadSuccess: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                            mIsReadyReward = true;
                            // The empty payload tells Unity only that a rewarded ad loaded, not
                            // which network filled it.
                            UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setRewardListener_onRewardedVideoAdLoaded", "");

                        }

                        @Override
                        public void loadFailure(WrapperData wrapperResult) {
                            // Only logged: Unity receives no message, and mIsReadyReward is left
                            // as it was.
                            Log.e(TAG, "===UnityAdManager reward loadFailure: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void showSuccess(WrapperData wrapperResult) {
                            //reset reward result
                            mIsReadyReward = false;
                            // Cleared at the start of each show so a completion from an earlier ad
                            // cannot mark this one as rewarded.
                            mIsRewardSuccess = false;
                            Log.e(TAG, "===UnityAdManager reward showSuccess: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void showFailure(WrapperData wrapperResult) {
                            Log.e(TAG, "===UnityAdManager reward showFailure: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType() + "  " + wrapperResult.getException().getMessage());
                            // Unity waits for a close result, so a failed show ends as a close
                            // without the reward.
                            mIsReadyReward = false;
                            UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setRewardListener_onRewardedVideoAdClosed", REWARD_FAILURE);
                        }

                        @Override
                        public void close(WrapperData wrapperResult) {
                            Log.e(TAG, "===UnityAdManager reward close :" + wrapperResult.isCompleteView());


                            // The reward is decided in this order: a complete callback earlier in
                            // this show, then isCompleteView from close. For example, complete
                            // then close with isCompleteView false sends "1"; no complete and
                            // isCompleteView true sends "1"; neither sends "0".
                            if (mIsRewardSuccess) {
                                Log.e(TAG, "===UnityAdManager reward close  在complete已经激励成功");
                                UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setRewardListener_onRewardedVideoAdClosed", REWARD_SUCCESS);
                                // The early return skips the trailing log; the message sent is the
                                // same as in the next branch.
                                return;
                            } else if (wrapperResult.isCompleteView()) {
                                Log.e(TAG, "===UnityAdManager reward close 在close 激励成功");
                                UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setRewardListener_onRewardedVideoAdClosed", REWARD_SUCCESS);
                            } else {
                                Log.e(TAG, "===UnityAdManager reward close 在close激励失败");
                                UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setRewardListener_onRewardedVideoAdClosed", REWARD_FAILURE);

                            }

                            // Reached only after the second or third branch.
                            Log.e(TAG, "===UnityAdManager reward close: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void click(WrapperData wrapperResult) {
                            // Clicks are only logged; Unity gets no click message.
                            Log.e(TAG, "===UnityAdManager reward click: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void endCardShow(WrapperData wrapperResult) {
                            // Only logged; Unity gets no message.
                            Log.e(TAG, "===UnityAdManager reward endCardShow: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void complete(WrapperData wrapperResult) {
                            // Records the reward for the following close; nothing is sent to Unity
                            // until close runs.
                            mIsRewardSuccess = true;
                            Log.e(TAG, "===UnityAdManager reward complete :" + wrapperResult.isCompleteView() + "  AdNetworkType:" + wrapperResult.getAdNetworkType() + "  mIsRewardSuccess:" + mIsRewardSuccess);

                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as loadReward with the iv IDs; the unit name is only logged. Its listener maps
     * load, show and close events to setInterstitialListener_* messages with empty payloads.
     */
    public void loadInterstitial(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager loadInterstitial-----------talnenixUnitName:" + talnenixUnitName);
            if (this.mActivity == null) {
                this.mActivity = UnityPluginUtils.getActivity();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WrapperManager.getInstance().load(WrapperManager.OfferType.OFFER_TYPE_IV, mintegral_iv_placement_id, mintegral_iv_unit_id, mopub_iv_ad_unit_id,
                            null, new WrapperListener() {
                        @Override
                        public void loadSuccess(WrapperData wrapperResult) {
                            Log.e(TAG, "loadSuccess: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                            // mIsReadyInters is cleared in showSuccess and showFailure.
                            mIsReadyInters = true;
                            UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setInterstitialListener_onAdLoaded","");


                        }

                        @Override
                        public void loadFailure(WrapperData wrapperResult) {
                            // Only logged: Unity receives no message, and mIsReadyInters is left
                            // as it was.
                            Log.e(TAG, "loadFailure: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void showSuccess(WrapperData wrapperResult) {
                            Log.e(TAG, "showSuccess: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                            mIsReadyInters = false;
                            // Sent after the flag is cleared, so an isReadyInterstitial call made
                            // in response already sees false.
                            UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setInterstitialListener_onAdOpened","");
                        }

                        @Override
                        public void showFailure(WrapperData wrapperResult) {
                            Log.e(TAG, "showFailure: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType() + "  " + wrapperResult.getException().getMessage());
                            mIsReadyInters = false;
                            // Unlike the reward listener, which reports a failed show as a close,
                            // the interstitial sends its own onShowFailed message.
                            UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setInterstitialListener_onShowFailed","");

                        }

                        @Override
                        public void close(WrapperData wrapperResult) {
                            Log.e(TAG, "close: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                            // Sent on every close without touching mIsReadyInters, which
                            // showSuccess has already cleared.
                            UnityPluginUtils.sendMessageToUnity("TalneNixAdverManager", "setInterstitialListener_onAdClosed","");
                        }

                        @Override
                        public void click(WrapperData wrapperResult) {
                            Log.e(TAG, "click: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void endCardShow(WrapperData wrapperResult) {
                            Log.e(TAG, "endCardShow: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }

                        @Override
                        public void complete(WrapperData wrapperResult) {
                            // Only logged; interstitials keep no completion state.
                            Log.e(TAG, "complete: " + wrapperResult.getOfferType() + "  " + wrapperResult.getAdNetworkType());
                        }
                    });
                }
            });


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only; the native ID is not used.
     */
    public void loadNative(String talnenixNativeID) {
        try {
            Log.e(TAG, "===UnityAdManager loadNative-----------");


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void clearAllLocalNotifications() {

    }

    /**
     * eventPosition is only logged. The show is posted to the UI thread without consulting
     * mIsReadyReward, so the result arrives later through the listener registered in loadReward.
     */
    public void showReward(String talnenixUnitName, String eventPosition) {
        try {
            Log.e(TAG, "===UnityAdManager showReward-----------talnenixUnitName:" + talnenixUnitName + "  eventPosition:" + eventPosition);
            if (this.mActivity == null) {
                this.mActivity = UnityPluginUtils.getActivity();
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                // Passes the same offer type and rv IDs as the load in loadReward.
                WrapperManager.getInstance().show(WrapperManager.OfferType.OFFER_TYPE_RV, mintegral_rv_placement_id, mintegral_rv_unit_id, mopub_rv_ad_unit_id, null);
                }
            });


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike showReward, this method does not fetch the activity, so mActivity must already be set
     * by init, a load or setInterstitialListener before it is called.
     */
    public void showInterstitial(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager showInterstitial----------- talnenixUnitName:" + talnenixUnitName);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passes the same offer type and iv IDs as the load in loadInterstitial.
                    WrapperManager.getInstance().show(WrapperManager.OfferType.OFFER_TYPE_IV, mintegral_iv_placement_id, mintegral_iv_unit_id, mopub_iv_ad_unit_id, null);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only; it does not close a showing interstitial.
     */
    public void closeInterstitial() {
        try {
            Log.e(TAG, "===UnityAdManager closeInterstitial-----------");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only; no banner is shown.
     */
    public void showBanner(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager showBanner-----------talnenixUnitName:" + talnenixUnitName);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the unit name and frame values only; nothing is drawn.
     */
    public void showNative(String talnenixUnitName, float x, float y, float width, float height) {
        try {
            Log.e(TAG, "===UnityAdManager showNative-----------talnenixUnitName:" + talnenixUnitName + "  left:" + x + "  top:" + y + "  width:" + width + "  height:" + height);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The unit name is ignored; the value is the shared reward flag, written on the UI thread by
     * the loadReward listener, and any Throwable yields false.
     */
    public boolean isReady(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager isReady-----------:" + mIsReadyReward);
            return mIsReadyReward;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns false after logging the ID.
     */
    public boolean isReadyNative(String talnenixNativeID) {
        try {
            Log.e(TAG, "===UnityAdManager isReadyNative-----------:" + talnenixNativeID);


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The unit name is ignored. The result is the single interstitial flag: true after
     * loadSuccess, false after showSuccess or showFailure.
     */
    public boolean isReadyInterstitial(String talnenixUnitName) {
        try {

            Log.e(TAG, "===UnityAdManager isReadyInterstitial-----------:" + mIsReadyInters);
            return mIsReadyInters;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Always returns false after logging the ID.
     */
    public boolean isReadyBanner(String talnenixBannerID) {
        try {


            Log.e(TAG, "===UnityAdManager isReadyBanner-----------:" + talnenixBannerID);


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Logs only.
     */
    public void hideBanner() {
        try {
            Log.e(TAG, "===UnityAdManager hideBanner-----------");


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only.
     */
    public void hideNative() {
        try {
            Log.e(TAG, "===UnityAdManager hideNative-----------");


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only.
     */
    public void destroyBanner() {
        try {
            Log.e(TAG, "===UnityAdManager destroyBanner-----------");


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only; mIsReadyInters and the listener from loadInterstitial stay as they are.
     */
    public void destroyInterstitial() {
        try {
            Log.e(TAG, "===UnityAdManager destroyInterstitial-----------");


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only; mIsReadyReward and mIsRewardSuccess stay as they are.
     */
    public void destroyReward() {
        try {
            Log.e(TAG, "===UnityAdManager destroyReward-----------");


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs only.
     */
    public void destroyNative() {
        try {
            Log.e(TAG, "===UnityAdManager destroyNative-----------");


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setNativeListener(String talnenixNativeID) {

    }


    public void setBannerListener(String talnenixBannerID) {
        try {
            Log.e(TAG, "===UnityAdManager setBannerListener-----------:" + talnenixBannerID);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers no listener; apart from logging, it only caches the activity that showInterstitial
     * depends on.
     */
    public void setInterstitialListener(String talnenixUnitName) {
        try {
            Log.e(TAG, "===UnityAdManager setInterstitialListener-----------:" + talnenixUnitName);
            if (this.mActivity == null) {
                this.mActivity = UnityPluginUtils.getActivity();
            }



        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void mediumVibrate() {

    }

    public void lightVibrate() {

    }

    public void heavyVibrate() {

    }

    /**
     * Logs only; nothing is registered.
     */
    public void registerNotification() {
        Log.e(TAG, "UnityAdManager registerNotification");
    }

    public void openOppoGameCenter() {

    }

    /**
     * Always returns an empty string; no device identifier is read.
     */
    public String GetDeviceID() {
        Log.e(TAG, "UnityAdManager getJPID start");
        return "";
    }

    /**
     * Logs the received data and does nothing else with it.
     */
    public void ReceiveAdJustData(String adjustData) {
        try {
            Log.e(TAG, "UnityAdManager ReceiveAdJustData start:" + adjustData);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void addLocalNotification(String title, String content) {

    }


}
