/*
 * Carries the outcome of one load, show or other ad event from a network manager to listeners. It
 * records which network and offer type the event concerns, the ids used, a state code and an
 * optional exception, plus price, token and reward details filled in through setters.
 * WrapperManager caches a copy of each successful load and compares the stored prices to pick
 * which network shows.
 */
package com.mintegral.ad.wrapper.library;

import java.io.Serializable;

public class WrapperData implements Serializable {

    private boolean isCompleteView;

    private final WrapperManager.AdNetworkType adNetworkType;

    private final WrapperManager.OfferType offerType;

    private String mintegralPlacementId;

    private String mintegralUnitId;

    private String mopubAdUnitID;

    /**
     * Set once at construction; WrapperManager uses 3 when no cached offer exists at show time.
     */
    private final int stateCode;

    /**
     * Null when built through the three-argument constructor.
     */
    private final Exception exception;

    private String rewardName;

    private float rewardAmout;

    /**
     * Defaults to 0.0 until set; WrapperManager shows the Mintegral offer when its price is
     * greater than or equal to the MoPub one.
     */
    private double price;

    private String token;

    public WrapperData(WrapperManager.AdNetworkType adNetworkType, WrapperManager.OfferType offerType, int stateCode, Exception e) {
        this.adNetworkType = adNetworkType;
        this.offerType = offerType;
        this.stateCode = stateCode;
        this.exception = e;
    }

    public WrapperData(WrapperManager.AdNetworkType adNetworkType, WrapperManager.OfferType offerType, int stateCode) {
        this(adNetworkType, offerType, stateCode, null);
    }

    public WrapperManager.AdNetworkType getAdNetworkType() {
        return adNetworkType;
    }

    public WrapperManager.OfferType getOfferType() {
        return offerType;
    }

    public String getMintegralPlacementId() {
        return mintegralPlacementId;
    }

    public void setMintegralPlacementId(String mintegralPlacementId) {
        this.mintegralPlacementId = mintegralPlacementId;
    }

    public String getMintegralUnitId() {
        return mintegralUnitId;
    }

    public void setMintegralUnitId(String mintegralUnitId) {
        this.mintegralUnitId = mintegralUnitId;
    }

    public String getMopubAdUnitID() {
        return mopubAdUnitID;
    }

    public void setMopubAdUnitID(String mopubAdUnitID) {
        this.mopubAdUnitID = mopubAdUnitID;
    }

    public int getStateCode() {
        return stateCode;
    }

    public Exception getException() {
        return exception;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Builds a new instance field by field, so later setter calls on either object leave the other
     * unchanged; the exception and strings are shared references. Any field added to this class
     * must also be copied here, or cached entries lose it.
     */
    public static WrapperData clone(WrapperData wrapperData) {
        WrapperData data = new WrapperData(wrapperData.adNetworkType, wrapperData.offerType, wrapperData.stateCode, wrapperData.exception);
        data.setMintegralUnitId(wrapperData.mintegralUnitId);
        data.setMintegralPlacementId(wrapperData.mintegralPlacementId);
        data.setMopubAdUnitID(wrapperData.mopubAdUnitID);
        data.setToken(wrapperData.token);
        data.setPrice(wrapperData.price);
        data.setCompleteView(wrapperData.isCompleteView);
        data.setRewardName(wrapperData.rewardName);
        data.setRewardAmout(wrapperData.rewardAmout);
        return data;
    }

    public boolean isCompleteView() {
        return isCompleteView;
    }

    public void setCompleteView(boolean completeView) {
        isCompleteView = completeView;
    }

    public String getRewardName() {
        return rewardName;
    }

    public void setRewardName(String rewardName) {
        this.rewardName = rewardName;
    }

    public float getRewardAmout() {
        return rewardAmout;
    }

    public void setRewardAmout(float rewardAmout) {
        this.rewardAmout = rewardAmout;
    }
}
