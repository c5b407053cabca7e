/*
 * Logs in again with the stored matriculation number and a password read asynchronously from the
 * key store, then tells a WuselSettings handler what to do next. A successful response carrying a
 * non-empty token triggers sendSettingsRequest. An error, or a response without a token, triggers
 * showGoToSettings(true). The handler is held weakly, so results that arrive after it is gone are
 * dropped silently.
 */
package com.norrovio.android.uniwuppertal.interfaces;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.LoginResponse;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;

import java.lang.ref.WeakReference;

public class LoginForWuselSettings implements Response.Listener<LoginResponse>, Response.ErrorListener {

    /**
     * Weak, so this listener, kept alive by a pending request, does not keep the handler alive.
     */
    private WeakReference<WuselSettings> mWeakSettingsHandler;

    public LoginForWuselSettings(WuselSettings wuselSettings) {
        this.mWeakSettingsHandler = new WeakReference<>(wuselSettings);
    }

    public void relogin(Context context) {
        // The login request and the lambda use only the application context, not the context
        // passed in.
        final Context applicationContext = context.getApplicationContext();
        KeyStoreHelper.getPasswordAsync(context,
                password -> ServiceInterface.getInstance(applicationContext).doLogin(applicationContext, ServiceInterface.getMatriculationNumber(applicationContext), password, LoginForWuselSettings.this, LoginForWuselSettings.this));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(mWeakSettingsHandler.get() != null) {
            mWeakSettingsHandler.get().showGoToSettings(true);
        }
    }

    @Override
    public void onResponse(LoginResponse response, int statusCode) {
        if(mWeakSettingsHandler.get() != null) {
            if (response != null && !TextUtils.isEmpty(response.getToken())) {
                mWeakSettingsHandler.get().sendSettingsRequest();
            } else {
                mWeakSettingsHandler.get().showGoToSettings(true);
            }
        }
    }
}
