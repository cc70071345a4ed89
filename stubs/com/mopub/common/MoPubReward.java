/*
 * Stand-in for the MoPub SDK's reward (the real SDK, an ad service, is not served here). The
 * stand-in has no reward set up for any ad unit, so it completes videos without one.
 */
package com.mopub.common;

public final class MoPubReward {

    private final String label;
    private final int amount;

    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
