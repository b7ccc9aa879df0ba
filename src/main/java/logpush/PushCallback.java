/*
 * Receives the outcome of LogPusher.pushLogs: the response text, or the wrapped Volley error.
 */
package logpush;

import network.error.ErrorInfo;

public interface PushCallback {
    void onSuccess(Object result);

    void onError(ErrorInfo errorInfo);
}
