package com.android.volley;

/**
 * Base class for all network requests. SKELETON: machinery to be written (network layer).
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
