/*
 * Collects the outcome of each purchase in one processing run into failed, completed and skipped
 * lists. It calls the listener once the three counts together reach expectedCount.
 * PurchaseProcessor sets the count first and then adds each purchase, and every add checks for
 * completion.
 */
package billing2;

import android.util.Pair;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseBatch {
  public final PurchaseListener listener;
  public List<Pair<Purchase, Throwable>> failures = new ArrayList<>();
  public List<Purchase> completed = new ArrayList<>();
  public List<Purchase> skipped = new ArrayList<>();
  public int expectedCount;

  public PurchaseBatch(PurchaseListener listener) {
    this.listener = listener;
  }

  public void notifyListener() {
    if (listener != null && isComplete()) {
      listener.onResult(this);
    }
  }

  public void addFailure(Purchase purchase, Throwable e) {
    failures.add(new Pair<>(purchase, e));
    notifyListener();
  }

  public List<Purchase> getCompleted() {
    return completed;
  }

  public boolean isComplete() {
    // With expectedCount 0, as for an empty purchase list, the batch is complete at once; with 3
    // expected it completes when the third outcome is added.
    return failures.size() + completed.size() + skipped.size() >= this.expectedCount;
  }

  public boolean hasNoFailures() {
    return this.failures.size() == 0;
  }

  public void setExpectedCount(int expectedCount) {
    this.expectedCount = expectedCount;
  }

  public void addSkipped(Purchase purchase) {
    skipped.add(purchase);
    notifyListener();
  }

  public void addCompleted(Purchase purchase) {
    completed.add(purchase);
    notifyListener();
  }
}
