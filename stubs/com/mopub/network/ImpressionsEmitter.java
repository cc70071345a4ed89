/*
 * Stand-in for the MoPub SDK's impression emitter (the real SDK, an ad service, is not served
 * here): it keeps the impression listeners and tells them of each ad the stand-in shows.
 */
package com.mopub.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImpressionsEmitter {

    private static final List<ImpressionListener> listeners = new CopyOnWriteArrayList<>();

    private ImpressionsEmitter() {
    }

    public static void addListener(ImpressionListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ImpressionListener listener) {
        listeners.remove(listener);
    }

    public static void send(String adUnitId, ImpressionData impressionData) {
        for (ImpressionListener listener : listeners) {
            listener.onImpression(adUnitId, impressionData);
        }
    }
}
