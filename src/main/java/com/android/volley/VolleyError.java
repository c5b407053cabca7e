package com.android.volley;

/**
 * Exception style class encapsulating Volley errors. This fork keeps the URL of the failed
 * request.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    private final String url;

    public VolleyError() {
        networkResponse = null;
        url = null;
    }

    public VolleyError(Throwable cause, String url) {
        super(cause);
        networkResponse = null;
        this.url = url;
    }

    public VolleyError(NetworkResponse response, String url) {
        networkResponse = response;
        this.url = url;
    }

    /** The URL of the request that failed. */
    public String getUrl() {
        return url;
    }
}
