// Stand-in for the Kochava tracker SDK (com.kochava.tracker:tracker): EventType.
package com.kochava.tracker.events;

public enum EventType {
    PURCHASE("Purchase");

    final String eventName;

    EventType(String eventName) {
        this.eventName = eventName;
    }
}
