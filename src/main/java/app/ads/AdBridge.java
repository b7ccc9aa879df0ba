package app.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * Interface for receiving JSON messages and the init action from the ad layer.
 */
public interface AdBridge {
    void onMessage(JSONObject msgJson);
    void onAction(Context context, String adId, boolean debug);
}
