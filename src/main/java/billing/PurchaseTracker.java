/*
 * Sends one purchase event to the Kochava tracker. The coin count becomes the event name and the
 * product id the order id. Any error is printed and swallowed, so the caller never sees a failure.
 */
package billing;

import com.kochava.tracker.events.Event;
import com.kochava.tracker.events.EventType;

public final class PurchaseTracker {

    public static void trackPurchase(String identity, int coins, String productId, double price, String currencyCode, double quantity){
        try {
            Event purchase = Event.buildWithEventType(EventType.PURCHASE)
                    .setName(String.valueOf(coins))
                    .setPrice(price)
                    .setOrderId(productId)
                    .setUserId(identity)
                    .setCurrency(currencyCode)
                    .setQuantity(quantity);

            purchase.send();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
