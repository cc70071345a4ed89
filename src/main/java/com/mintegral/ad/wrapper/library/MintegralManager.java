/*
 * Wraps Mintegral header bidding for reward video (RV) and interstitial video (IV) ads behind one
 * lazily created instance. loadRV and loadIV store the caller's WrapperListener in a static map
 * under placementId + "_" + unitId, then start a BidManager bid whose callbacks pack results into
 * Messages for a main-looper Handler. That handler turns a bid token into loadFromBid on an
 * SDKManager handler, with a listener that forwards SDK events to the stored WrapperListener, or
 * it reports a load failure. showRV and showIV depend on an earlier load for the same pair, both
 * for bid readiness and for the listener used to report failures.
 */
package com.mintegral.ad.wrapper.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mintegral.ad.wrapper.library.WrapperManager.AdNetworkType;
import com.mintegral.ad.wrapper.library.WrapperManager.OfferType;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGBidInterstitialVideoHandler;
import com.mintegral.msdk.mtgbid.out.BidListennning;
import com.mintegral.msdk.mtgbid.out.BidManager;
import com.mintegral.msdk.mtgbid.out.BidResponsed;
import com.mintegral.msdk.out.MTGBidRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

final class MintegralManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile MintegralManager mintegralManager = null;
    /**
     * Bound to the main looper, so bid results and the WrapperListener calls they trigger run on
     * the main thread, whatever thread the bid callback used.
     */
    private Handler handler;
    /**
     * Shared by loads, shows and the SDK listeners, with one entry per pair: placement "p1" and
     * unit "u1" give key "p1_u1". A second load for the same pair replaces the earlier listener.
     * No code here removes entries.
     */
    private static Map<String, WrapperListener> mintegralWrapperLoadListenerMap = new HashMap<>();

    /**
     * RV and IV each get their own success and failure code, so handleMessage can choose the right
     * processing path and OfferType.
     */
    private static final int MESSAGE_RV_BID_SUCCESS = 0;
    private static final int MESSAGE_RV_BID_FAILURE = 1;
    private static final int MESSAGE_IV_BID_SUCCESS = 2;
    private static final int MESSAGE_IV_BID_FAILURE = 3;


    private MintegralManager() {
        handler = new DefaultHandler(Looper.getMainLooper());
    }

    /**
     * Checks once without the lock for the fast path, then again inside it, so concurrent first
     * calls still create exactly one instance.
     */
    public static MintegralManager getInstance() {
        if (mintegralManager == null) {
            synchronized (MintegralManager.class) {
                if (mintegralManager == null) {
                    mintegralManager = new MintegralManager();
                }
            }
        }
        return mintegralManager;
    }

    /**
     * Registers the listener, then starts a bid for the pair. The result reaches the listener only
     * later, through DefaultHandler and processRewardVideoLoadEvent. The config argument is not
     * read here.
     */
    public void loadRV(final String mintegralPlacementId, final String mintegralUnitId, Config config, WrapperListener listener) {
        String key = mintegralPlacementId + "_" + mintegralUnitId;
        // The listener must be stored before bid() runs, because every later path looks it up by
        // this key.
        mintegralWrapperLoadListenerMap.put(key, listener);

        BidManager bidRequest = new BidManager(mintegralPlacementId, mintegralUnitId);
        bidRequest.setBidListener(new BidListennning() {

            // Neither callback touches the listener. Each copies the ids and result into a Bundle
            // and posts it to the main-thread handler.
            @Override
            public void onFailed(String errorInfo) {
                Message message = Message.obtain();
                message.what = MESSAGE_RV_BID_FAILURE;
                Bundle bundle = new Bundle();
                bundle.putString("unitId", mintegralUnitId);
                bundle.putString("placementId", mintegralPlacementId);
                bundle.putString("message", errorInfo);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponse) {
                // Price stays a String here. DefaultRewardVideoListener parses it to a double once
                // the load starts.
                String price = bidResponse.getPrice();
                Logger.getLogger("MainActivity").info("mintegral price: " + price);
                String token = bidResponse.getBidToken();


                Message message = Message.obtain();
                message.what = MESSAGE_RV_BID_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                bundle.putString("price", price);
                bundle.putString("unitId", mintegralUnitId);
                bundle.putString("placementId", mintegralPlacementId);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
        bidRequest.bid();
    }

    /**
     * Same flow as loadRV, but it posts the IV message codes so the handler takes the interstitial
     * path.
     */
    public void loadIV(final String mintegralPlacementId, final String mintegralUnitId, Config config, WrapperListener listener) {
        String key = mintegralPlacementId + "_" + mintegralUnitId;
        mintegralWrapperLoadListenerMap.put(key, listener);

        BidManager bidRequest = new BidManager(mintegralPlacementId, mintegralUnitId);
        bidRequest.setBidListener(new BidListennning() {

            @Override
            public void onFailed(String errorInfo) {
                Message message = Message.obtain();
                message.what = MESSAGE_IV_BID_FAILURE;

                Bundle bundle = new Bundle();
                bundle.putString("unitId", mintegralUnitId);
                bundle.putString("placementId", mintegralPlacementId);
                bundle.putString("message", errorInfo);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponse) {
                String price = bidResponse.getPrice();
                String token = bidResponse.getBidToken();

                Message message = Message.obtain();
                message.what = MESSAGE_IV_BID_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                bundle.putString("price", price);
                bundle.putString("unitId", mintegralUnitId);
                bundle.putString("placementId", mintegralPlacementId);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
        bidRequest.bid();
    }

    /**
     * Shows only when SDKManager returns a handler whose bid is ready. Otherwise it reports a show
     * failure to the listener stored by loadRV for this pair. Without an earlier load, nothing is
     * reported.
     */
    public void showRV(String mintegralPlacementId, String mintegralUnitId, Config config) {
        MTGBidRewardVideoHandler rewardVideoHandler = SDKManager.getInstance().createRewardVideoHandler(mintegralPlacementId, mintegralUnitId);
        if (rewardVideoHandler != null && rewardVideoHandler.isBidReady()) {
            String rewardId = "";
            String userId = "";
            // With a null config, showFromBid gets empty reward and user ids instead of throwing.
            if (config != null) {
                rewardId = config.getMintegralRewardId();
                userId = config.getMintegralUserId();
            }
            rewardVideoHandler.showFromBid(rewardId, userId);
        } else {
            String key = mintegralPlacementId + "_" + mintegralUnitId;
            WrapperListener listener = mintegralWrapperLoadListenerMap.get(key);
            if (listener != null) {
                // Status 3 is used with showFailure throughout this class, just as 1 goes with
                // loadFailure.
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 3, new Exception("show failed: 无可用的 offer 可供展示"));
                data.setMintegralPlacementId(mintegralPlacementId);
                data.setMintegralUnitId(mintegralUnitId);
                listener.showFailure(data);
            }
        }
    }

    /**
     * Same gate as showRV. The interstitial show takes no reward or user id, so config is not
     * read.
     */
    public void showIV(String mintegralPlacementId, String mintegralUnitId, Config config) {
        MTGBidInterstitialVideoHandler interstitialVideoHandler = SDKManager.getInstance().createInterstitialVideoHandler(mintegralPlacementId, mintegralUnitId);
        if (interstitialVideoHandler != null && interstitialVideoHandler.isBidReady()) {
            interstitialVideoHandler.showFromBid();
        } else {
            String key = mintegralPlacementId + "_" + mintegralUnitId;
            WrapperListener listener = mintegralWrapperLoadListenerMap.get(key);
            if (listener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 3, new Exception("show failed: 无可用的 offer 可供展示"));
                data.setMintegralPlacementId(mintegralPlacementId);
                data.setMintegralUnitId(mintegralUnitId);
                listener.showFailure(data);
            }
        }
    }

    /**
     * Runs on the main thread from DefaultHandler. An empty or null token (TextUtils.isEmpty
     * covers both) becomes a load failure. A usable token starts loadFromBid with a fresh listener
     * that forwards the result. If SDKManager returns no handler, the listener hears nothing.
     */
    private static void processRewardVideoLoadEvent(String token, String unitId, String placementId, String price) {
        if (!TextUtils.isEmpty(token)) {
            MTGBidRewardVideoHandler rewardVideoHandler = SDKManager.getInstance().createRewardVideoHandler(placementId, unitId);
            if (rewardVideoHandler != null) {
                // A new listener is attached on each load, so events from this load go to
                // whichever WrapperListener is registered for the pair at this moment.
                DefaultRewardVideoListener rewardVideoListener = new DefaultRewardVideoListener(placementId, unitId, price, token);
                rewardVideoHandler.setRewardVideoListener(rewardVideoListener);
                rewardVideoHandler.loadFromBid(token);
            }
        } else {
            String key = placementId + "_" + unitId;
            WrapperListener listener = mintegralWrapperLoadListenerMap.get(key);
            if (listener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 1, new Exception("bid failed: bid token is empty"));
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                listener.loadFailure(data);
            }
        }
    }

    /**
     * Interstitial counterpart of processRewardVideoLoadEvent, using setInterstitialVideoListener
     * and reporting OFFER_TYPE_IV on failure.
     */
    private static void processInterstitalVideoLoadEvent(String token, String unitId, String placementId, String price) {
        if (!TextUtils.isEmpty(token)) {
            MTGBidInterstitialVideoHandler interstitialVideoHandler = SDKManager.getInstance().createInterstitialVideoHandler(placementId, unitId);
            if (interstitialVideoHandler != null) {
                DefaultInterstitalVideoListener interstitalVideoListener = new DefaultInterstitalVideoListener(placementId, unitId, price, token);
                interstitialVideoHandler.setInterstitialVideoListener(interstitalVideoListener);
                interstitialVideoHandler.loadFromBid(token);
            }
        } else {
            String key = placementId + "_" + unitId;
            WrapperListener listener = mintegralWrapperLoadListenerMap.get(key);
            if (listener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 1, new Exception("bid failed: bid token is empty"));
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                listener.loadFailure(data);
            }
        }
    }

    /**
     * Turns reward-video SDK callbacks into WrapperData events for one placement/unit pair. It
     * uses the ids captured at construction rather than the callback's ids, and it does nothing
     * when no listener was registered.
     */
    private static class DefaultRewardVideoListener implements RewardVideoListener {

        private WrapperListener wrapperListener = null;
        private String placementId;
        private String unitId;
        private double price;
        private String token;
        private final String key;

        public DefaultRewardVideoListener(String placementId, String unitId, String price, String token) {
            this.placementId = placementId;
            this.unitId = unitId;
            // The bid price must be a numeric string: "0.05" becomes 0.05. Double.parseDouble
            // throws on null or non-numeric text, which would abort the load before loadFromBid.
            this.price = Double.parseDouble(price);
            this.token = token;
            key = placementId + "_" + unitId;
            // Takes the listener registered when the load starts. A later loadRV for the same pair
            // does not redirect events from this instance.
            wrapperListener = mintegralWrapperLoadListenerMap.get(key);
        }

        @Override
        public void onVideoLoadSuccess(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                // Only load success carries price and token, so the caller can use them. Status 0
                // goes only with loadSuccess.
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 0);
                data.setMintegralUnitId(unitId);
                data.setMintegralPlacementId(placementId);
                data.setPrice(price);
                data.setToken(token);
                wrapperListener.loadSuccess(data);
            }
        }

        @Override
        public void onVideoLoadFail(String errorInfo) {
            if (wrapperListener != null) {
                // The failure keeps the token but not the price.
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 1, new Exception("load failed： " + errorInfo));
                data.setMintegralUnitId(unitId);
                data.setMintegralPlacementId(placementId);
                data.setToken(token);
                wrapperListener.loadFailure(data);
            }
        }

        /**
         * Left empty because load success is reported from onVideoLoadSuccess. Reporting here as
         * well would call loadSuccess twice.
         */
        @Override
        public void onLoadSuccess(String callbackPlacementId, String callbackUnitId) {

        }

        @Override
        public void onAdShow() {
            if (wrapperListener != null) {
                // Status 2 marks show-side events: show, close, click, complete and end card.
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.showSuccess(data);
            }
        }

        @Override
        public void onAdClose(boolean isComplete, String rewardInfo, float rewardAmount) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                data.setRewardName(rewardInfo);
                data.setRewardAmout(rewardAmount);
                data.setCompleteView(isComplete);
                wrapperListener.close(data);
            }
        }

        @Override
        public void onShowFail(String errorInfo) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 3, new Exception("show failed: " + errorInfo));
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.showFailure(data);
            }
        }

        @Override
        public void onVideoAdClicked(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.click(data);
            }
        }

        @Override
        public void onVideoComplete(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.complete(data);
            }
        }

        @Override
        public void onEndcardShow(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_RV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.endCardShow(data);
            }
        }
    }


    /**
     * Interstitial counterpart of DefaultRewardVideoListener. It has the same key snapshot, the
     * same price parsing and the same reliance on the captured ids.
     */
    private static class DefaultInterstitalVideoListener implements InterstitialVideoListener {

        private WrapperListener wrapperListener = null;
        private String placementId;
        private String unitId;
        private double price;
        private String token;
        private String key;
        public DefaultInterstitalVideoListener(String placementId, String unitId, String price, String token) {
            this.placementId = placementId;
            this.unitId = unitId;
            // Same precondition as the RV listener: a null or non-numeric price throws here.
            this.price = Double.parseDouble(price);
            this.token = token;
            key = placementId + "_" + unitId;
            wrapperListener = mintegralWrapperLoadListenerMap.get(key);
        }

        /**
         * Empty for the same reason as in the RV listener: success is reported once, from
         * onVideoLoadSuccess.
         */
        @Override
        public void onLoadSuccess(String callbackPlacementId, String callbackUnitId) {

        }

        @Override
        public void onVideoLoadSuccess(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 0);
                data.setMintegralUnitId(unitId);
                data.setMintegralPlacementId(placementId);
                data.setPrice(price);
                data.setToken(token);
                wrapperListener.loadSuccess(data);
            }
        }

        @Override
        public void onVideoLoadFail(String errorInfo) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 1, new Exception("load failed： " + errorInfo));
                data.setMintegralUnitId(unitId);
                data.setMintegralPlacementId(placementId);
                data.setToken(token);
                wrapperListener.loadFailure(data);
            }
        }

        @Override
        public void onAdShow() {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.showSuccess(data);
            }
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                data.setCompleteView(isCompleteView);
                wrapperListener.close(data);
            }
        }

        @Override
        public void onShowFail(String errorInfo) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 3, new Exception("show failed: " + errorInfo));
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.showFailure(data);
            }
        }

        @Override
        public void onVideoAdClicked(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.click(data);
            }
        }

        @Override
        public void onVideoComplete(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.complete(data);
            }
        }

        /**
         * Reports a close with the completion flag, exactly as onAdClose does, so the caller sees
         * close in both cases.
         */
        @Override
        public void onAdCloseWithIVReward(boolean isCompleteView, int rewardOfferStatus) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                data.setCompleteView(isCompleteView);
                wrapperListener.close(data);
            }
        }

        @Override
        public void onEndcardShow(String callbackPlacementId, String callbackUnitId) {
            if (wrapperListener != null) {
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, OfferType.OFFER_TYPE_IV, 2);
                data.setMintegralPlacementId(placementId);
                data.setMintegralUnitId(unitId);
                wrapperListener.endCardShow(data);
            }
        }
    }

    /**
     * Receives the bid results posted from BidListennning callbacks and handles them on the main
     * looper.
     */
    private static class DefaultHandler extends Handler {
        public DefaultHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // Start as "" so the key still forms if no bundle is present. In that case the key is
            // "_" and matches no listener.
            String unitId = "";
            String placementId = "";
            if (bundle != null) {
                unitId = bundle.getString("unitId");
                placementId = bundle.getString("placementId");
            }
            // Rebuilt in the same placementId + "_" + unitId form as in loadRV and loadIV, so it
            // finds the listener they stored.
            String key = placementId + "_" + unitId;
            switch (msg.what) {
                // Success messages hand the token and price on to the matching process method,
                // which decides between loading and reporting an empty token.
                case MESSAGE_RV_BID_SUCCESS:
                    if(bundle != null) {
                        String token = bundle.getString("token");
                        String price = bundle.getString("price");
                        processRewardVideoLoadEvent(token, unitId, placementId, price);
                    }
                    break;
                case MESSAGE_IV_BID_SUCCESS:
                    if(bundle != null) {
                        String token = bundle.getString("token");
                        String price = bundle.getString("price");
                        MintegralManager.processInterstitalVideoLoadEvent(token, unitId, placementId, price);
                    }
                    break;
                // Both failure codes share one branch. The offer type comes from msg.what:
                // MESSAGE_IV_BID_FAILURE gives OFFER_TYPE_IV, and MESSAGE_RV_BID_FAILURE keeps
                // OFFER_TYPE_RV.
                case MESSAGE_RV_BID_FAILURE:
                case MESSAGE_IV_BID_FAILURE:
                    String message = "";
                    if (bundle != null) {
                        message = bundle.getString("message");
                    }
                    // String concatenation turns a null errorInfo into "bid failed: null" rather
                    // than throwing.
                    message = "bid failed: " + message;

                    WrapperListener listener = mintegralWrapperLoadListenerMap.get(key);
                    if (listener != null) {
                        OfferType type = OfferType.OFFER_TYPE_RV;
                        if (msg.what == MESSAGE_IV_BID_FAILURE) {
                            type = OfferType.OFFER_TYPE_IV;
                        }
                        WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MINTEGRAL, type, 1, new Exception(message));
                        data.setMintegralPlacementId(placementId);
                        data.setMintegralUnitId(unitId);
                        listener.loadFailure(data);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
