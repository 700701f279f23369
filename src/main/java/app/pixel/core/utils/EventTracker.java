/*
 * Builds one analytics event: create fixes the category and action, the put methods add keys to a
 * single JSONObject through JsonHelper, and send passes all three to Analytics.logEvent.
 */
package app.pixel.core.utils;

import common.lib.utils.Analytics;
import common.lib.utils.JsonHelper;

import org.json.JSONObject;

/**
 * Collects the values of one event and sends it through Analytics.
 */
public class EventTracker {

    private final String category;
    private final String action;
    private final JSONObject json = new JSONObject();

    private EventTracker(String category, String action) {
        this.category = category;
        this.action = action;
    }

    public static EventTracker create(String category, String action) {
        return new EventTracker(category, action);
    }

    public void putString(String key, String value) {
        JsonHelper.put(json, key, value);
    }

    public void putInt(String key, int value) {
        JsonHelper.put(json, key, value);
    }

    public void putLong(String key, long value) {
        JsonHelper.put(json, key, value);
    }

    public void putFloat(String key, float value) {
        JsonHelper.put(json, key, value);
    }

    /**
     * The values are not cleared, so calling send again repeats the event with any keys added
     * since.
     */
    public void send() {
        Analytics.logEvent(category, action, json);
    }
}
