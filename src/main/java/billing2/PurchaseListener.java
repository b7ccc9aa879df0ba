/*
 * onStart and onFailure come only from a launched flow; onResult carries a finished batch.
 */
package billing2;

public interface PurchaseListener {
  void onStart();

  void onResult(PurchaseBatch result);

  void onFailure();
}
