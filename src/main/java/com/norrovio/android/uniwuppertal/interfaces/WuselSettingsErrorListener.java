/*
 * Wraps a Volley error listener so that an authentication failure triggers a fresh login through
 * LoginForWuselSettings instead of reporting the error. This happens only when the error is an
 * AuthFailureError, both the weakly held handler and the context still exist, and
 * CommonConstants.KEY_STORE_SUPPORTED is true. Every other case, including a null error, goes to
 * the wrapped listener.
 */
package com.norrovio.android.uniwuppertal.interfaces;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;

import java.lang.ref.WeakReference;

public class WuselSettingsErrorListener implements Response.ErrorListener {

    private WeakReference<WuselSettings> mWeakWuselSettingsHandler;
    private WeakReference<Context> mWeakContext;
    private Response.ErrorListener mErrorListener;

    public WuselSettingsErrorListener(Context context, WuselSettings wuselSettings, Response.ErrorListener errorListener) {
        mWeakWuselSettingsHandler = new WeakReference<>(wuselSettings);
        mWeakContext = new WeakReference<>(context);
        mErrorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null && error instanceof AuthFailureError && mWeakWuselSettingsHandler.get() != null && mWeakContext.get() != null && CommonConstants.KEY_STORE_SUPPORTED) {
            new LoginForWuselSettings(mWeakWuselSettingsHandler.get()).relogin(mWeakContext.get());
        } else {
            mErrorListener.onErrorResponse(error);
        }
    }
}
