/*
 * Receives the exp claim text and the new access token after a refresh.
 */
package app.auth;

public interface TokenChangeListener {
    void onTokenChanged(String expiration, String newAccessToken);
}
