/*
 * One factory method that returns a queue that is already running.
 */
package networkutil;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * A started Volley queue as Volley.newRequestQueue makes it on current Android: a disk cache and
 * HttpURLConnection. Built from Volley's parts because Volley.newRequestQueue also names the legacy
 * Apache HTTP client, which a plain JVM host lacks.
 */
public final class QueueFactory {

    public static RequestQueue create(Context context) {
        // Responses are cached in a volley folder under the app's cache directory.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        // start launches the cache and network dispatcher threads, so requests added to the
        // returned queue are processed at once. Each call makes a new queue with its own threads.
        queue.start();
        return queue;
    }
}
