/*
 * Stand-in for the MoPub SDK's entry point (the real SDK, an ad service, is not served here).
 * initializeSdk makes the personal-info manager and posts the init listener's call to the main
 * looper. The stand-in sends no location, so the location settings have no effect.
 */
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public final class MoPub {

    public enum LocationAwareness {
        TRUNCATED
    }

    private static volatile PersonalInfoManager personalInfoManager;

    private MoPub() {
    }

    public static void setLocationAwareness(LocationAwareness locationAwareness) {
    }

    public static void setLocationPrecision(int precision) {
    }

    public static synchronized void initializeSdk(Context context, SdkConfiguration configuration,
                                                  SdkInitializationListener listener) {
        if (personalInfoManager == null) {
            personalInfoManager = new PersonalInfoManager();
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationFinished);
        }
    }

    /**
     * Null until initializeSdk has been called.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
