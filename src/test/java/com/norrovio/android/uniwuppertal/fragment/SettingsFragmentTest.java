/*
 * Drives the settings screen of a NavDrawerActivity under Robolectric against the local
 * TestBackend. It clicks its views and waits on the main looper until toasts, preferences or
 * server state show the expected result. The helpers run in a fixed order: openLogin, then logIn,
 * then save as often as needed, then logOut. The number field is left before the password is
 * typed, and the tests expect the typed number's portal options to show at that point.
 * Preferences, the key store and the backend's per-account state persist between steps, so tests
 * that change server options undo the change in finally blocks.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.provider.FirebaseInitProvider;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.firebase.UniFirebaseMessagingService;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.DeviceKeyStore;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: portal login and logout, portal options, grade push registration and feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsFragmentTest {

    /**
     * Reassigned when a test builds a fresh activity to stand for a returning user; every helper
     * reads views through this field, so they always see the latest one.
     */
    private NavDrawerActivity activity;
    /**
     * The private preferences named after the package, where the tests read and plant the
     * session's token, expiry and matriculation number.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestBackend.start();
        // Registers Firebase's init provider under the app's authority, so the
        // FirebaseMessaging.getInstance calls in the push test find an initialised Firebase app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "de.uniwuppertal.campusapp.firebaseinitprovider");
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // The same file the app uses, so values planted here are the ones the settings screen
        // reads.
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Runs after every test, including failed ones, so shared app state is reset before the next
     * test.
     */
    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void loginKeepsTheSessionAWrongPasswordShowsTheErrorAndLogoutEndsItOnTheServer() throws Exception {
        // The wrong password is tried before any session exists; logIn later overwrites the field
        // with the right password.
        openLogin(TestBackend.MATRICULATION_NUMBER, "wrong");
        button(R.id.btnLogin).performClick();
        assertTrue(MainLooper.idleUntil(() -> toastIs(R.string.error_unauthorized), 30000));
        // Index 2 of getCompoundDrawables is the right-hand drawable, which is where
        // TextView.setError shows its icon.
        assertNotNull(edit(R.id.etPassword).getCompoundDrawables()[2]);

        logIn();
        String token = prefs.getString("prefToken", null);
        assertEquals(TestBackend.MATRICULATION_NUMBER, prefs.getString("prefMatriculationNumber", null));
        // The session must stay valid for more than 23 hours from now; a 24-hour token, for
        // example, passes with about an hour to spare for the test's own run time.
        assertTrue(prefs.getLong("prefTokenValidUntil", 0) > System.currentTimeMillis() + 23 * 3600 * 1000L);
        assertTrue(ServiceInterface.isAuthenticated(activity));

        logOut();
        assertTrue(toastIs(R.string.settings_logout_successful));
        assertFalse(ServiceInterface.isAuthenticated(activity));
        // Sending the old token straight to the server's logout gives 401, which shows the session
        // ended on the server and not just in local preferences.
        assertEquals(401, http("POST", "logout", "{\"token\":\"" + token + "\"}"));
    }

    @Test
    public void aSavedLoginLogsInAgainWhenTheUserReturnsAfterTheSessionEnded() {
        logInWithTheLoginSaved();
        String token = prefs.getString("prefToken", null);

        // the session runs out while the user is away; back in the settings, the app logs in again
        prefs.edit().putLong("prefTokenValidUntil", System.currentTimeMillis() - 1).apply();
        // A newly built activity stands for the user coming back; opening the settings then finds
        // the expired token and a saved password.
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 14);
        assertTrue(MainLooper.idleUntil(() -> ServiceInterface.isAuthenticated(activity), 30000));
        assertTrue(loggedIn());
        // A token different from the earlier one proves a fresh login happened, not a reuse of the
        // expired token.
        assertFalse(token.equals(prefs.getString("prefToken", null)));

        // a logout forgets the saved password: back in the settings, the app stays logged out
        logOut();
        // Removing the password from the key store can finish after the logout toast, so the test
        // waits for it.
        assertTrue(MainLooper.idleUntil(() -> !KeyStoreHelper.hasPassword(activity), 30000));
        // Leaving and reopening the settings repeats the path that logged in again above, this
        // time without a saved password.
        activity.onBackPressed();
        Drawer.tap(activity, 14);
        // This wait is expected to time out: three seconds pass without the app authenticating.
        assertFalse(MainLooper.idleUntil(() -> ServiceInterface.isAuthenticated(activity), 3000));
        assertFalse(loggedIn());
        assertFalse(swtch(R.id.swSaveLogin).isChecked());
    }

    @Test
    public void savingChangesKeepsTheSavedPasswordWhenTheSwitchWasOnlyToggled() {
        logInWithTheLoginSaved();

        // the switch off and on again, saved with the field as it stands: the saved password stays
        activity.findViewById(R.id.tvSwSaveLogin).performClick();
        // The second click turns the switch back on, so only the toggling differs from the state
        // already saved.
        activity.findViewById(R.id.tvSwSaveLogin).performClick();
        button(R.id.btnSaveChanges).performClick();
        assertTrue(MainLooper.idleUntil(() -> toastIs(R.string.settings_changed_successful), 30000));
        awaitReload();
        // A one-element array lets the callback lambda hand back its result; null means the result
        // has not arrived yet.
        String[] saved = {null};
        KeyStoreHelper.getPasswordAsync(activity, password -> saved[0] = password);
        assertTrue(MainLooper.idleUntil(() -> saved[0] != null, 30000));
        assertEquals(TestBackend.PASSWORD, saved[0]);
    }

    @Test
    public void portalOptionsAreReadForTheTypedNumberAndSavedWithThePassword() {
        openLogin(TestBackend.MATRICULATION_NUMBER, TestBackend.PASSWORD);
        // Waiting on the schedule switch gives the options request time to answer; the grades and
        // push switches are then checked without waiting.
        assertTrue(MainLooper.idleUntil(() -> swtch(R.id.swLoginSchedule).isChecked(), 30000));
        assertTrue(swtch(R.id.swLoginGrades).isChecked());
        assertFalse(swtch(R.id.swLoginPush).isChecked());
        logIn();
        // The finally block switches the schedule option back on, so the server state seen by
        // later tests is the state this test found.
        try {
            save(R.id.tvSWSchedule);
            // The change must show both on the server and in the locally saved copy.
            assertFalse(serverSettings().isSchedule());
            assertFalse(savedSettings().isSchedule());
        } finally {
            save(R.id.tvSWSchedule);
            logOut();
        }
        // Read after logout, the server again reports schedule on, which shows the second toggle
        // was saved too.
        assertTrue(serverSettings().isSchedule());
    }

    @Test
    public void gradePushOnRegistersTheDeviceTokenANewTokenIsSentAgainAndOffDeletesIt() throws Exception {
        openLogin(TestBackend.MATRICULATION_NUMBER, TestBackend.PASSWORD);
        logIn();
        try {
            save(R.id.tvSWPush);
            // The flag turns true once the device token has reached the server.
            assertTrue(MainLooper.idleUntil(() -> prefs.getBoolean("prefPushTokenSynced", false), 30000));
            assertTrue(ServiceInterface.getPushEnabled(activity));
            // The backend must hold exactly the token Firebase hands out.
            assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), registeredDevice());

            // the push service hands out a new token: the app sends it while logged in
            shadowOf(activity.getApplication()).clearStartedServices();
            // Started services were cleared just before this, so the next started service is the
            // one Firebase starts for the new token; deleting the token makes the next getToken
            // produce that new one.
            FirebaseMessaging.getInstance().deleteToken();
            String newToken = FirebaseMessaging.getInstance().getToken().getResult();
            Intent newTokenIntent = shadowOf(activity.getApplication()).getNextStartedService();
            // Robolectric does not run started services on its own, so the captured intent is
            // passed to the app's messaging service by hand.
            Robolectric.buildService(UniFirebaseMessagingService.class, newTokenIntent).create().startCommand(0, 1);
            assertTrue(MainLooper.idleUntil(() -> newToken.equals(registeredDevice()), 30000));
        } finally {
            // Runs even when an assertion above fails: toggling push again turns it off, so the
            // device is not left registered.
            save(R.id.tvSWPush);
        }
        // Turning push off must delete the registration on the server.
        assertTrue(MainLooper.idleUntil(() -> registeredDevice() == null, 30000));
        assertFalse(ServiceInterface.getPushEnabled(activity));
        // Firebase's own messaging preference file must end up empty, which is taken here as the
        // local token being deleted as well.
        assertTrue(MainLooper.idleUntil(() -> activity.getSharedPreferences("com.google.firebase.messaging", 0).getAll().isEmpty(), 30000));
        logOut();
    }

    @Test
    public void aFailedPushRegistrationRollsTheSwitchBackWithItsMessage() {
        // A session the server no longer knows, for an account with grade push on at the server.
        prefs.edit().putString("prefMatriculationNumber", "7654321").putString("prefToken", "ended-on-the-server")
                .putLong("prefTokenValidUntil", System.currentTimeMillis() + 3600000L).apply();
        // Opening the settings with this session makes the app attempt the push registration; the
        // server refuses it, so the switch must fall back to off and the failure toast must show.
        Drawer.tap(activity, 14);
        assertTrue(MainLooper.idleUntil(() -> toastIs(R.string.settings_push_register_failed), 30000));
        assertFalse(swtch(R.id.swLoginPush).isChecked());
    }

    @Test
    public void feedbackOpensTheMailIntent() {
        Drawer.tap(activity, 14);
        activity.findViewById(R.id.headerFeedback).performClick();
        activity.findViewById(R.id.btnSendFeedback).performClick();
        // The started activity is a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT, so it is unpacked first.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A bare mailto: URI leaves only mail apps to handle the intent, while the recipient goes
        // in EXTRA_EMAIL.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.settings_feedback_email_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(activity.getString(R.string.settings_feedback_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Opens the login section, types the number, leaves its field and types the password. */
    /** Logs in with the test account and the save-login switch on, and waits for the saved password. */
    private void logInWithTheLoginSaved() {
        // Called first, ahead of the login that stores the password.
        DeviceKeyStore.install();
        openLogin(TestBackend.MATRICULATION_NUMBER, TestBackend.PASSWORD);
        // Clicking the label toggles the save-login switch on; the tests click the label rather
        // than the switch.
        activity.findViewById(R.id.tvSwSaveLogin).performClick();
        logIn();
        // The password is stored asynchronously after the login, so its presence is awaited on its
        // own.
        assertTrue(MainLooper.idleUntil(() -> KeyStoreHelper.hasPassword(activity), 30000));
    }

    private void openLogin(String number, String password) {
        Drawer.tap(activity, 14);
        activity.findViewById(R.id.headerLogin).performClick();
        edit(R.id.etMatriculationNumber).requestFocus();
        edit(R.id.etMatriculationNumber).setText(number);
        // Focus moves to the password field only after the number has been typed, so leaving the
        // number field sees the complete value.
        edit(R.id.etPassword).requestFocus();
        edit(R.id.etPassword).setText(password);
    }

    private void logIn() {
        // The password is written here every time, so callers that typed a wrong password or
        // nothing at all still log in with the test account.
        edit(R.id.etPassword).setText(TestBackend.PASSWORD);
        button(R.id.btnLogin).performClick();
        // The button label switching to the logout text marks a finished login.
        assertTrue(MainLooper.idleUntil(this::loggedIn, 30000));
        // the options sent after the login have been saved
        assertTrue(MainLooper.idleUntil(() -> savedSettings() != null, 30000));
        awaitReload();
    }

    private void logOut() {
        // The login button logs out while a session exists; logout counts as done once the label
        // reads login again.
        button(R.id.btnLogin).performClick();
        assertTrue(MainLooper.idleUntil(() -> activity.getString(R.string.settings_login).contentEquals(button(R.id.btnLogin).getText()), 30000));
    }

    /** Toggles an option by its label, types the password and saves. */
    private void save(int label) {
        // Counting toasts before the click lets the wait below spot a new toast even when its text
        // matches an earlier one.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(label).performClick();
        // A dialog raised by the toggle is dismissed without choosing an option before the
        // password is typed.
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        edit(R.id.etPassword).setText(TestBackend.PASSWORD);
        button(R.id.btnSaveChanges).performClick();
        // Any new toast ends the wait, whether it reports success or failure; callers check the
        // outcome themselves.
        assertTrue(MainLooper.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 30000));
        awaitReload();
    }

    /** Saved options are read again from the server; a user's next tap comes after that answer. */
    private static void awaitReload() {
        // The condition is never true, so this always idles for the full 2000 ms, and the returned
        // false is ignored.
        MainLooper.idleUntil(() -> false, 2000);
    }

    private boolean loggedIn() {
        // contentEquals compares with whatever CharSequence getText returns, which need not be a
        // String.
        return activity.getString(R.string.settings_logout).contentEquals(button(R.id.btnLogin).getText());
    }

    private SettingsResponse.Settings savedSettings() {
        // Null until a login has stored the options for the test account, which is why logIn waits
        // on it.
        return com.norrovio.android.uniwuppertal.util.SettingsUtil.getSavedSettings(activity, TestBackend.MATRICULATION_NUMBER);
    }

    private SettingsResponse.Settings serverSettings() {
        SettingsResponse[] read = {null};
        // Reads the options straight from the server, without going through the screen; the status
        // argument is ignored.
        ServiceInterface.getInstance(activity).getWuselSettings((response, status) -> read[0] = response, null, TestBackend.MATRICULATION_NUMBER);
        // If the answer stays null, the wait runs out after 30 seconds and the assertion fails.
        assertTrue(MainLooper.idleUntil(() -> read[0] != null, 30000));
        return read[0].settings;
    }

    private static String registeredDevice() {
        // Null when the backend holds no token for the test account, which the push test waits for
        // after turning push off.
        return TestBackend.registeredDevice(TestBackend.MATRICULATION_NUMBER);
    }

    private int http(String method, String path, String body) throws java.io.IOException {
        // The request goes to the app's own backend base URL with the path appended, and no
        // content type is set.
        HttpURLConnection connection = (HttpURLConnection) new URL(activity.getString(R.string.backend_base_url) + path).openConnection();
        connection.setRequestMethod(method);
        // setDoOutput must be set before getOutputStream, otherwise the body cannot be written.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode returns error statuses such as 401 instead of throwing, and the response
        // body is never read.
        return connection.getResponseCode();
    }

    private boolean toastIs(int text) {
        // Only the latest toast counts; before any toast its text is null and the result is false.
        return activity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    private EditText edit(int id) {
        // These helpers rely on findViewById's generic return type; an id whose view has another
        // type fails with a ClassCastException at the call site.
        return activity.findViewById(id);
    }

    private TextView button(int id) {
        return activity.findViewById(id);
    }

    private CompoundButton swtch(int id) {
        return activity.findViewById(id);
    }
}
