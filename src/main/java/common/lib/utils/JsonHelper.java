/*
 * Puts a value into a JSONObject; a JSONException has its stack trace printed instead of reaching
 * the caller.
 */
package common.lib.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    private JsonHelper() {
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
