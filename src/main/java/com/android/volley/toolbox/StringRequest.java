/*
 * Hands a response body to its listener as UTF-8 text together with the HTTP status. RequestQueue
 * calls parseNetworkResponse on a worker thread and deliverResponse on the main thread.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * A request for retrieving the response body as a UTF-8 String.
 */
public class StringRequest extends Request<String> {
    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    @Override
    protected void deliverResponse(String response, int statusCode) {
        // A null listener drops the result silently; errors still reach the error listener held by
        // Request.
        if (mListener != null) {
            mListener.onResponse(response, statusCode);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // A null body becomes the empty string instead of throwing. This request never returns a
        // failure.
        String parsed = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
        return Response.success(parsed, response.statusCode);
    }
}
