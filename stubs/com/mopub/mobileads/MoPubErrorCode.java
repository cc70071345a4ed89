/*
 * Stand-in for the MoPub SDK's error codes (the real SDK, an ad service, is not served here).
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    VIDEO_NOT_AVAILABLE
}
