package com.android.volley;

/**
 * Encapsulates a parsed response for delivery. Listeners of this fork also get the HTTP status
 * code of the answer.
 */
public class Response<T> {

    /** Callback interface for delivering parsed responses. */
    public interface Listener<T> {
        /** Called when a response is received; statusCode is the HTTP status of the answer. */
        void onResponse(T response, int statusCode);
    }

    /** Callback interface for delivering error responses. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Returns a successful response containing the parsed result. */
    public static <T> Response<T> success(T result, int statusCode) {
        return new Response<>(result, statusCode, null);
    }

    /** Returns a failed response containing the given error. */
    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error.networkResponse != null ? error.networkResponse.statusCode : 0, error);
    }

    /** Parsed response, or null in the case of error. */
    public final T result;

    /** HTTP status code of the answer. */
    public final int statusCode;

    /** Detailed error information if errorCode != OK. */
    public final VolleyError error;

    private Response(T result, int statusCode, VolleyError error) {
        this.result = result;
        this.statusCode = statusCode;
        this.error = error;
    }

    /** Returns whether this response is considered successful. */
    public boolean isSuccess() {
        return error == null;
    }
}
