/*
 * Starts the main activity against TestBackend, which loads the URL configuration and stores it
 * under prefUrlConfig. The test then checks that UrlConfigUtil returns the server's URL for a
 * configured key and the caller's default for an unknown one.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;
import android.preference.PreferenceManager;

import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The URL configuration the app loads from the server on every start of its main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlConfigUtilTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void serverUrlsReplaceTheBuiltInDefaults() {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        // Building and setting up the main activity starts the configuration download; nothing
        // else in the test requests it.
        Robolectric.buildActivity(NavDrawerActivity.class).setup();
        // The test waits up to 20 seconds until the default preferences contain prefUrlConfig, the
        // sign that the download has been saved.
        assertTrue(MainLooper.idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("prefUrlConfig"), 20000));

        UrlConfigUtil urls = UrlConfigUtil.getInstance(app);
        assertEquals("http://localhost:8643/pages/changelog.html", urls.getUrl("dsa_change_log", "https://default.example/changelog.html"));
        // A key absent from the server's configuration falls back to the default passed in.
        assertEquals("https://default.example/", urls.getUrl("dsa_not_configured", "https://default.example/"));
    }
}
