package appstate;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for storing and retrieving data from Android SharedPreferences.
 * Supports primitive types and lists of serializable objects using Gson.
 */
public class PrefsStore {

    // Returns the name of the SharedPreferences file based on the app's package name
    public static String getPrefsName(Context context) {
        // Every method uses this one file, so all callers share one key namespace.
        return context.getPackageName() + "_prefs";
    }

    /**
     * Stores a primitive value (String, Integer, Float, Long, Boolean) into SharedPreferences.
     *
     * @param context App context.
     * @param key     Key under which to store the value.
     * @param value   Value to store. Can be String, Integer, Float, Long, Boolean, or any other object.
     */
    public static void putValue(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE)
                .edit();

        // Save based on type
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Default fallback: save as string
            editor.putString(key, value.toString());
        }

        // Apply changes asynchronously
        editor.apply();
    }

    /**
     * Retrieves a primitive value from SharedPreferences, based on the type of the default value.
     *
     * @param context       App context.
     * @param key           Key to retrieve.
     * @param defaultValue  Default value if key not found. Type-dependent.
     * @return              The retrieved value, cast to the correct type.
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = context
                .getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);

        // Retrieve based on default value type
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else {
            // Unsupported type
            return null;
        }
    }

    /**
     * Stores a list of serializable objects (e.g., POJOs) as a JSON string.
     *
     * @param context App context.
     * @param key     Key to store the list under.
     * @param list    List of items to store.
     * @param <T>     Type of the list items.
     */
    public static <T> void putList(Context context, String key, List<T> list) {
        SharedPreferences.Editor editor = context
                .getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE)
                .edit();

        // An empty list is saved too, so it replaces the stored one
        if (list != null) {
            Gson gson = new Gson();
            String json = gson.toJson(list); // Convert list to JSON string
            editor.putString(key, json);
            editor.apply();
        }
    }

    /**
     * Retrieves a list of objects from SharedPreferences, based on the stored JSON string.
     *
     * @param context App context.
     * @param key     Key to retrieve the list.
     * @param itemType Class of the list items, which the parser needs to build them.
     * @param <T>     Type of the list items.
     * @return        List of objects deserialized from JSON.
     */
    public static <T> List<T> getList(Context context, String key, Class<T> itemType) {
        SharedPreferences prefs = context
                .getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);

        List<T> list = new ArrayList<>(); // Default empty list
        // Throws ClassCastException if the key holds a non-String value written by putValue.
        String json = prefs.getString(key, null);

        if (json == null) {
            return list; // Return empty list if key not found
        }

        Gson gson = new Gson();
        Type type = TypeToken.getParameterized(List.class, itemType).getType();
        list = gson.fromJson(json, type); // Deserialize JSON to list

        return list;
    }
}
