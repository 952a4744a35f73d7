/*
 * Static helpers that log Firebase Analytics events for the given context, each call building a
 * fresh Bundle and calling logEvent on the shared analytics instance. The single-value overloads
 * differ only in which Bundle put method stores the value, and Java's overload resolution picks
 * that method from the argument's static type. The three fixed-event methods pack session,
 * rookie-phase and screen-view figures under fixed parameter keys. The class keeps no state of its
 * own, so no setup or call order is needed.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.content.Context;
import android.os.Bundle;

import com.jalvivo.minecraft.modboss.util.RookiePhase;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalyticsManager {

    /**
     * String overload: the event carries one parameter, valueKey, whose value is stored as a
     * string.
     */
    public static void sendEvent(Context context, String event, String valueKey, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(valueKey, value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /**
     * Passes a null Bundle, so the event is logged with no parameters of its own.
     */
    public static void sendEvent(Context context, String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }

    /**
     * An int argument binds here rather than to the long overload, so a literal 5 is stored with
     * putInt while 5L goes through putLong.
     */
    public static void sendEvent(Context context, String event, String valueKey, int value) {
        Bundle bundle = new Bundle();
        bundle.putInt(valueKey, value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public static void sendEvent(Context context, String event, String valueKey, boolean value) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(valueKey, value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    public static void sendEvent(Context context, String event, String valueKey, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(valueKey, value);
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }

    /**
     * Sends one "Session_status" event with eight long counters and two timestamp strings, which
     * are passed through exactly as the caller formatted them.
     */
    public static void sendSessionStatusEvent(Context context,
                                              long screenCount,
                                              long contentCount,
                                              long compilationCount,
                                              long freeSearchCount,
                                              long contentLikeCount,
                                              long contentDislikeCount,
                                              long contentDownloadCount,
                                              long sessionNumber,
                                              String previousSession, String currentSession) {
        Bundle bundle = new Bundle();
        bundle.putLong("screens_viewed", screenCount);
        bundle.putLong("content_viewed", contentCount);
        bundle.putLong("compilations_viewed", compilationCount);
        bundle.putLong("free_search_used", freeSearchCount);
        bundle.putLong("content_likes", contentLikeCount);
        bundle.putLong("content_dislikes", contentDislikeCount);
        bundle.putLong("content_downloads", contentDownloadCount);
        bundle.putLong("session_number", sessionNumber);
        bundle.putString("previous_session_timestamp", previousSession);
        bundle.putString("current_session_timestamp", currentSession);
        FirebaseAnalytics.getInstance(context).logEvent("Session_status", bundle);
    }

    /**
     * Reports progress through the rookie phase as a "RookieStatus" event, with elapsed seconds,
     * view and download counts, and the current screen class.
     */
    public static void sendRookieStatus(Context context,
                                        long seconds,
                                        long screenCount,
                                        long contentCount,
                                        long downloadCount,
                                        String screenClass,
                                        RookiePhase rookiePhase) {
        Bundle bundle = new Bundle();
        bundle.putLong("second", seconds);
        bundle.putLong("screen_viewed", screenCount);
        bundle.putLong("content_viewed", contentCount);
        bundle.putLong("content_downloads", downloadCount);
        bundle.putString("screen_class", screenClass);
        // The phase is sent as its enum constant name, so renaming a RookiePhase constant changes
        // the logged value; a null rookiePhase throws NullPointerException here, before anything
        // is logged.
        bundle.putString("phase", rookiePhase.name());
        FirebaseAnalytics.getInstance(context).logEvent("RookieStatus", bundle);
    }

    /**
     * Logs "Custom_screen_view" with the identity of the current and previous screens plus three
     * timing counters; note that sessionTimeSec is stored under the key "session_time".
     */
    public static void sendCustomScreenView(Context context,
                                            String screenClass, String screenId,
                                            String previousScreenClass, String previousScreenId,
                                            long engagementTimeSec, long screenNumberPerSession,
                                            long sessionTimeSec) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_class", screenClass);
        bundle.putString("screen_id", screenId);
        bundle.putString("previous_screen_class", previousScreenClass);
        bundle.putString("previous_screen_id", previousScreenId);
        bundle.putLong("engagement_time_sec", engagementTimeSec);
        bundle.putLong("screen_number_per_session", screenNumberPerSession);
        bundle.putLong("session_time", sessionTimeSec);
        FirebaseAnalytics.getInstance(context).logEvent("Custom_screen_view", bundle);
    }
}
