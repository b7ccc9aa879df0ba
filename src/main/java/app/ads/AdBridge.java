package app.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * Interface for receiving JSON messages and on/off actions from the ad layer.
 */
public interface AdBridge {
    void onMessage(JSONObject msgJson);
    void onAction(Context context, String action, boolean state);
}
