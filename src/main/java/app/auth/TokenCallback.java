/*
 * Turns the auth response into stored register data. On 200 the token's exp claim and the request
 * id are added to the data object, which is then saved, and subclasses are told through
 * onRegistered and, when attribution is held, onAttributionReady. The caller then hears onComplete
 * with isNew true. The subclass's onComplete runs after either outcome.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import app.callback.AuthCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;

import org.json.JSONObject;

import app.userauth.AuthRequests;
import app.userauth.InstallReferrerHelper;
import app.userauth.SecurePrefs;

public abstract class TokenCallback extends DecryptingCallback {

    /**
     * The callback may be null; every call to it is guarded.
     */
    public final Context context;
    public final AuthCallback callback;
    public TokenCallback(String userId, Context context, AuthCallback callback) {
        super(userId);
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(final String result, int code) {
        // Any code other than 200 reaches callback.onFailure with the decrypted body on the main
        // thread.
        if (code == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                JSONObject data = jsonObject.getJSONObject("data");
                String token = data.getString("access_token");
                // An empty token, like any exception while parsing, clears the stored register
                // data instead of saving it.
                if (!TextUtils.isEmpty(token)) {
                    // The expiry is read from the payload part of the JWT, in either Base64 alphabet
                    String payload = token.substring(token.indexOf(".") + 1);
                    payload = payload.substring(0, payload.indexOf("."));
                    String payloadJson = new String(Base64.decode(payload.replace('-', '+').replace('_', '/'), Base64.NO_WRAP), StandardCharsets.UTF_8);
                    JSONObject claims = new JSONObject(payloadJson);
                    String exp = claims.getString("exp");

                    data.put("expiration", exp);
                    // userId holds the request id given to the constructor.
                    data.put("user_id", userId);

                    AuthRequests.saveRegisterData(context, data.toString());
                    // onRegistered runs after the save, so a reread finds the new data.
                    onRegistered();
                    final String kochavaAttribution = InstallReferrerHelper.getKochavaAttribution();
                    if (!TextUtils.isEmpty(kochavaAttribution)) {
                        onAttributionReady(kochavaAttribution);
                    }
                } else {
                    SecurePrefs.putEncrypted(context, "register_data", "");
                }
            } catch (Exception e) {
                SecurePrefs.putEncrypted(context, "register_data", "");
            }
            // The identity link and the isNew true report happen even when parsing failed and the
            // data was cleared.
            InstallReferrerHelper.setKochavaIdentityLink(userId);
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onComplete(TokenCallback.this.userId, true);
                    }
                }
            });
        } else {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFailure(result);
                    }
                }
            });
        }
        // Here onComplete runs on the network callback thread, right after posting to main; in
        // onFailure it runs on the main thread after the caller's callback.
        onComplete();
    }
    @Override
    public void onFailure(Call call, IOException e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(e.getMessage());
                }
                onComplete();
            }
        });
    }

    /**
     * Called once per response or network failure; AppAuth uses it to clear its authenticating
     * flag.
     */
    public abstract void onComplete();
    public abstract void onAttributionReady(String kochavaAttribution);
    public abstract void onRegistered();
}
