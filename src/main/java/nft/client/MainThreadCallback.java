/*
 * Adapts OkHttp's background callbacks to two main-thread methods that subclasses supply:
 * onResult, with the body text and status code, and onError, with a message.
 */
package nft.client;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class MainThreadCallback implements Callback {

    /**
     * Both callbacks below deliver on the main thread through NftClient's handler.
     */
    public void runOnMainThread(Runnable runnable) {
        NftClient.getInstance().postToMainThread(runnable);
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                // A failure without a message is reported as an empty string, never as null.
                if (e.getMessage() != null) {
                    msg = e.getMessage();
                }
                MainThreadCallback.this.onError(msg);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A response without a body yields an empty string rather than null.
        final ResponseBody rsp = response.body();
        // Every status code, 4xx and 5xx included, goes to onResult; only transport failures reach
        // onError.
        final int code = response.code();
        // The body is read here, on OkHttp's callback thread, since string() does blocking I/O;
        // only the finished text is posted.
        final String body = rsp == null ? "" : rsp.string();

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                MainThreadCallback.this.onResult(body, code);
            }
        });
    }

    public abstract void onResult(String ret, int code);

    public abstract void onError(String error);

}
