/*
 * Provides null-tolerant reads from org.json objects: getStringOrEmpty checks the key through
 * hasKey and returns "" when the object is null, the key is empty or missing, or reading fails.
 */
package app.userauth;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static boolean hasKey(JSONObject jsonObject, String key) {
        return (jsonObject != null)
                && !TextUtils.isEmpty(key)
                && jsonObject.has(key);
    }

    public static String getStringOrEmpty(JSONObject jsonObject, String key) {
        if (hasKey(jsonObject, key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
