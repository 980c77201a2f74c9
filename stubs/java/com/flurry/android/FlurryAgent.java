/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). The served releases lack init(Context,String)
 * and setLogEvents, and the analytics service can't be reached here: every call is accepted and nothing is recorded.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void setLogEvents(boolean logEvents) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventName, boolean timed) {
    }

    public static void endTimedEvent(String eventName) {
    }
}
