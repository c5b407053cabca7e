/*
 * Checks grade push handling. It builds UniFirebaseMessagingService with a messaging-event intent
 * whose alert and message extras form the push, then reads what the NotificationManager shadow
 * holds and which activity the notification's content intent starts. Whether a notification shows,
 * and where it leads, depends on the session, the settings saved through SettingsUtil and the
 * local push flag, so each test sets these before deliver. tearDown logs out through PortalLogin
 * before resetting the app.
 */
package com.norrovio.android.uniwuppertal.firebase;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.material.tabs.TabLayout;
import com.norrovio.android.uniwuppertal.activity.GradesActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.PortalLogin;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.SettingsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Grade pushes delivered as the push service stand-in delivers them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UniFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        PortalLogin.logOut(app);
        TestApp.reset();
    }

    @Test
    public void aGradePushWhileLoggedInWithPushOnShowsTheNotificationThatOpensTheGrades() throws Exception {
        PortalLogin.logIn(app);
        pushOn(true);
        // Exactly one notification shows: the alert becomes its title and the message its text,
        // and it is posted on the default channel.
        List<Notification> shown = deliver();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Neue Note", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Analysis I wurde bewertet.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.push_channel_default_id), notification.getChannelId());

        // The tap is checked by sending the content intent and reading the next started activity.
        Intent opened = tap(notification);
        assertEquals(GradesActivity.class.getName(), opened.getComponent().getClassName());
        GradesActivity grades = Robolectric.buildActivity(GradesActivity.class, opened).setup().get();
        // The grades screen counts as loaded once its TabLayout holds three tabs, with up to 30
        // seconds to get there.
        assertTrue(MainLooper.idleUntil(() -> ((TabLayout) grades.findViewById(R.id.tabs)).getTabCount() == 3, 30000));
    }

    @Test
    public void aPushIsShownOnlyLoggedInWithPushOnAndOpensThePortalWithoutTheGradesOption() throws Exception {
        // Only a session token is stored here, not a portal login, and pushOn(false) saves
        // settings with grades reading off.
        ServiceInterface.setAuthentication(app, TestBackend.MATRICULATION_NUMBER, "a-session");
        pushOn(false);
        Notification notification = deliver().get(0);
        Intent opened = tap(notification);
        // Without the grades option, the tap opens the configured portal URL as a VIEW intent,
        // with the given default as fallback.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(UrlConfigUtil.getInstance(app).getUrl("dsa_wusel", "https://wusel.uni-wuppertal.de"), opened.getDataString());

        // With the local push flag off, the count stays at 1, so no second notification was
        // posted; getAllNotifications counts every one shown so far.
        ServiceInterface.setPushEnabled(app, false);
        assertEquals(1, deliver().size());
        ServiceInterface.setPushEnabled(app, true);
        // The same check with push on but no session also keeps the count at 1.
        ServiceInterface.setAuthentication(app, TestBackend.MATRICULATION_NUMBER, null);
        assertEquals(1, deliver().size());
    }

    /** Grade push on, as the settings leave it: the saved options and the local push flag. */
    private void pushOn(boolean readGrades) {
        // Saves settings as the server would send them, for the test matriculation number, with
        // grades reading set by the argument.
        SettingsUtil.saveSettings(app, new SettingsResponse(TestBackend.MATRICULATION_NUMBER, true, readGrades, true).settings);
        ServiceInterface.setPushEnabled(app, true);
    }

    /** Delivers a grade push; gives all notifications shown so far. */
    private List<Notification> deliver() {
        // startCommand with start id 1 hands the messaging-event intent to the freshly created
        // service as one push.
        Robolectric.buildService(UniFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("alert", "Neue Note").putExtra("message", "Analysis I wurde bewertet.")).create().startCommand(0, 1);
        // The shadow's list keeps every notification posted during the test, not just the newest.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // Firing the PendingIntent stands for the tap; the started activity is then taken from the
        // application's shadow.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }
}
