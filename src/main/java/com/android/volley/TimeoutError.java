/*
 * Thrown by RequestQueue when a socket times out; it wraps the SocketTimeoutException and the
 * request URL.
 */
package com.android.volley;

/**
 * Indicates that the request timed out.
 */
public class TimeoutError extends VolleyError {
    public TimeoutError() {
    }

    public TimeoutError(Throwable cause, String url) {
        super(cause, url);
    }

    public TimeoutError(NetworkResponse response, String url) {
        super(response, url);
    }
}
