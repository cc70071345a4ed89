/*
 * Stand-in for the MoPub SDK's consent listener (the real SDK, an ad service, is not served here).
 * The stand-in has no consent dialog, so its consent never changes and the listener has nothing
 * to hear.
 */
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener {
}
