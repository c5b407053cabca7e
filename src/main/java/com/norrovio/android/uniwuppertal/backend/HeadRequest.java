/*
 * Sends an HTTP HEAD request and compares the server's Last-Modified header with a locally stored
 * date, then reports the result through the weakly held LastModifiedListener. The request passes
 * no Volley success or error listener, so the result reaches callers only through onModified or
 * onNotModified. Volley calls parseNetworkResponse off the main thread, so every callback is
 * posted to the main looper. A missing header, a date that cannot be parsed, or a network error
 * all count as not modified.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.Date;

public class HeadRequest extends StringRequest {

    private String mLastModified;
    /**
     * The listener is held weakly, so a listener that has been garbage-collected simply gets no
     * callback.
     */
    private WeakReference<HeadRequest.LastModifiedListener> mListener;

    /*package*/ HeadRequest(String url, String lastModified, LastModifiedListener listener) {
        super(Method.HEAD, url, null, null);
        mLastModified = lastModified;
        mListener = new WeakReference<>(listener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        if (response.headers != null) {
            String lastModified = response.headers.get("Last-Modified");
            // With no stored date to compare against, the server's header always counts as a
            // modification, even when that header is null.
            if (mLastModified == null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (mListener.get() != null) {
                        mListener.get().onModified(lastModified);
                    }
                });
            } else {
                Date localDate = null;
                Date modifiedDate = null;
                try {
                    localDate = CommonConstants.DATE_FORMAT_LAST_MODIFIED.parse(mLastModified);
                    if (lastModified != null) {
                        modifiedDate = CommonConstants.DATE_FORMAT_LAST_MODIFIED.parse(lastModified);
                    }
                } catch (ParseException ignored) { }
                // A stored time equal to or later than the server's counts as not modified; a
                // server time later by even one millisecond counts as modified. If either date is
                // missing or fails to parse, the result also falls to not modified.
                if (modifiedDate == null || localDate == null || localDate.getTime() >= modifiedDate.getTime()) {
                    /* NOT MODIFIED */
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mListener.get() != null) {
                            mListener.get().onNotModified(lastModified);
                        }
                    });
                } else {
                    /* MODIFIED */
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (mListener.get() != null) {
                            mListener.get().onModified(lastModified);
                        }
                    });
                }
            }
        } else {
            /* no header available - treated as not modified */
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mListener.get() != null) {
                    mListener.get().onNotModified(null);
                }
            });
        }
        return super.parseNetworkResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        // A failed request reports not modified with a null header. Callers then keep their stored
        // date and fall back to cached content.
        super.deliverError(error);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener.get() != null) {
                mListener.get().onNotModified(null);
            }
        });
    }

    public interface LastModifiedListener {
        void onModified(String newHeader);
        void onNotModified(String newHeader);
    }

}
