/*
 * Holds a status code and a user-facing message for a failed request. Both come from ErrorMapper
 * when the object is built from a VolleyError; a plain message gets code 152.
 */
package network.error;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorInfo {
    public int statusCode;
    public String message;

    public ErrorInfo(String message) {
        statusCode = 152;//Default
        this.message = message;
    }

    public String getMessage() {
        return message;
    }


    /**
     * An error with no response and no timeout is mapped as status 153.
     */
    public ErrorInfo(VolleyError error) {
        applyError(error);
    }

    public void applyError(VolleyError error) {
        if (error != null) {
            // Timeouts and lost connections are replaced by an error carrying status 108. The new
            // VolleyError has no message, so ErrorMapper reaches its status switch and returns the
            // connectivity text.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                NetworkResponse networkResponse = new NetworkResponse(108, null, null, false);
                error = new VolleyError(networkResponse);
            }
            if (error.networkResponse == null) {
                NetworkResponse networkResponse = new NetworkResponse(153, null, null, false);
                error = new VolleyError(networkResponse);
            }
        }
        // A null error still reaches ErrorMapper, which gives status 151 and the generic message.
        this.statusCode = ErrorMapper.getStatusCode(error);
        this.message = ErrorMapper.getErrorMessage(error);
    }

}
