/*
 * Drives the app's main activity under Robolectric against the test backend. The tests check the
 * drawer's rows: the fixed titles from R.array.nav_drawer_titles, with the two server items
 * inserted among them. They also check the screen each row opens, that a server icon is loaded
 * again after the caches were emptied, the "showFragment" extra on a cold start and on a new
 * intent, and browser links under the share prefix. setUp starts the backend before each test, and
 * tearDown resets the app after it. Between steps the helpers idle the main looper, so posted
 * results and fragment transactions run before each check.
 */
package com.norrovio.android.uniwuppertal.navdrawer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrovio.android.uniwuppertal.activity.EventDetailActivity;
import com.norrovio.android.uniwuppertal.activity.NewsDetailActivity;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.backend.NavDrawerUtil;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.fragment.ActionListFragment;
import com.norrovio.android.uniwuppertal.fragment.CourseFragment;
import com.norrovio.android.uniwuppertal.fragment.EventListFragment;
import com.norrovio.android.uniwuppertal.fragment.HomeFragment;
import com.norrovio.android.uniwuppertal.fragment.ImprintFragment;
import com.norrovio.android.uniwuppertal.fragment.InfoFragment;
import com.norrovio.android.uniwuppertal.fragment.LectureHallsFragment;
import com.norrovio.android.uniwuppertal.fragment.LibraryListFragment;
import com.norrovio.android.uniwuppertal.fragment.MenuItemFragment;
import com.norrovio.android.uniwuppertal.fragment.MenuOverviewFragment;
import com.norrovio.android.uniwuppertal.fragment.MyIdCardsFragment;
import com.norrovio.android.uniwuppertal.fragment.MyStudyFragment;
import com.norrovio.android.uniwuppertal.fragment.NewsListFragment;
import com.norrovio.android.uniwuppertal.fragment.PersonsFragment;
import com.norrovio.android.uniwuppertal.fragment.SettingsFragment;
import com.norrovio.android.uniwuppertal.fragment.TimetableFragment;
import com.norrovio.android.uniwuppertal.model.NavDrawerItem;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.uniwuppertal.campusapp.R;

