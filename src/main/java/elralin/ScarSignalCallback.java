/*
 * Forwards the outcome of QueryInfo generation to a SignalCallback: a failure passes the error
 * message through, and a success passes the stored signal type together with the query string and
 * the QueryInfo itself.
 */
package elralin;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import signals.SignalCallback;

public class ScarSignalCallback extends QueryInfoGenerationCallback {

	public SignalCallback callback;
	public String signalType;

	public ScarSignalCallback(String signalType, SignalCallback callback) {
		this.signalType = signalType;
		this.callback = callback;
	}

	@Override
	public void onFailure(String error) {
		callback.onFailure(error);
	}

	@Override
	public void onSuccess(QueryInfo queryInfo) {
		callback.onSuccess(signalType, queryInfo.getQuery(), queryInfo);
	}
}
