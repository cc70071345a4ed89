/*
 * Stand-in for the MoPub SDK's ad view controller (the real SDK, an ad service, is not served
 * here): it holds the current ad response in the private field that MopubManager reads by
 * reflection.
 */
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdViewController {

    private AdResponse mAdResponse;

    AdResponse getAdResponse() {
        return mAdResponse;
    }

    void setAdResponse(AdResponse adResponse) {
        mAdResponse = adResponse;
    }
}
