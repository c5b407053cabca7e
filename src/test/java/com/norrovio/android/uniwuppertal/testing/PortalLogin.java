package com.norrovio.android.uniwuppertal.testing;

import android.content.Context;

import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.util.SettingsUtil;

import static org.junit.Assert.assertTrue;

/**
 * A portal session of the test account, made through ServiceInterface as the settings login makes
 * it: the login, then the account's portal options kept locally.
 */
public final class PortalLogin {

    private PortalLogin() {
    }

    public static void logIn(Context context) {
        ServiceInterface service = ServiceInterface.getInstance(context);
        boolean[] done = {false};
        service.doLogin(context, TestBackend.MATRICULATION_NUMBER, TestBackend.PASSWORD,
                (login, status) -> service.getWuselSettings((response, code) -> {
                    SettingsUtil.saveSettings(context, response.settings);
                    done[0] = true;
                }, null, TestBackend.MATRICULATION_NUMBER), null);
        assertTrue("no login", MainLooper.idleUntil(() -> done[0], 30000));
    }

    /** Ends the session on the server, if there is one. */
    public static void logOut(Context context) {
        if (ServiceInterface.isAuthenticated(context)) {
            boolean[] done = {false};
            ServiceInterface.getInstance(context).doLogout(context, (response, status) -> done[0] = true, error -> done[0] = true);
            MainLooper.idleUntil(() -> done[0], 30000);
        }
    }
}
