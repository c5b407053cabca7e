package com.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Base class for all network requests. A {@link RequestQueue} performs it off the main thread,
 * parses the answer there and delivers the result on the main thread.
 */
public abstract class Request<T> {

    /** Supported request methods. */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /** Extra HTTP headers of this request. */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** The raw body to send, or null for none. */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /** Parses the raw network response on a worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Delivers the parsed result to the listener on the main thread. */
    protected abstract void deliverResponse(T response, int statusCode);

    /** Delivers an error to the error listener, if any, on the main thread. */
    public void deliverError(VolleyError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
