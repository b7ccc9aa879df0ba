/*
 * Retries a failed HTTP request up to two more times, for at most three attempts, closing each
 * failed response before the next.
 */
package nft.client;

import java.io.IOException;

import app.userauth.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        int retryNum = 0;

        Response response = chain.proceed(request);
        int code = response.code();
        // A first response with code 403 is returned as is, with no retry.
        while (!response.isSuccessful()
                && code != 403
                && retryNum < 2) {
            ++retryNum;
            Logger.logDebug("retryNum=" + retryNum);
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }

}
