/*
 * Adds the stored access token as the authorization header on outgoing requests, reading the auth
 * state from the NetworkManager singleton on every call.
 */
package app.auth;

import android.text.TextUtils;

import java.io.IOException;

import app.request.NetworkManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gives a request that carries no authorization header the stored bearer token, when there is one.
 */
public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        AppAuth auth = NetworkManager.getInstance().auth;
        // A header the caller set wins, and no token is attached until a user id exists, so
        // requests sent before sign-in go out without one.
        if (request.header("authorization") == null && auth != null && !TextUtils.isEmpty(auth.getUserId())) {
            String token = auth.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                request = request.newBuilder().header("authorization", token).build();
            }
        }
        return chain.proceed(request);
    }
}
