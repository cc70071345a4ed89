/*
 * Stand-in for the MoPub SDK's personal-info manager (the real SDK, an ad service, is not served
 * here): it keeps the subscribed consent listeners.
 */
package com.mopub.common.privacy;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class PersonalInfoManager {

    private final Set<ConsentStatusChangeListener> listeners = new CopyOnWriteArraySet<>();

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void unsubscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.remove(listener);
    }
}
