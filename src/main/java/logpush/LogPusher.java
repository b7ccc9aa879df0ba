/*
 * Buffers timestamped log lines in a static list and sends a snapshot of them as one JSON POST.
 * add may run on any thread, and the list is only touched under the class lock. A push copies the
 * pending lines, builds a body of user_id and logs, and queues a request whose url RequestHelper
 * fills from ServerUrls. On success exactly the sent lines are removed.
 */
package logpush;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.request2.RequestHelper;
import app.ui.ServerUrls;
import app.userauth.AuthRequests;
import network.Request;
import network.error.ErrorInfo;

/**
 * Keeps the warnings and errors the app logs until they are pushed to the backend's log endpoint
 * with the device's user id; entries are dropped only once the backend took them.
 */
public final class LogPusher {
    private static final List<String> pending = new ArrayList<>();

    public static synchronized void add(String level, String message) {
        // Each line is the epoch millis, the level and the message, separated by spaces.
        pending.add(System.currentTimeMillis() + " " + level + " " + message);
    }

    public static void pushLogs(Context context, final PushCallback callback) {
        final List<String> logs;
        synchronized (LogPusher.class) {
            // With nothing pending, no request is made and the callback is never called.
            if (pending.isEmpty()) {
                return;
            }
            logs = new ArrayList<>(pending);
        }
        final JSONObject body = new JSONObject();
        try {
            body.put("user_id", AuthRequests.getUserId(context));
            body.put("logs", new JSONArray(logs));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On error nothing is removed, so the same lines go out again with the next push.
        Request<String> request = new Request<String>(Request.Method.POST, null, error -> callback.onError(new ErrorInfo(error))) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                synchronized (LogPusher.class) {
                    // add only appends, so the sent lines are still the list's first logs.size()
                    // entries. Lines added during the request stay for the next push.
                    pending.subList(0, logs.size()).clear();
                }
                callback.onSuccess(response);
            }
        };
        RequestHelper.enqueue(context, request, ServerUrls.getLogPushUrl(context));
    }
}
