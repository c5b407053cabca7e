/*
 * Robolectric tests that start the drawer activity against the test backend and check the intents
 * fired by the study screen's web-service buttons and by the shop entry. setUp blocks until the
 * shop address can be read from the URL configuration, so the addresses exist before any click.
 * Each click is read back as the activity's next started intent, and tearDown resets the test app.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;

import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My study's web services and the university shop open the configured addresses in the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MyStudyFragmentTest {

    /**
     * Built fresh by setUp for each test.
     */
    private NavDrawerActivity activity;

    @Before
    public void setUp() {
        // Started before the activity is built, so the configuration request made while the
        // activity starts has a server to answer it.
        TestBackend.start();
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // the URL config the drawer activity loads on start
        assertTrue(MainLooper.idleUntil(() -> "https://shop.campus.example/".equals(
                UrlConfigUtil.getInstance(activity).getUrl("dsa_unishop", null)), 30000));
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void webServiceButtonsOpenTheConfiguredPortals() {
        // Drawer entry 0 puts the study screen in the content frame, which is where the helper's
        // buttons live.
        Drawer.tap(activity, 0);
        assertEquals("https://portal.campus.example/", browse(R.id.tvWusel));
        assertEquals("https://studyportal.campus.example/", browse(R.id.tvStudiLoewe));
        assertEquals("https://moodle.campus.example/", browse(R.id.tvMoodle));
        assertEquals("https://webmail.campus.example/", browse(R.id.tvWebmail));
    }

    @Test
    public void theShopOpensInTheBrowserAndTheSelectionStays() {
        Drawer.tap(activity, 0);
        // Entry 10 is tapped while the study screen is shown. The test expects a browser intent
        // and the same fragment still in the content frame afterwards.
        Drawer.tap(activity, 10);
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.campus.example/", shop.getDataString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyStudyFragment);
    }

    /**
     * Clicks the view with the given id and takes the next started intent. Robolectric removes
     * that intent from its queue, so consecutive calls each see their own click. The helper
     * asserts a view intent and returns its data URI as text.
     */
    private String browse(int button) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
