package com.android.volley;

/**
 * Indicates that there was no connection to the server.
 */
public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(Throwable cause, String url) {
        super(cause, url);
    }

    public NetworkError(NetworkResponse response, String url) {
        super(response, url);
    }
}
