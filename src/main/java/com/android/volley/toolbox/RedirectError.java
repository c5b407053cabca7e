/*
 * Volley error type for redirects, passing either a cause or a network response, plus the request
 * URL, to VolleyError.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class RedirectError extends VolleyError {
    public RedirectError() {
    }

    public RedirectError(Throwable cause, String requestUrl) {
        super(cause, requestUrl);
    }

    public RedirectError(NetworkResponse response, String requestUrl) {
        super(response, requestUrl);
    }
}
