/*
 * Generic reply callback in which onError falls back to onFailure unless an implementer overrides
 * it.
 */
package app.callback;

/** Result of a request to the app's backend: the reply body, or the reason it failed. */
public interface ResponseCallback<T> {
    void onSuccess(T response);

    void onFailure(String message);

    default void onError(String message) {
        onFailure(message);
    }
}
