/*
 * Holds optional per-request ad settings (keywords, user-data keywords, a location, customer id,
 * reward and user ids, custom data) that callers build once and pass into loads and shows. Values
 * are set only through the nested Builder, and Config exposes getters alone, so a built instance
 * does not change afterwards.
 */
package com.mintegral.ad.wrapper.library;

import android.location.Location;

public class Config {
    private String keywords;
    private String userDataKeywords;
    private Location location;
    private String customerId;
    private String mintegralRewardId;
    private String mintegralUserId;
    private String mopubCustomData;

    public String getKeywords() {
        return keywords;
    }

    public String getUserDataKeywords() {
        return userDataKeywords;
    }

    public Location getLocation() {
        return location;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getMintegralRewardId() {
        return mintegralRewardId;
    }

    public String getMintegralUserId() {
        return mintegralUserId;
    }

    public String getMopubCustomData() {
        return mopubCustomData;
    }

    /**
     * Copies every Builder field as it stands when build() is called; the Location reference is
     * shared, not cloned, so later changes to that Location object show through the getter.
     */
    private Config(Builder builder) {
        keywords = builder.keywords;
        userDataKeywords = builder.userDataKeywords;
        location = builder.location;
        customerId = builder.customerId;
        mintegralRewardId = builder.mintegralRewardId;
        mintegralUserId = builder.mintegralUserId;
        mopubCustomData = builder.mopubCustomData;
    }

    /**
     * Starts every String field at "" and location at null, so an unset field reads as "". Setters
     * do no checks, so a null passed in is stored as null. Each setter returns this for chaining,
     * and build() may be called repeatedly to make independent Config instances.
     */
    public static class Builder {
        private String keywords = "";
        private String userDataKeywords = "";
        private Location location = null;
        private String customerId = "";
        private String mintegralRewardId = "";
        private String mintegralUserId = "";
        private String mopubCustomData = "";

        public Builder setKeywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        public Builder setUserDataKeywords(String userDataKeywords) {
            this.userDataKeywords = userDataKeywords;
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setCustomerId(String customerId) {
            this.customerId = customerId;
            return this;
        }

        public Builder setMintegralRewardId(String mintegralRewardId) {
            this.mintegralRewardId = mintegralRewardId;
            return this;
        }

        public Builder setMintegralUserId(String mintegralUserId) {
            this.mintegralUserId = mintegralUserId;
            return this;
        }

        public Builder setMopubCustomData(String mopubCustomData) {
            this.mopubCustomData = mopubCustomData;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
