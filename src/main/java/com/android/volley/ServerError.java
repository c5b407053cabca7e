package com.android.volley;

/**
 * Indicates that the server answered with an error status (other 4xx, 5xx).
 */
public class ServerError extends VolleyError {
    public ServerError() {
    }

    public ServerError(Throwable cause, String url) {
        super(cause, url);
    }

    public ServerError(NetworkResponse response, String url) {
        super(response, url);
    }
}
