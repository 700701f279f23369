/*
 * Static helpers that write events and messages to the Android log at info level under one fixed
 * tag. logEvent appends the JSON only when one is given.
 */
package common.lib.utils;

import android.util.Log;

import org.json.JSONObject;

/**
 * Writes each event to the log: there is no analytics server.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void logEvent(String category, String action, JSONObject json) {
        Log.i(TAG, category + "/" + action + (json == null ? "" : " " + json));
    }

    public static void logMessage(String tag, String text) {
        Log.i(TAG, tag + ": " + text);
    }
}
