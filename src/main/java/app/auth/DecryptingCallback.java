package app.auth;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.userauth.AesCrypto;
import app.userauth.AuthRequests;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the body once, decrypts it with the user id, and passes the text and HTTP code to
 * onResult.
 */
public abstract class DecryptingCallback implements Callback {

    public final String userId;

    public DecryptingCallback(String userId) {
        this.userId = userId;
    }

    public void runOnMain(Runnable runnable) {
        ApiClient.getInstance().runOnMain(runnable);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        int responseCode = response.code();

        // A missing body becomes an empty string and is decrypted like any other. The body can be
        // read only once.
        String result = body == null ? "" : body.string();
        boolean expired = result.contains("TokenExpired");
        // A 403 token-expired answer is passed on as it came, everything else is decrypted
        String decrypt = responseCode == HttpURLConnection.HTTP_FORBIDDEN && expired ? result : AesCrypto.decrypt(
                result,
                userId,
                AuthRequests.buildRandomKeyString()
        );

        onResult(decrypt, responseCode);
    }

    public abstract void onResult(String result, int code);
}
