// Stand-in for the Kochava tracker SDK (com.kochava.tracker:tracker): InstallAttributionApi.
package com.kochava.tracker.attribution;

import org.json.JSONException;
import org.json.JSONObject;

/** The install attribution: whether it was retrieved yet; with no ad network here it is never attributed. */
public final class InstallAttributionApi {
    public boolean retrieved;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("retrieved", retrieved);
            json.put("attributed", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
