/*
 * Adds Volley requests to a single static queue created on first use, after setting the URL,
 * caching and a retry policy on each request. An empty or null URL falls back to
 * RequestDefaults.DEFAULT_URL.
 */
package app.request2;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import network.RequestDefaults;
import network.Request;

import networkutil.QueueFactory;

public class RequestHelper {
    public static RequestQueue requestQueue;

    public static <T> void enqueue(Context context, Request<T> request, String url) {
        request.setUrl(TextUtils.isEmpty(url) ? RequestDefaults.DEFAULT_URL : url);
        request.setShouldCache(true);
        // A 5000 ms timeout, up to 4 retries and a multiplier of 1, so every retry also waits 5000
        // ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 4, 1f));
        ensureQueue(context);
        requestQueue.add(request);
    }

    public static void cancelRequests(Context context, Object tag) {
        ensureQueue(context);
        // Cancels only requests carrying this tag, creating the queue first if needed.
        requestQueue.cancelAll(tag);
    }

    public static void ensureQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = QueueFactory.create(context);
        }
    }
}
