/*
 * Callback for TaskRunner results; TaskRunner calls at most one method, at most once.
 */
package app.task;

/**
 * Result of a background task, delivered on the main thread.
 */
public interface NftMintCallback<T> {
    void onSuccess(T value);

    void onError(Throwable t);
}
