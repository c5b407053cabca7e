/*
 * Marks a 401 or 403 answer; RequestQueue throws it with the response and URL, and a rejected
 * logout ends the session.
 */
package com.android.volley;

/**
 * Indicates that the server refused the credentials (401/403).
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(Throwable cause, String url) {
        super(cause, url);
    }

    public AuthFailureError(NetworkResponse response, String url) {
        super(response, url);
    }
}
