/*
 * Two outcomes of device sign-in: the user id and new-user flag on success, a message on failure.
 */
package app.callback;

/** Result of the device sign-in: the user id and whether it was registered just now. */
public interface AuthCallback {
    void onComplete(String userId, boolean isNew);

    void onFailure(String message);
}
