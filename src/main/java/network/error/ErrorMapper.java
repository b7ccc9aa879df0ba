/*
 * Turns a Volley error into a numeric status code and a user-facing message, as used by ErrorInfo.
 * Both methods check the error's type or its own message before looking at the HTTP response.
 * Codes they do not recognise fall back to a generic text.
 */
package network.error;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import com.android.volley.toolbox.HttpHeaderParser;

public class ErrorMapper {

    public static int getStatusCode(VolleyError error) {
        if (error == null) return 151;
        // Checked before the response, so ParseError and AuthFailureError get 154 and 155 even
        // when they carry an HTTP response.
        if (error instanceof ParseError) {
            return 154;
        }
        if (error instanceof AuthFailureError) {
            return 155;
        }
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse == null) return 151;
        return networkResponse.statusCode;
    }

    public static String getErrorMessage(VolleyError error) {
        if (error == null)
            return "Something went wrong. Try again later";
        // A non-empty message on the error itself wins over any status-based text.
        if (!TextUtils.isEmpty(error.getMessage())) return error.getMessage();
        if (error.networkResponse == null) return "Something went wrong. Try again later";
        String errorResponse = "";
        if (error.networkResponse.data != null && error.networkResponse.headers != null) {
            try {
                // The body is decoded with the charset named in the response headers; with no data
                // or no headers it stays empty, and the messages below then end with a trailing
                // space.
                errorResponse = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                errorResponse = "";
            }
        }
        String errorMessage = "Something went wrong. Try again later";
        // Listed HTTP codes get a prefixed text plus the body, e.g. 404 with body "gone" gives
        // "404: Not Found: The resource does not exist. gone"; unlisted codes keep the generic
        // text and drop the body.
        switch (error.networkResponse.statusCode) {
            case 400:
                errorMessage =
                        error.networkResponse.statusCode + ": The request could not be understood by the server due to malformed syntax. " + errorResponse;
                break;
            case 403:
                errorMessage =
                        error.networkResponse.statusCode + ": You do not have permission to access the resource. " + errorResponse;
                break;
            case 404:

                errorMessage =
                        error.networkResponse.statusCode + ": Not Found: The resource does not exist. " + errorResponse;
                break;
            case 406:

                errorMessage =
                        error.networkResponse.statusCode + ": You requested a format that is not json. " + errorResponse;
                break;
            case 408:
                errorMessage =
                        error.networkResponse.statusCode + ": The request timed out. Please try again. " + errorResponse;
                break;
            case 410:

                errorMessage =
                        error.networkResponse.statusCode + ": The requested resource has been removed from our servers. " + errorResponse;
                break;
            case 429:

                errorMessage =
                        error.networkResponse.statusCode + ": You have hit the rate limit for your account. " + errorResponse;
                break;
            case 500:

            case 502:

            case 503:

            case 504:

                // 500, 502, 503 and 504 fall through to share this one server-error message.
                errorMessage =
                        error.networkResponse.statusCode + ": There was an error on the server and we have been notified. Try again later. " + errorResponse;
                break;
            case 501:

                errorMessage =
                        error.networkResponse.statusCode + ": We are temporarily offline for maintenance. Please try again later. " + errorResponse;
                break;
            // 107 and 108 lie below the HTTP range, and their messages leave out both the code and
            // the body.
            case 107:
                errorMessage = "Network Connection disabled. Please check your network connectivity and try again.";
                break;
            case 108:
                errorMessage = "Network Connection unstable or unavailable. Please check your network connectivity and try again.";
                break;
        }
        return errorMessage;
    }

}
