package com.android.volley;

/**
 * Indicates that the server's answer could not be parsed.
 */
public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(Throwable cause, String url) {
        super(cause, url);
    }

    public ParseError(NetworkResponse response, String url) {
        super(response, url);
    }
}