import static com.norrovio.android.uniwuppertal.testing.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's shell: the drawer with its fixed and server items, sections opened by intent extra,
 * and shared links.
 */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerActivityTest {

    /**
     * The application context, used for resources, preferences, the cache directory and building
     * intents.
     */
    private Context app;

    @Before
    public void setUp() {
        // Runs before the activity is built, since every test below starts at least one activity.
        TestBackend.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test, so what one test leaves in the app is reset before the next one
        // starts.
        TestApp.reset();
    }

    @Test
    public void drawerShowsFixedAndServerItemsEachOpensItsScreenAndBackReturnsHome() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerDrawer);
        // Waits up to 20 s for both the 17 rows and the stored "prefUrlConfig" preference, so the
        // server's menu has arrived and been kept before any row is read.
        assertTrue(MainLooper.idleUntil(() -> list.getAdapter().getItemCount() == 17
                && PreferenceManager.getDefaultSharedPreferences(app).contains("prefUrlConfig"), 20000));
        // Row 12 is the first of the two server items; its icon is loaded through Picasso.
        ImageView icon = row(list, 12).findViewById(R.id.ivNavDrawerListItem);
        assertTrue(MainLooper.idleUntil(() -> {
            // Picasso hands its results over in batches timed by the (paused) clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return icon.getDrawable() != null;
        }, 20000));
        // Builds the expected titles: the fixed array with the server titles inserted. The second
        // insert counts positions after the first one, so fixed titles 12, 13 and 14 end up on
        // rows 13, 14 and 16, and the list has 17 entries, one per row.
        List<String> rows = new ArrayList<>(Arrays.asList(app.getResources().getStringArray(R.array.nav_drawer_titles)));
        rows.add(12, "Semesterticket");
        rows.add(15, "Hochschulsport");
        // row() scrolls each position into view first, because the RecyclerView only binds rows
        // near what it shows.
        for (int position = 0; position < rows.size(); position++) {
            assertEquals(rows.get(position), ((TextView) row(list, position).findViewById(R.id.tvNavDrawerListItem)).getText());
        }

        // Aligned with rows by position. The null at 10 marks the row that opens a web page
        // instead of a fragment. The two MenuItemFragment entries are the server rows 12 and 15.
        Class<?>[] screens = {MyStudyFragment.class, MyIdCardsFragment.class, CourseFragment.class,
                ActionListFragment.class, LibraryListFragment.class, MenuOverviewFragment.class,
                TimetableFragment.class, LectureHallsFragment.class, NewsListFragment.class,
                EventListFragment.class, null, PersonsFragment.class, MenuItemFragment.class, InfoFragment.class,
                ImprintFragment.class, MenuItemFragment.class, SettingsFragment.class};
        for (int position = 0; position < rows.size(); position++) {
            // Taps by title, so each check follows the row's text rather than its position.
            Drawer.tap(activity, rows.get(position));
            // The link row leaves the content alone: the next started intent is a VIEW of the shop
            // address and home stays shown, so there is nothing to go back from.
            if (screens[position] == null) {
                Intent browser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, browser.getAction());
                assertEquals("https://shop.campus.example/", browser.getDataString());
                assertTrue(content(activity) instanceof HomeFragment);
                continue;
            }
            // Passing the title as the message names the row that failed.
            assertTrue(rows.get(position), screens[position].isInstance(content(activity)));
            // Back must return to home after every section. The zero-timeout idle runs the looper
            // once, so the transaction completes before the check.
            activity.onBackPressed();
            MainLooper.idleUntil(() -> true, 0);
            assertTrue(content(activity) instanceof HomeFragment);
        }
    }

    /** A server item's icon that the server reports unchanged is loaded again once the system cleared the app's caches. */
    @Test
    public void unchangedServerIconIsLoadedAgainAfterTheCachesWereCleared() {
        // The first activity loads the server items and their icon, so Picasso's memory cache and
        // the cache directory hold them.
        NavDrawerActivity first = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        RecyclerView rows = first.findViewById(R.id.recyclerDrawer);
        assertTrue(MainLooper.idleUntil(() -> rows.getAdapter().getItemCount() == 17, 20000));
        ImageView loaded = row(rows, 12).findViewById(R.id.ivNavDrawerListItem);
        assertTrue(MainLooper.idleUntil(() -> loaded.getDrawable() != null, 20000));
        // Idles the full 2 s, since the condition never holds, so tasks still running after the
        // icon appeared finish before the caches are emptied.
        MainLooper.idleUntil(() -> false, 2000);
        // Drops the icon from Picasso's memory cache by the URL the app holds for item 12. The
        // loop below then deletes the top-level entries of the cache directory.
        Picasso.get().invalidate(NavDrawerUtil.getInstance(app).getNavDrawerItems().get(12).getIconUrl());
        for (File file : app.getCacheDir().listFiles()) {
            file.delete();
        }

        // A fresh activity builds the drawer again, with both caches emptied.
        RecyclerView list = Robolectric.buildActivity(NavDrawerActivity.class).setup().get().findViewById(R.id.recyclerDrawer);
        assertTrue(MainLooper.idleUntil(() -> list.getAdapter().getItemCount() == 17, 20000));
        ImageView icon = row(list, 12).findViewById(R.id.ivNavDrawerListItem);
        // Waits the full 5 s before the single check, because the icon can only arrive as the
        // paused clock moves on.
        MainLooper.idleUntil(() -> false, 5000);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void showFragmentExtraOpensThatSection() {
        // first start, nothing stored: the server's items move the imprint's row, and the row now in its place opens its section
        NavDrawerActivity first = Robolectric.buildActivity(NavDrawerActivity.class,
                new Intent(app, NavDrawerActivity.class).putExtra("showFragment", 13)).setup().get();
        RecyclerView rows = first.findViewById(R.id.recyclerDrawer);
        // Waits for the server items; Drawer.tap with 12 then looks up fixed title 12 and taps
        // whichever row shows it.
        assertTrue(MainLooper.idleUntil(() -> rows.getAdapter().getItemCount() == 17, 20000));
        Drawer.tap(first, 12);
        assertTrue(content(first) instanceof InfoFragment);

        // Fetches the menu through ServiceInterface and waits for all 17 items, so the server's
        // items are known before the next cold start.
        List<NavDrawerItem> known = new ArrayList<>();
        ServiceInterface.getInstance(app).getMenuConfig(app, known::addAll);
        assertTrue(MainLooper.idleUntil(() -> known.size() == 17, 20000));

        // the push's intent: settings, whose row follows the server's two items
        ActivityController<NavDrawerActivity> controller = Robolectric.buildActivity(NavDrawerActivity.class,
                new Intent(app, NavDrawerActivity.class).putExtra("showFragment", 14)).setup();
        NavDrawerActivity activity = controller.get();
        assertTrue(content(activity) instanceof SettingsFragment);
        RecyclerView list = activity.findViewById(R.id.recyclerDrawer);
        // The extra 14 names settings by its fixed index. The highlighted row is 16 because both
        // server rows, 12 and 15, sit above it.
        assertEquals(16, (int) ((NavDrawerRecyclerAdapter) list.getAdapter()).getSelectedIndex());
        // Fixed index 13 is the imprint, now shown on row 14.
        Drawer.tap(activity, 13);
        assertTrue(content(activity) instanceof ImprintFragment);

        // An extra delivered to the already running activity switches the section too; the idle
        // runs the posted transaction.
        controller.newIntent(new Intent(app, NavDrawerActivity.class).putExtra("showFragment", 12));
        MainLooper.idleUntil(() -> true, 0);
        assertTrue(content(activity) instanceof InfoFragment);
    }

    @Test
    public void sharedLinksOpenTheAppOnTheirDetail() {
        // Links under this prefix carry a type and an id after the "?", and a "&link=" part may
        // follow.
        String share = "https://campus-share.example/app?";
        // The -1 type is also what getIntExtra returns when the news intent carries no
        // singleActivityType extra.
        assertOpens(open(share + "news/n-2001&link=https://www.campus.example/news/n-2001"),
                NewsListFragment.class, NewsDetailActivity.class, -1, "id", "n-2001");
        // the events were loaded before: the server answers "unchanged" and the event opens from the stored copy
        Drawer.tap(Robolectric.buildActivity(NavDrawerActivity.class).setup().get(), 9);
        assertTrue(MainLooper.idleUntil(() -> app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("prefLastModifiedEvents"), 20000));
        Intent event = assertOpens(open(share + "termine/t-1002"), EventListFragment.class, EventDetailActivity.class, -1, "id", "t-1002");
        // Opens the detail with the intent the link produced; its pager must land on page 1 for
        // t-1002.
        ViewPager pager = Robolectric.buildActivity(EventDetailActivity.class, event).setup().get().findViewById(R.id.viewPager);
        assertTrue(MainLooper.idleUntil(() -> pager.getAdapter() != null, 20000));
        assertEquals(1, pager.getCurrentItem());
        // Rooms use type 1 and the key "roomId", persons type 0 and courses type 2, each with
        // SingleDetailActivity.
        assertOpens(open(share + "campus-navi/K.11.07"), LectureHallsFragment.class, SingleDetailActivity.class, 1, "roomId", "K.11.07");
        assertOpens(open(share + "personen/p1001"), PersonsFragment.class, SingleDetailActivity.class, 0, "id", "p1001");

        // Here the link reaches an activity that is already running, through newIntent rather than
        // a cold start.
        ActivityController<NavDrawerActivity> running = Robolectric.buildActivity(NavDrawerActivity.class).setup();
        running.newIntent(view(share + "lehrveranstaltungen/101"));
        MainLooper.idleUntil(() -> true, 0);
        assertOpens(running.get(), CourseFragment.class, SingleDetailActivity.class, 2, "id", "101");
    }

    @Test
    public void shareLinkParsingKeepsToKnownPrefixesWithAnId() {
        // An unknown prefix opens no detail, and MyStudyFragment is shown.
        NavDrawerActivity unknown = open("https://campus-share.example/app?mensa/5");
        assertTrue(content(unknown) instanceof MyStudyFragment);
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // A known prefix without an id opens its section but no detail.
        NavDrawerActivity withoutId = open("https://campus-share.example/app?termine&link=https://www.campus.example/");
        assertTrue(content(withoutId) instanceof EventListFragment);
        assertNull(shadowOf(withoutId).getNextStartedActivity());

        // A plain http link is built directly, skipping open()'s manifest check. It is ignored:
        // home shows and nothing is started.
        NavDrawerActivity plainHttp = Robolectric.buildActivity(NavDrawerActivity.class,
                view("http://campus-share.example/app?news/n-2001")).setup().get();
        assertTrue(content(plainHttp) instanceof HomeFragment);
        assertNull(shadowOf(plainHttp).getNextStartedActivity());
    }

    /** Opens the link as a browser does: the activity the manifest names for it, started cold. */
    private NavDrawerActivity open(String link) {
        // resolveActivity with flags 0 must map the link to NavDrawerActivity, so the manifest's
        // intent filter is tested as well.
        Intent intent = view(link);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(NavDrawerActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(NavDrawerActivity.class, intent).setup().get();
    }

    private static Intent view(String link) {
        // Intent resolution then only matches filters that also declare BROWSABLE, as for links
        // coming from a browser.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * Checks the section shown and the detail started, and returns that detail intent.
     * getNextStartedActivity consumes the intent, so each start can be checked only once.
     */
    private static Intent assertOpens(NavDrawerActivity activity, Class<?> section, Class<?> detail, int type, String key, String id) {
        assertTrue(section.isInstance(content(activity)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(detail.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getIntExtra("singleActivityType", -1));
        assertEquals(id, started.getStringExtra(key));
        return started;
    }

    private static Fragment content(NavDrawerActivity activity) {
        // The fragment in content_frame, that is the current section, or null when none was added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
