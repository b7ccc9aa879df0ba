/*
 * Turns ad callbacks into log lines: each message JSON is logged whole, and each action is logged
 * with its text and its boolean flag.
 */
package config;

import android.content.Context;

import org.json.JSONObject;

import app.ads.AdBridge;
import app.userauth.Logger;

/**
 * The AdBridge that AiVataApp hands to AdManager.init: ad events (for example "can_not_load_ad")
 * and the init action go to the app's log.
 */
public class AdInitListener implements AdBridge {
    @Override
    public void onMessage(JSONObject msgJson) {
        Logger.log("ad event: " + msgJson);
    }

    @Override
    public void onAction(Context context, String action, boolean state) {
        Logger.log("ad init: google adid= " + action + " debug= " + state);
    }
}
