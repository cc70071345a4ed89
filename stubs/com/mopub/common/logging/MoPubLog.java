/*
 * Stand-in for the MoPub SDK's log levels (the real SDK, an ad service, is not served here).
 */
package com.mopub.common.logging;

public final class MoPubLog {

    private MoPubLog() {
    }

    public enum LogLevel {
        DEBUG,
        INFO
    }
}
