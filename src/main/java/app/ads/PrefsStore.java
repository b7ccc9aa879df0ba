/*
 * Typed get and put over one private SharedPreferences file per app, named as the package name
 * plus "_prefs". The runtime class of the value, or of the default when reading, picks the typed
 * SharedPreferences call, so both sides must agree on the type for a key.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    public static String getPrefsName(Context context) {
        return context.getPackageName() + "_prefs";
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        
        // Types other than String, Integer, Float, Long and Boolean are stored as their toString()
        // text, so they read back only as a String.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, object.toString());
        }
        // apply() updates the in-memory copy at once and writes to disk in the background,
        // reporting no result.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences pref = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        // The default's class picks the getter and must match the stored type, or
        // SharedPreferences throws ClassCastException; e.g. get(context, key, 0L) returns a Long.
        if (defaultObject instanceof String) {
            return pref.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return pref.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return pref.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return pref.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return pref.getLong(key, (Long) defaultObject);
        }
        // A null default, or one of any other type, reads nothing and returns null.
        return null;
    }
}
