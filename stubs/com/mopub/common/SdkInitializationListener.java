/*
 * Stand-in for the MoPub SDK's init listener (the real SDK, an ad service, is not served here).
 */
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
