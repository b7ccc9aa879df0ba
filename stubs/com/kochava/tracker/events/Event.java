// Stand-in for the Kochava tracker SDK (com.kochava.tracker:tracker): Event.
package com.kochava.tracker.events;

import android.util.Log;

import com.kochava.tracker.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

/** A tracker event: its fields as JSON, written to the log when sent (there is no tracking service here). */
public final class Event {
    private final EventType type;
    private final JSONObject data = new JSONObject();

    private Event(EventType type) {
        this.type = type;
    }

    public static Event buildWithEventType(EventType type) {
        return new Event(type);
    }

    public Event setName(String name) {
        return put("name", name);
    }

    public Event setPrice(double price) {
        return put("price", price);
    }

    public Event setOrderId(String orderId) {
        return put("order_id", orderId);
    }

    public Event setUserId(String userId) {
        return put("user_id", userId);
    }

    public Event setCurrency(String currency) {
        return put("currency", currency);
    }

    public Event setQuantity(double quantity) {
        return put("quantity", quantity);
    }

    public void send() {
        if (Tracker.getInstance().isStarted()) {
            Log.i("KochavaTracker", "event " + type.eventName + " " + data);
        }
    }

    private Event put(String key, Object value) {
        try {
            data.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }
}
