/*
 * Robolectric tests drive the real navigation-drawer activity against the test backend: they build
 * the activity and tap a drawer entry until the pager with the lecture-hall pages shows. They then
 * switch tabs, type searches, set the filter dialogs and click rows or the map. Results are read
 * back through the list adapters and through the intent the activity started, whose extras carry
 * the chosen room. openCampusNavigation fills the controller and activity fields that the instance
 * helpers read, so it must run before them. setUp starts the test backend before each test, and
 * tearDown leaves offline mode and resets the app afterwards.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.AccessibilityRoom;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LectureHallsFragmentTest {

    /**
     * All ten room rows of the name tab in display order; subList(1, 6) takes indices 1 to 5, the
     * five HÖRSAAL entries that a search for "hörsaal" leaves.
     */
    private static final List<String> ALL_ROOMS = Arrays.asList("FG.02.11", "HÖRSAAL 33, I.13.65",
            "HÖRSAAL 7, K.11.07", "HÖRSAAL 8, K.11.08", "HÖRSAAL FG 1, FG.01.05", "HÖRSAAL HB, HB.02.01",
            "I.14.02", "K.11.10", "LABOR, HB.03.04", "SEMINARRAUM, K.12.20");

    /**
     * Kept so a test can recreate the activity; after recreate, the activity field must be read
     * again from it.
     */
    private ActivityController<NavDrawerActivity> controller;
    private NavDrawerActivity activity;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        // Runs after every test, including those that never went offline, so no test inherits
        // offline mode or app state.
        Offline.end();
        TestApp.reset();
    }

    /** J24: building groups; searching the names tab expands the matches; a room opens its detail. */
    @Test
    public void roomsByBuildingAndBySearchedNameOpenTheRoomDetail() {
        openCampusNavigation();
        // Tab 0 groups the rooms by building; groups() reads every group header from the adapter,
        // whether it is on screen or not.
        assertEquals(Arrays.asList("Gebäude FG", "Gebäude HB", "Gebäude I", "Gebäude K"), groups(list(0)));

        selectTab(1);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("hörsaal");
        ExpandableListView names = list(1);
        // The search must expand the first group of the name list, not only filter it.
        assertTrue(names.isGroupExpanded(0));
        assertEquals(ALL_ROOMS.subList(1, 6), rooms(names));

        View row = rowShowing(names, "HÖRSAAL 7, K.11.07");
        // The position comes from a laid-out row, so rowShowing must have laid the list out first;
        // the id argument is passed as 0.
        names.performItemClick(row, names.getPositionForView(row), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The default -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1, intent.getIntExtra("singleActivityType", -1));
        assertEquals("K.11.07", ((Room) intent.getSerializableExtra("room")).getId());
    }

    /**
     * J25: tomorrow 17:00 for 1:30 h leaves the lecture rooms (DIN 5, with a name) that no lecture
     * overlaps: K.12.20 (16:00-17:30) and K.11.07 (18:00-19:30) are taken; the reset brings all back.
     */
    @Test
    public void freeRoomsForAChosenDateTimeAndDurationUntilReset() {
        openCampusNavigation();
        selectTab(1);
        // Opens the filter settings; tapMenu fails first if the item is hidden or disabled.
        tapMenu(R.id.menu_filter);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        activity.findViewById(R.id.tvDate).performClick();
        // The date dialog is a platform DatePickerDialog, fetched by its tag through the framework
        // fragment manager.
        DatePickerDialog date = (DatePickerDialog) frameworkDialog("roomDatePickerDialog");
        date.getDatePicker().updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ok(date);

        activity.findViewById(R.id.tvTime).performClick();
        AlertDialog time = (AlertDialog) frameworkDialog("roomTimePickerDialog");
        // The time dialog's picker is found by walking its window's views by type, not by id.
        TimePicker timePicker = find(time.getWindow().getDecorView(), TimePicker.class);
        timePicker.setHour(17);
        timePicker.setMinute(0);
        ok(time);
        // With date and time set but the duration not yet changed, K.11.07 is still listed; only
        // the later 1:30 window, 17:00 to 18:30, reaches past its 18:00 start.
        assertTrue(rooms(list(1)).contains("HÖRSAAL 7, K.11.07"));

        activity.findViewById(R.id.tvDuration).performClick();
        // The duration dialog is a support DialogFragment, unlike the two platform dialogs above,
        // so it is read through the support fragment manager after idling the main looper.
        MainLooper.idleUntil(() -> true, 0);
        AlertDialog duration = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("roomDurationPickerDialog")).getDialog();
        ((NumberPicker) duration.findViewById(R.id.npHour)).setValue(1);
        ((NumberPicker) duration.findViewById(R.id.npMinute)).setValue(6);
        // Hour value 1 and minute value 6 must give the text 1:30 that is asserted next.
        ok(duration);
        assertEquals("1:30", ((TextView) activity.findViewById(R.id.tvDuration)).getText().toString());
        // Worked case: 17:00 + 1:30 ends at 18:30, which is after K.11.07's 18:00 start, so of the
        // five HÖRSAAL rooms only K.11.07 drops and the other four stay in list order.
        assertEquals(Arrays.asList("HÖRSAAL 33, I.13.65", "HÖRSAAL 8, K.11.08", "HÖRSAAL FG 1, FG.01.05",
                "HÖRSAAL HB, HB.02.01"), rooms(list(1)));

        // The reset must both restore all ten rooms and hide the filter settings panel.
        tapMenu(R.id.menu_filter_reset);
        assertEquals(ALL_ROOMS, rooms(list(1)));
        assertEquals(View.GONE, activity.findViewById(R.id.llFilterSettings).getVisibility());
    }

    /** J26: the free rooms matching the search become markers on the map; a tap opens the room. */
    @Test
    public void mapTabMarksTheFilteredRoomsAndATapOpensTheRoom() {
        openCampusNavigation();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("hörsaal 8");
        tapMenu(R.id.menu_filter);
        selectTab(2);

        View map = page(LectureHallMapsFragment.class).getView();
        // A DOWN then an UP at the same point form one tap at the centre of the map's view; the
        // test expects the marker of K.11.08 to lie under it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                    map.getWidth() / 2f, map.getHeight() / 2f, 0));
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("K.11.08", ((Room) intent.getSerializableExtra("room")).getId());
    }

    /** J27: accessible facilities grouped by kind; a facility opens its detail with its description. */
    @Test
    public void accessibleFacilityOpensItsDetailWithTheAccessibilityText() {
        openCampusNavigation();
        selectTab(4);
        // Tab 4 holds the accessibility page; its list is read from that page's own view, not
        // through list().
        ExpandableListView list = (ExpandableListView) page(LectureHallAccessibilityFragment.class).getView()
                .findViewById(R.id.listLectureHall);
        assertEquals(Arrays.asList("Barrierefreie WCs", "Aufzüge"), groups(list));
        View header = rowShowing(list, "Barrierefreie WCs");
        // Clicking the group header expands it, so the next rowShowing call lays out the facility
        // rows under it.
        list.performItemClick(header, list.getPositionForView(header), 0);
        View row = rowShowing(list, "WC, BARRIEREFREIES WC GEBÄUDE K");
        list.performItemClick(row, list.getPositionForView(row), 0);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        AccessibilityRoom room = (AccessibilityRoom) intent.getSerializableExtra("room");
        // The started intent is replayed into a fully set-up detail activity to check what that
        // activity shows.
        SingleDetailActivity detail = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        assertEquals(room.getSubtitle(), detail.getSupportActionBar().getTitle());
        // The description is expected as one text with one line per property.
        assertEquals("Ebene 11\nZugang stufenlos\nNotruf vorhanden",
                ((TextView) detail.findViewById(R.id.tvAccessibilityDescription)).getText().toString());
    }

    /** J24 after a rotation: the pages the pager restores still follow the search. */
    @Test
    public void restoredPagesFollowTheSearchAfterARotation() {
        openCampusNavigation();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Changelog")).requireView()
                .findViewById(R.id.changelog_close_button).performClick();
        // recreate replaces the activity instance, so the field is reloaded from the controller
        // before any helper uses it.
        controller.recreate();
        activity = controller.get();
        // Waits up to 30000 for the restored pager container to become visible before a tab is
        // selected.
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.containerViewPager).getVisibility() == View.VISIBLE, 30000));
        selectTab(1);
        ((EditText) activity.findViewById(R.id.etSearch)).setText("hörsaal");
        assertEquals(ALL_ROOMS.subList(1, 6), rooms(list(1)));
    }

    /**
     * §5.2: the rooms the start-up sync stored are shown when the rooms service then answers that
     * nothing changed (304).
     */
    @Test
    public void roomsOfTheStartUpSyncAreShownWhenTheServerReportsNoChange() {
        Context app = RuntimeEnvironment.getApplication();
        // Runs the whole start-up sync, with the application as both callback arguments, before
        // any activity exists.
        ServiceInterface.getInstance(app).fullSync(app, (UniApplication) app, (UniApplication) app);
        // The sync counts as finished once both last-modified keys are stored in the preferences
        // file named after the package.
        assertTrue(MainLooper.idleUntil(() -> app.getSharedPreferences(app.getPackageName(), 0)
                .contains("prefLastModifiedAccessibility") && app.getSharedPreferences(app.getPackageName(), 0)
                .contains("prefLastModifiedRooms"), 30000));

        openCampusNavigation();
        selectTab(1);
        // Opening the screen afterwards asks the rooms service again; the list must still hold all
        // ten rooms.
        assertEquals(ALL_ROOMS, rooms(list(1)));
    }

    /** Offline, the buildings stored earlier are read back, one without an id among them first. */
    @Test
    public void storedBuildingsAreReadOfflineEvenOneWithoutAnId() {
        Context app = RuntimeEnvironment.getApplication();
        // The stored JSON lists building K first and the building without an id second; commit
        // writes synchronously, so the value is there before loading starts.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("prefBuildingsJson",
                "{\"buildings\":[{\"id\":\"K\",\"name\":\"Gebäude K\"},{\"name\":\"Verwaltung\"}]}").commit();
        // Offline mode begins before RoomsUtil is obtained, so the buildings are expected to come
        // from the stored JSON.
        Offline.begin();
        RoomsUtil rooms = RoomsUtil.getInstance(app);
        assertTrue(MainLooper.idleUntil(rooms::isBuildingListLoaded, 20000));
        // Loading reorders the entries: the building without an id comes back first and K second.
        assertEquals("Verwaltung", rooms.getBuildings().get(0).getName());
        assertEquals("Gebäude K", rooms.getBuildings().get(1).getName());
    }

    /**
     * Builds and fully starts a new NavDrawerActivity and taps drawer item 7. It waits up to 30000
     * until the pager container is visible and the map page is attached. It sets both controller
     * and activity for the other helpers.
     */
    private void openCampusNavigation() {
        controller = Robolectric.buildActivity(NavDrawerActivity.class).setup();
        activity = controller.get();
        Drawer.tap(activity, 7);
        assertTrue(MainLooper.idleUntil(() -> activity.findViewById(R.id.containerViewPager).getVisibility() == View.VISIBLE
                && !page(LectureHallMapsFragment.class).isDetached(), 30000));
    }

    /**
     * Selects a tab, then advances the main looper by one second of simulated time so the page
     * switch and its queued work complete.
     */
    private void selectTab(int position) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the toolbar item, which must be shown and enabled. */
    private void tapMenu(int id) {
        // An already-true condition with a zero limit is used only to idle the main looper, before
        // the menu is read and again after the action.
        MainLooper.idleUntil(() -> true, 0);
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(id).isVisible() && menu.findItem(id).isEnabled());
        menu.performIdentifierAction(id, 0);
        MainLooper.idleUntil(() -> true, 0);
    }

    /**
     * Presses the positive button and idles the main looper so the dialog's result reaches the
     * screen before the caller asserts.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainLooper.idleUntil(() -> true, 0);
    }

    /**
     * Finds a platform android.app.DialogFragment by tag; executePendingTransactions first makes a
     * dialog that a click just requested findable at once.
     */
    private android.app.Dialog frameworkDialog(String tag) {
        activity.getFragmentManager().executePendingTransactions();
        return ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Returns the first child fragment of the content frame's fragment that has the given type;
     * throws AssertionError if none is there yet.
     */
    @SuppressWarnings("unchecked")
    private <T> T page(Class<T> type) {
        Fragment halls = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : halls.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no page " + type);
    }

    /** The room list of tab 0 (by building) or 1 (by name). */
    private ExpandableListView list(int tab) {
        Fragment halls = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : halls.getChildFragmentManager().getFragments()) {
            // The list fragments are told apart by their roomSortMethod argument, whose enum
            // ordinal must equal the tab index; an index past the enum's constants throws
            // ArrayIndexOutOfBoundsException.
            if (f instanceof LectureHallFinderListFragment && f.getArguments().getSerializable("roomSortMethod")
                    == LectureHallFinderListFragment.RoomSortMethod.values()[tab]) {
                return f.getView().findViewById(R.id.listLectureHall);
            }
        }
        throw new AssertionError("no list " + tab);
    }

    /**
     * Builds each group's header view afresh, with no view to reuse, and reads its first TextView,
     * so groups that are off screen are included.
     */
    private static List<String> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.add(text(adapter.getGroupView(g, false, null, list)));
        }
        return groups;
    }

    /** The room rows under all groups, as the user sees them with every group opened. */
    private static List<String> rooms(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rooms = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Child views come straight from the adapter, so rows of collapsed groups are
                // counted too.
                rooms.add(text(adapter.getChildView(g, c, false, null, list)));
            }
        }
        return rooms;
    }

    /**
     * Measures and lays the list out at exactly 480 by 2000 pixels so it creates its row views,
     * then returns the first row whose text matches. Rows that do not fit in those 2000 pixels are
     * not found, and the call throws AssertionError.
     */
    private static View rowShowing(ExpandableListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i)))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Returns the text of the first TextView met depth-first in the row, or null when the row has
     * none, which never equals a searched text.
     */
    private static String text(View row) {
        TextView label = find(row, TextView.class);
        return label == null ? null : label.getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
