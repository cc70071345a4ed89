/*
 * Coordinates RV and IV offers across the Mintegral and MoPub managers as a process-wide
 * singleton. load clears any cached result for the given ids and asks each network whose unit id
 * is non-empty to load. The networks' callbacks go through an internal listener, which caches a
 * copy of each successful load by offer type and key and then forwards the event to the caller's
 * listener. show looks up both cached entries and hands display to the network with the higher
 * price, or reports a show failure when neither is cached. SDK setup and lifecycle calls are
 * passed straight through to the network managers.
 */
package com.mintegral.ad.wrapper.library;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.ConsentStatusChangeListener;
import com.mopub.network.ImpressionListener;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public final class WrapperManager {

    //  **************************************** Instance

    public static final class ClassHolder {

        /**
         * Created when ClassHolder is first touched by getInstance; JVM class initialization makes
         * that creation happen once, even across threads.
         */
        private static final WrapperManager INSTANCE = new WrapperManager();
    }

    public static WrapperManager getInstance() {
        return ClassHolder.INSTANCE;
    }

    public enum OfferType {
        OFFER_TYPE_RV,
        OFFER_TYPE_IV
    }

    public enum AdNetworkType {
        AD_NETWORK_TYPE_MINTEGRAL,
        AD_NETWORK_TYPE_MOPUB
    }

    //  **************************************** Instance

    private Activity activity;

    /**
     * The caller's listener from the most recent load call; every forwarded callback goes to it,
     * so a later load redirects the events of earlier ones.
     */
    private WrapperListener wrapperListener;

    /**
     * Successful RV loads, keyed as in getWrapperDataKey; in this class, entries are removed only
     * by clearRVWrapperData at the next load for the same ids.
     */
    private Map<String, WrapperData> rvWrapperData;

    /**
     * Same as rvWrapperData, for IV offers.
     */
    private Map<String, WrapperData> ivWrapperData;

    /**
     * Handed to the network managers in place of the caller's listener, so that successes are
     * cached before being forwarded.
     */
    private WrapperListener defaultWrapperLoadListener;

    private WrapperManager() {
        rvWrapperData = new HashMap<>();
        ivWrapperData = new HashMap<>();
        defaultWrapperLoadListener = getWrapperListener();
    }

    private WrapperListener getWrapperListener() {
        return new WrapperListener() {
            @Override
            public void loadSuccess(WrapperData data) {
                switch (data.getOfferType()) {
                    case OFFER_TYPE_RV: {
                        String key = getWrapperDataKey(data);
                        // A copy is stored so that the caller changing the forwarded object
                        // afterwards cannot alter the cached price or ids.
                        rvWrapperData.put(key, WrapperData.clone(data));
                    }
                    break;
                    case OFFER_TYPE_IV: {
                        String key = getWrapperDataKey(data);
                        ivWrapperData.put(key, WrapperData.clone(data));
                    }
                    break;
                    default:
                        break;
                }

                // Forwarding happens after caching, so a listener that calls show from inside
                // loadSuccess finds this offer already cached.
                if (null != wrapperListener) {
                    wrapperListener.loadSuccess(data);
                }
            }
            @Override
            public void loadFailure(WrapperData data) {

                // Failures are only forwarded; because load cleared the key beforehand, show then
                // finds no entry for this network.
                if (null != wrapperListener) {
                    wrapperListener.loadFailure(data);
                }
            }

            @Override
            public void showSuccess(WrapperData data) {
                if (null != wrapperListener) {
                    wrapperListener.showSuccess(data);
                }
            }

            @Override
            public void showFailure(WrapperData data) {
                if (null != wrapperListener) {
                    wrapperListener.showFailure(data);
                }
            }

            @Override
            public void close(WrapperData data) {
                if (null != wrapperListener) {
                    wrapperListener.close(data);
                }
            }

            @Override
            public void click(WrapperData data) {
                if (null != wrapperListener) {
                    wrapperListener.click(data);
                }
            }

            @Override
            public void endCardShow(WrapperData data) {
                if (null != wrapperListener) {
                    wrapperListener.endCardShow(data);
                }
            }

            @Override
            public void complete(WrapperData data) {
                if (null != wrapperListener) {
                    wrapperListener.complete(data);
                }
            }
        };
    }

    /**
     * Mintegral keys join the placement and unit id with an underscore, so "p1" and "u1" give
     * "p1_u1" and a null placement gives "null_u1"; MoPub keys are the unit id alone. showRV,
     * showIV and the clear methods build the same Mintegral string, so any change must be made in
     * all of them.
     */
    private String getWrapperDataKey(WrapperData data) {
        String key = "";
        switch (data.getAdNetworkType()) {
            case AD_NETWORK_TYPE_MOPUB:
                key = data.getMopubAdUnitID();
                break;
            case AD_NETWORK_TYPE_MINTEGRAL:
                key = data.getMintegralPlacementId() + "_" + data.getMintegralUnitId();
                break;
        }
        return key;
    }

    //  **************************************** load or show

    public synchronized void initialize(Context context, String mintegralAppId, String mintegralApiKey, boolean debug) {
        // Passes the Mintegral app id, the key and the debug flag to SDKManager without further
        // checks.
        SDKManager.getInstance().initialize(context, mintegralAppId, mintegralApiKey, debug);
    }

    public synchronized void load(OfferType offerType, String mintegralPlacementId, String mintegralUnitId, String mopubUnitId,
                                  Config config, WrapperListener wrapperListener) {
        // The listener is replaced before validation, so even a call rejected below changes where
        // later events of earlier loads go.
        this.wrapperListener = wrapperListener;

        // Only the two unit ids are checked: the placement id may be empty. When both unit ids are
        // empty, the call returns with a log line and no callback.
        if (TextUtils.isEmpty(mintegralUnitId) && TextUtils.isEmpty(mopubUnitId)) {
            Logger.getLogger("wrapper_manager").info("ID 为 null");
            return;
        }

        switch (offerType) {
            case OFFER_TYPE_IV:
                // Clearing first means that a show issued while this load is pending cannot use an
                // offer cached by an earlier load for the same ids.
                clearIVWrapperData(mintegralPlacementId, mintegralUnitId, mopubUnitId);
                loadIV(mintegralPlacementId, mintegralUnitId, mopubUnitId, config, defaultWrapperLoadListener);
                break;
            case OFFER_TYPE_RV:
            // Any offer type other than IV is treated as RV.
            default:
                clearRVWrapperData(mintegralPlacementId, mintegralUnitId, mopubUnitId);
                loadRV(mintegralPlacementId, mintegralUnitId, mopubUnitId, config, defaultWrapperLoadListener);
                break;
        }
    }

    public synchronized void show(OfferType offerType, String mintegralPlacementId, String mintegralUnitId, String mopubUnitId, Config config) {
        // As in load, empty ids end the call with only a log line, and the caller's listener hears
        // nothing.
        if (TextUtils.isEmpty(mintegralUnitId) && TextUtils.isEmpty(mopubUnitId)) {
            Logger.getLogger("wrapper_manager").info("ID 为 null");
            return;
        }

        switch (offerType) {
            case OFFER_TYPE_RV:
                showRV(mintegralPlacementId, mintegralUnitId, mopubUnitId, config);
                break;
            case OFFER_TYPE_IV:
                showIV(mintegralPlacementId, mintegralUnitId, mopubUnitId, config);
                break;
            default:
                break;
        }
    }

    //  **************************************** RV or IV

    private synchronized void showRV(String mintegralPlacementId, String mintegralUnitId, String mopubUnitId, final Config config) {
        // Called only from show, which already holds this object's lock. A null config sends an
        // empty string as MoPub custom data.
        WrapperData mintegralWrapperData = null;
        if (!TextUtils.isEmpty(mintegralUnitId)) {
            String mintegralKey = mintegralPlacementId + "_" + mintegralUnitId;
            mintegralWrapperData = rvWrapperData.get(mintegralKey);
        }

        WrapperData mopubWrapperData = null;
        if (!TextUtils.isEmpty(mopubUnitId)) {
            mopubWrapperData = rvWrapperData.get(mopubUnitId);
        }

        // Both entries are looked up before choosing. With both cached, prices 1.5 and 1.2 pick
        // Mintegral, 1.2 and 1.5 pick MoPub, and a tie, including two unset 0.0 prices, picks
        // Mintegral.
        if (null == mopubWrapperData) {
            // mopub wrapper data is null
            if (null != mintegralWrapperData) {
                // mintegral wrapper data is not null, show mintegral
                MintegralManager.getInstance().showRV(mintegralPlacementId, mintegralUnitId, config);
            } else {
                // two wrapper data both are null, callback show failure.
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MOPUB, OfferType.OFFER_TYPE_RV, 3, new Exception("show failed: 没有可用的 offer"));
                // The failure is tagged as MoPub with state code 3 and carries the MoPub id even
                // when only a Mintegral id was given; it reaches the caller through the internal
                // listener.
                data.setMopubAdUnitID(mopubUnitId);
                if (null != defaultWrapperLoadListener) {
                    defaultWrapperLoadListener.showFailure(data);
                }
            }
        } else {
            // mopub wrapper data is not null
            if (null != mintegralWrapperData) {
                // two wrapper data both are not null, show ad with high price
                if (mintegralWrapperData.getPrice() >= mopubWrapperData.getPrice()) {
                    // mintegral is higher, show mintegral
                    MintegralManager.getInstance().showRV(mintegralPlacementId, mintegralUnitId, config);
                } else {
                    // mopub is higher, show mopub
                    MopubManager.getInstance().showRV(mopubUnitId, config == null ? "" : config.getMopubCustomData());
                }
            } else {
                // mintegral wrapper data is null, show mopub(mopub is not null)
                MopubManager.getInstance().showRV(mopubUnitId, config == null ? "" : config.getMopubCustomData());
            }
        }
    }

    /**
     * Mirrors showRV over ivWrapperData, except that MoPub gets only the unit id and not the
     * config; it runs under the lock taken by show.
     */
    private void showIV(String mintegralPlacementId, String mintegralUnitId, String mopubUnitId, Config config) {
        WrapperData mintegralWrapperData = null;
        if (!TextUtils.isEmpty(mintegralUnitId)) {
            String mintegralKey = mintegralPlacementId + "_" + mintegralUnitId;
            mintegralWrapperData = ivWrapperData.get(mintegralKey);
        }

        WrapperData mopubWrapperData = null;
        if (!TextUtils.isEmpty(mopubUnitId)) {
            mopubWrapperData = ivWrapperData.get(mopubUnitId);
        }

        if (null == mopubWrapperData) {
            // mopub wrapper data is null
            if (null != mintegralWrapperData) {
                // mintegral wrapper data is not null, show mintegral
                MintegralManager.getInstance().showIV(mintegralPlacementId, mintegralUnitId, config);
            } else {
                // two wrapper data both are null, callback show failure.
                WrapperData data = new WrapperData(AdNetworkType.AD_NETWORK_TYPE_MOPUB, OfferType.OFFER_TYPE_IV, 3, new Exception("show failed: 没有可用的 offer"));
                data.setMopubAdUnitID(mopubUnitId);
                if (null != defaultWrapperLoadListener) {
                    defaultWrapperLoadListener.showFailure(data);
                }
            }
        } else {
            // mopub wrapper data is not null
            if (null != mintegralWrapperData) {
                // two wrapper data both are not null, show ad with high price
                if (mintegralWrapperData.getPrice() >= mopubWrapperData.getPrice()) {
                    // mintegral is higher, show mintegral
                    MintegralManager.getInstance().showIV(mintegralPlacementId, mintegralUnitId, config);
                } else {
                    // mopub is higher, show mopub
                    MopubManager.getInstance().showIV(mopubUnitId);
                }
            } else {
                // mintegral wrapper data is null, show mopub(mopub is not null)
                MopubManager.getInstance().showIV(mopubUnitId);
            }
        }
    }

    private void clearIVWrapperData(String mintegralPlacementId, String mintegralUnitId, String mopubUnitId) {
        String mintegralKey = mintegralPlacementId + "_" + mintegralUnitId;
        // Both keys are removed once either is present, so a new load never leaves one network's
        // old entry beside a fresh one. An empty Mintegral unit id still forms a key such as
        // "p1_", which matches nothing.
        if (ivWrapperData.containsKey(mintegralKey) || ivWrapperData.containsKey(mopubUnitId)) {
            ivWrapperData.remove(mintegralKey);
            ivWrapperData.remove(mopubUnitId);
        }
    }

    private void clearRVWrapperData(String mintegralPlacementId, String mintegralUnitId, String mopubUnitId) {
        String mintegralKey = mintegralPlacementId + "_" + mintegralUnitId;
        // Same rule as clearIVWrapperData, applied to rvWrapperData.
        if (rvWrapperData.containsKey(mintegralKey) || rvWrapperData.containsKey(mopubUnitId)) {
            rvWrapperData.remove(mintegralKey);
            rvWrapperData.remove(mopubUnitId);
        }
    }

    private void loadRV(String mintegralPlacementId, String mintegralUnitId, String mopubUnitId, Config config,
                        WrapperListener wrapperListener) {
        // Both networks are asked to load when both ids are set, so the caller may receive two
        // load callbacks for a single load call.
        if (!TextUtils.isEmpty(mintegralUnitId)) {
            MintegralManager.getInstance().loadRV(mintegralPlacementId, mintegralUnitId, config, wrapperListener);
        }
        if (!TextUtils.isEmpty(mopubUnitId)) {
            MopubManager.getInstance().loadRV(mopubUnitId, config, wrapperListener);
        }
    }

    private void loadIV(String mintegralPlacementId, String mintegralUnitId, String mopubUnitId, Config config, WrapperListener wrapperListener) {
        if (!TextUtils.isEmpty(mintegralUnitId)) {
            MintegralManager.getInstance().loadIV(mintegralPlacementId, mintegralUnitId, config, wrapperListener);
        }
        if (!TextUtils.isEmpty(mopubUnitId)) {
            // Uses the activity last passed to updateActivity, which is null if that was never
            // called.
            MopubManager.getInstance().loadIV(activity, mopubUnitId, config, wrapperListener);
        }
    }

    /**
     * In this class the stored activity is used only for MoPub IV loads, so set it before loading
     * an IV offer.
     */
    public synchronized void updateActivity(Activity activity) {
        this.activity = activity;
    }

    public synchronized void onCreate(Activity activity, String mopubUnitID,
                                      SdkInitializationListener sdkInitializationListener,
                                      ImpressionListener impressionListener,
                                      ConsentStatusChangeListener consentStatusChangeListener) {
        // Lifecycle calls go only to MopubManager; Mintegral has no counterpart here.
        MopubManager.getInstance().onCreate(activity, mopubUnitID, sdkInitializationListener, impressionListener,
                consentStatusChangeListener);
    }

    public synchronized void onDestroy(ImpressionListener impressionListener,
                                       ConsentStatusChangeListener consentStatusChangeListener) {
        MopubManager.getInstance().onDestroy(impressionListener, consentStatusChangeListener);
    }
}
