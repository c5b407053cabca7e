/*
 * Exercises the ID card wallet in Robolectric against TestBackend: adding study, library, sport
 * and fitness cards, the PIN that guards them, and swiping, reordering and deleting them. setUp
 * clears state that would otherwise carry over between tests: the login, BaseActivity's static
 * activity counter (zeroed by reflection) and the static PIN-confirmed flag. openCards keeps both
 * the ActivityController and the activity, so a test can later drive pause, stop, restart and
 * resume itself. The click and press helpers let queued main-thread work run after each action,
 * dialog() reads the latest dialog, and storedTypes and storedCards read what IdCardUtil has
 * saved, so the assertions check both the screen and the stored data.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.norrovio.android.barcodescanner.zxing.client.android.CaptureActivity;
import com.norrovio.android.uniwuppertal.activity.BaseActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.Student;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.DeviceKeyStore;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.ScannerCamera;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;
import com.norrovio.android.uniwuppertal.viewmodel.FitnessCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.LibraryCardViewModel;
import com.norrovio.android.uniwuppertal.viewmodel.SportCardViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers the ScannerCamera shadow, through which the sport card test feeds a code to the
 * scanner activity with ScannerCamera.show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScannerCamera.Shadow.class)
public class MyIdCardsFragmentTest {

    /**
     * The wallet PIN the tests set; "0000" serves as the wrong one.
     */
    private static final String PIN = "4711";
    /**
     * A 13-digit value used as the scanned EAN_13 code of the sport and fitness cards.
     */
    private static final String EAN = "4006381333931";
    /**
     * Upper bound in milliseconds for the idleUntil polls that wait on the test backend.
     */
    private static final long WAIT = 15000;

    private Context context;
    /**
     * Kept so tests can move the activity through its lifecycle, which is how leaving the app and
     * coming back is simulated.
     */
    private ActivityController<NavDrawerActivity> controller;
    private NavDrawerActivity activity;

    @Before
    public void setUp() throws ReflectiveOperationException {
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        // Null number and null token: no user is logged in and no number is kept.
        ServiceInterface.setAuthentication(context, null, null);
        // a fresh process: no activity started, no PIN confirmed
        Field counter = BaseActivity.class.getDeclaredField("activityCounter");
        counter.setAccessible(true);
        counter.setInt(null, 0);
        // Static as well, so a PIN confirmed in one test would otherwise stay confirmed in the
        // next.
        MyIdCardsFragment.mPasswordConfirmed = false;
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** J50: the study card, after the login the card screen sends the user to; then the PIN offer (J55). */
    @Test
    public void studyCardIsAddedAfterTheLoginTheScreenAsksFor() {
        // logged out earlier, the number kept
        ServiceInterface.setAuthentication(context, TestBackend.MATRICULATION_NUMBER, null);
        // With this preference set, the kept number must be filled in on the login form, as the
        // assertion below checks.
        context.getSharedPreferences(context.getPackageName(), 0).edit().putBoolean("prefSaveMatriculationNumber", true).apply();
        openCards();
        addCard(R.id.tvCardStudy);
        // Without a login, the study card step shows tvGoToSettings, which leads to the login
        // form.
        click(R.id.tvGoToSettings);

        assertEquals(TestBackend.MATRICULATION_NUMBER, ((TextView) activity.findViewById(R.id.etMatriculationNumber)).getText().toString());
        ((EditText) activity.findViewById(R.id.etPassword)).setText(TestBackend.PASSWORD);
        // the account's settings are shown before the login writes them back
        MainLooper.idleUntil(() -> ((CompoundButton) activity.findViewById(R.id.swLoginSchedule)).isChecked(), WAIT);
        click(R.id.btnLogin);
        // Type 0 is the study card; the other tests use types 1 to 3 for library, sport and
        // fitness.
        assertTrue(MainLooper.idleUntil(() -> IdCardUtil.idCardExists(context, 0), WAIT));

        Student student = IdCardUtil.readIdCards(context).get(0).mStudent;
        assertEquals("Erika Mustermann", student.name);
        assertEquals(TestBackend.MATRICULATION_NUMBER, student.matriculationNumber);
        // After the first card is added the PIN offer appears; the negative button declines it and
        // still records that it was asked.
        assertEquals(context.getString(R.string.id_card_alert_pin_message), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefAskedForCardPin", false));
    }

    /** J50: a blocked study card is not added; the dialog offers a mail to the student office. */
    @Test
    public void blockedStudyCardOffersAMailToTheStudentOffice() {
        // Logs in with credentials for which the backend reports the card as blocked, as the
        // assertions below show.
        login("1111111", "gesperrt");
        openCards();
        addCard(R.id.tvCardStudy);
        // The check runs asynchronously, so the test waits until an AlertDialog is the latest
        // dialog.
        MainLooper.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, WAIT);

        assertEquals(context.getString(R.string.id_card_study_blocked), message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The started intent wraps the mail in EXTRA_INTENT; the mail is a SENDTO whose text
        // carries the matriculation number.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1111111"));
        assertFalse(IdCardUtil.idCardExists(context, 0));
    }

    /** J50: failed matriculation checks end in their dialogs. */
    @Test
    public void failedStudyCardChecksShowTheirDialogs() {
        openCards();
        MyIdCardsFragment fragment = (MyIdCardsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Calls the fragment's error callbacks directly, without a network round trip, to check
        // the message each one shows.
        fragment.studyCardNetworkError();
        assertEquals(context.getString(R.string.error_no_connection), message(dialog()));
        fragment.studyCardError(500, null);
        assertEquals(context.getString(R.string.error_server_error), message(dialog()));
        // 404 gets no message of its own here and falls back to the generic unknown error.
        fragment.studyCardError(404, null);
        assertEquals(context.getString(R.string.error_unknown), message(dialog()));
    }

    /** J51: the library card holds the server's number as CODE_128; the hint leads to more. */
    @Test
    public void libraryCardShowsTheServersNumberAndTheHint() {
        login(TestBackend.MATRICULATION_NUMBER, TestBackend.PASSWORD);
        openCards();
        addCard(R.id.tvCardLibrary);
        assertTrue(MainLooper.idleUntil(() -> IdCardUtil.idCardExists(context, 1), WAIT));

        // The only stored card, so index 0, holding the number the server returned.
        assertEquals("UB0123456789", IdCardUtil.readIdCards(context).get(0).mBarcode);
        // The saved JSON must record the CODE_128 format for the library barcode.
        assertTrue(storedCards().contains("\"mBarcodeFormat\":\"CODE_128\""));
        assertEquals(context.getString(R.string.id_card_library_hint), message(dialog()));
        // The neutral button opens the page linked from the hint.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals("https://library.campus.example/rfid.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** J51: no library card (404) is told; a session the server no longer knows (401) asks to log in again. */
    @Test
    public void libraryCardWithoutCardOrSessionSaysWhy() {
        // A login for which the backend has no library card, so adding one ends in a toast.
        login("7654321", "ohne-karte");
        openCards();
        addCard(R.id.tvCardLibrary);
        String noCard = context.getString(R.string.id_cards_library_card_error);
        assertTrue(MainLooper.idleUntil(() -> noCard.equals(ShadowToast.getTextOfLatestToast()), WAIT));

        // A token the backend does not know gets a 401, which brings back the go-to-login view and
        // adds no card.
        ServiceInterface.setAuthentication(context, TestBackend.MATRICULATION_NUMBER, "expired-token");
        addCard(R.id.tvCardLibrary);
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.tvGoToSettings).getVisibility() == View.VISIBLE, WAIT));
        assertFalse(IdCardUtil.idCardExists(context, 1));
    }

    /** J52 (and J49): the scan asks for the camera first; the PIN-protected wallet stays open meanwhile. */
    @Test
    public void sportCardIsScannedOnceTheCameraIsAllowed() throws Exception {
        IdCardUtil.saveIdCardsPassword(context, PIN);
        openCards();
        // With a PIN saved the wallet opens locked, so it has to be unlocked before a card can be
        // added.
        enterPin(PIN);
        addCard(R.id.tvCardSportscard);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Grants the permission and then delivers the result to the activity by hand, since the
        // test has to pass the callback on itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        // The scanner is limited to the two formats a sport card may use.
        assertEquals("EAN_13,CODE_128", scan.getStringExtra("SCAN_FORMATS"));

        // The wallet is paused and stopped as if the scanner covered it. The fake camera is
        // installed before the scanner activity is built, the code is shown to it, and only then
        // is its result passed back to the restarted wallet before it resumes.
        controller.pause().stop();
        ScannerCamera.install();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ScannerCamera.show(EAN, BarcodeFormat.EAN_13);
        controller.restart();
        shadow.receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        controller.resume();
        MainLooper.idleUntil(() -> true, 0);

        // The cards are still visible after coming back from the scanner, so the PIN lock did not
        // engage. The count of two is the sport card plus the add-card row.
        assertEquals(View.VISIBLE, cards().getVisibility());
        assertEquals(2, cards().getAdapter().getItemCount());
        assertEquals(EAN, IdCardUtil.readIdCards(context).get(0).mBarcode);
        assertTrue(storedCards().contains("\"mBarcodeFormat\":\"EAN_13\""));
    }

    /** J50-J52 rule: a second card of a type replaces the first only when the user agrees. */
    @Test
    public void secondCardOfATypeReplacesTheFirstAfterAsking() {
        // Granted up front, so adding a card needs no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdCardUtil.addIdCard(context, new SportCardViewModel(EAN, "EAN_13"));
        openCards();
        addCard(R.id.tvCardSportscard);
        String sport = context.getString(R.string.id_cards_sport_title);
        // The message names the card type twice and is checked against the string resource
        // formatted the same way.
        assertEquals(context.getString(R.string.id_card_alert_exists_female, sport, sport), message(dialog()));
        // Declining keeps the existing sport card (type 2).
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(IdCardUtil.idCardExists(context, 2));

        addCard(R.id.tvCardSportscard);
        // Agreeing removes the old card and goes straight to the scanner.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(IdCardUtil.idCardExists(context, 2));
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** J54: swipe away with undo, drag in edit mode, delete in edit mode; the stored order follows. */
    @Test
    public void cardsAreSwipedAwayAndBackDraggedAndDeleted() {
        // Stored in the order library (1), sport (2), fitness (3).
        IdCardUtil.addIdCard(context, new LibraryCardViewModel("UB0123456789"));
        IdCardUtil.addIdCard(context, new SportCardViewModel(EAN, "EAN_13"));
        IdCardUtil.addIdCard(context, new FitnessCardViewModel(EAN, "EAN_13"));
        openCards();

        View library = item(0);
        float y = library.getTop() + library.getHeight() / 2f;
        // A rightward swipe across the first row from x 10 through 40 to 90% of the width, which
        // removes the library card; the undo in the snackbar then puts it back in its old place.
        gesture(cards(), 10, y, 40, y, cards().getWidth() * 0.9f, y);
        assertEquals(Arrays.asList(2, 3), storedTypes());
        click(com.google.android.material.R.id.snackbar_action);
        assertEquals(Arrays.asList(1, 2, 3), storedTypes());

        // Edit mode shows the reorder handles; the 100 ms advance lets the list lay out again.
        shadowOf(activity).clickMenuItem(R.id.menu_edit_cards);
        advance(100);
        View handle = item(0).findViewById(R.id.ivReorder);
        assertEquals(View.VISIBLE, handle.getVisibility());
        float x = handle.getLeft() + handle.getWidth() / 2f;
        y = item(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The distance between the bottoms of rows 0 and 1 is one row's pitch, so dragging 1.2
        // pitches down moves the first card below the second, giving [2, 1, 3].
        float height = item(1).getBottom() - item(0).getBottom();
        gesture(cards(), x, y, x, y + height * 0.6f, x, y + height * 1.2f);
        assertEquals(Arrays.asList(2, 1, 3), storedTypes());

        // Deletes the third card, fitness. After edit mode ends the stored list is [2, 1] and the
        // handles are hidden again.
        item(2).findViewById(R.id.ivDelete).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_edit_cards_done);
        advance(100);
        assertEquals(Arrays.asList(2, 1), storedTypes());
        assertEquals(View.GONE, item(0).findViewById(R.id.ivReorder).getVisibility());
    }

    /** J55: after the first card the app offers a PIN; set in the settings, it guards the cards. */
    @Test
    public void firstCardOffersAPinWhichThenGuardsTheCards() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openCards();
        addCard(R.id.tvCardFitness);
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Hands the activity a scanner result directly, with the extras SCAN_RESULT and
        // SCAN_RESULT_FORMAT, without running the scanner activity.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", EAN).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
        MainLooper.idleUntil(() -> true, 0);
        // Accepting the PIN offer opens the screen with the two PIN fields; the one-second advance
        // lets it appear.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        advance(1000);

        ((EditText) activity.findViewById(R.id.etCardPin)).setText(PIN);
        ((EditText) activity.findViewById(R.id.etCardPin2)).setText(PIN);
        click(R.id.btnSavePin);

        assertTrue(IdCardUtil.hasIdCardsPassword(context));
        assertEquals(View.VISIBLE, cards().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvPinActivated).getVisibility());
    }

    /** J49: a wrong PIN is refused, the right one opens the cards; leaving the app locks them again. */
    @Test
    public void pinScreenOpensOnlyWithTheRightPinAndLocksAgainAfterLeaving() {
        IdCardUtil.saveIdCardsPassword(context, PIN);
        IdCardUtil.addIdCard(context, new SportCardViewModel(EAN, "EAN_13"));
        openCards();
        // With a PIN set, the cards stay hidden until the PIN is entered.
        assertEquals(View.GONE, cards().getVisibility());

        // A wrong PIN shows tvError and leaves the cards hidden.
        enterPin("0000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvError).getVisibility());
        assertEquals(View.GONE, cards().getVisibility());
        enterPin(PIN);
        assertEquals(View.VISIBLE, cards().getVisibility());

        // A full stop and restart stands for leaving the app; afterwards the PIN group shows again
        // and the cards are hidden.
        controller.pause().stop().restart().resume();
        MainLooper.idleUntil(() -> true, 0);
        assertEquals(View.GONE, cards().getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.groupPinProtection).getVisibility());
    }

    /** J55: turning the PIN off in the settings asks for it. */
    @Test
    public void turningThePinOffAsksForIt() {
        IdCardUtil.saveIdCardsPassword(context, PIN);
        controller = Robolectric.buildActivity(NavDrawerActivity.class).setup();
        activity = controller.get();
        // Opens the drawer entry whose screen holds the PIN header and the card PIN switch.
        Drawer.tap(activity, 14);
        click(R.id.headerPin);
        // Switching the card PIN off opens a dialog that asks for the current PIN.
        click(R.id.tvSwPwCards);

        AlertDialog confirm = dialog();
        ((EditText) confirm.findViewById(R.id.etPw1)).setText("0000");
        // After a wrong PIN the same dialog stays open with its error shown and the PIN is kept,
        // so the test types the right PIN into it.
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tvError).getVisibility());
        assertTrue(IdCardUtil.hasIdCardsPassword(context));
        ((EditText) confirm.findViewById(R.id.etPw1)).setText(PIN);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(IdCardUtil.hasIdCardsPassword(context));
        // Once no PIN is set, the forgotten-PIN button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnPinForgotten).getVisibility());
    }

    /** J55: a forgotten PIN is reset with the account password, taking the cards with it. */
    @Test
    public void forgottenPinIsResetWithTheAccountPasswordTogetherWithTheCards() {
        // The reset is checked against the account password, so a logged-in account is needed.
        login(TestBackend.MATRICULATION_NUMBER, TestBackend.PASSWORD);
        IdCardUtil.saveIdCardsPassword(context, PIN);
        IdCardUtil.addIdCard(context, new SportCardViewModel(EAN, "EAN_13"));
        openCards();
        click(R.id.btnPasswordReset);

        AlertDialog reset = dialog();
        ((EditText) reset.findViewById(R.id.etPw1)).setText("wrong");
        press(reset, AlertDialog.BUTTON_POSITIVE);
        // The check runs asynchronously, so the test waits for the error text before checking it
        // and the PIN that stayed.
        MainLooper.idleUntil(() -> reset.findViewById(R.id.tvError).getVisibility() == View.VISIBLE, WAIT);
        assertEquals(context.getString(R.string.id_card_alert_set_error), ((TextView) reset.findViewById(R.id.tvError)).getText().toString());
        assertTrue(IdCardUtil.hasIdCardsPassword(context));
        ((EditText) reset.findViewById(R.id.etPw1)).setText(TestBackend.PASSWORD);
        press(reset, AlertDialog.BUTTON_POSITIVE);
        MainLooper.idleUntil(() -> !IdCardUtil.hasIdCardsPassword(context), WAIT);

        // The reset takes the cards with it; the list stays visible with only the add-card row.
        assertTrue(IdCardUtil.readIdCards(context).isEmpty());
        assertEquals(View.VISIBLE, cards().getVisibility());
        assertEquals(1, cards().getAdapter().getItemCount());
    }

    /** J55: the reset cancelled while the saved account password is read keeps the PIN and the cards. */
    @Test
    public void resetCancelledWhileTheSavedPasswordIsReadKeepsThePinAndTheCards() {
        // Installed before anything uses KeyStoreHelper, so the account password can be saved to
        // and read from the key store in the test.
        DeviceKeyStore.install();
        login(TestBackend.MATRICULATION_NUMBER, TestBackend.PASSWORD);
        KeyStoreHelper.savePasswordInBackground(context, TestBackend.PASSWORD);
        assertTrue(MainLooper.idleUntil(() -> KeyStoreHelper.hasPassword(context), WAIT));
        IdCardUtil.saveIdCardsPassword(context, PIN);
        IdCardUtil.addIdCard(context, new SportCardViewModel(EAN, "EAN_13"));
        openCards();
        click(R.id.btnPasswordReset);

        // the saved password is still being read when the user cancels
        List<Runnable> reads = new ArrayList<>();
        // Collects the background tasks started from here on instead of running them, so the
        // cancel happens while the read is still pending; they run only after the negative button.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        AlertDialog reset = dialog();
        ((EditText) reset.findViewById(R.id.etPw1)).setText("wrong");
        press(reset, AlertDialog.BUTTON_POSITIVE);
        press(reset, AlertDialog.BUTTON_NEGATIVE);
        // Runs the held reads and lets their results reach the main thread; the PIN and the single
        // card must still be there.
        reads.forEach(Runnable::run);
        MainLooper.idleUntil(() -> true, 0);

        assertTrue(IdCardUtil.hasIdCardsPassword(context));
        assertEquals(1, IdCardUtil.readIdCards(context).size());
    }

    private void openCards() {
        controller = Robolectric.buildActivity(NavDrawerActivity.class).setup();
        activity = controller.get();
        Drawer.tap(activity, 1);
    }

    /** Taps the "add card" row at the list's end, then the card type in the sheet. */
    private void addCard(int type) {
        // The last item of the list is the add-card row; the sheet it opens is then the latest
        // dialog, in which the card type is tapped.
        item(cards().getAdapter().getItemCount() - 1).performClick();
        MainLooper.idleUntil(() -> true, 0);
        ShadowDialog.getLatestDialog().findViewById(type).performClick();
        MainLooper.idleUntil(() -> true, 0);
    }

    private void enterPin(String pin) {
        ((EditText) activity.findViewById(R.id.etPw)).setText(pin);
        click(R.id.btnVerify);
    }

    private void login(String number, String password) {
        AtomicBoolean done = new AtomicBoolean();
        // Success and error both set the flag, so the wait ends either way; the outcome is not
        // checked here.
        ServiceInterface.getInstance(context).doLogin(context, number, password, (response, status) -> done.set(true), error -> done.set(true));
        MainLooper.idleUntil(done::get, WAIT);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        MainLooper.idleUntil(() -> true, 0);
    }

    /** Puts a finger down at the first point, moves it through the second to the third and lifts it. */
    private static void gesture(View view, float... points) {
        // Five events: down at the first point, one move to the second, then two moves and the up
        // at the third. Each entry of at is the index in points of that event's x, with y one
        // after it; for example, 2 selects points[2] and points[3].
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] at = {0, 2, 4, 4, 4};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Each event shares the down time and comes 10 ms after the one before it.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, actions[i], points[at[i]], points[at[i] + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // Two seconds let the swipe or drag animations finish before the stored order is read.
        advance(2000);
    }

    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private RecyclerView cards() {
        return activity.findViewById(R.id.rvCards);
    }

    private View item(int position) {
        // Scrolls so the holder is bound, because findViewHolderForAdapterPosition returns null
        // for a row not laid out.
        cards().scrollToPosition(position);
        advance(100);
        return cards().findViewHolderForAdapterPosition(position).itemView;
    }

    private List<Integer> storedTypes() {
        List<Integer> types = new ArrayList<>();
        // Card types in stored order, which the tests compare against the expected arrangement.
        for (IdCardViewModel card : IdCardUtil.readIdCards(context)) {
            types.add(card.getCardType());
        }
        return types;
    }

    private String storedCards() {
        // The empty default leaves contains() false when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("prefIdCards", "");
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        MainLooper.idleUntil(() -> true, 0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the standard message view of an alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
