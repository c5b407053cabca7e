/*
 * Re-runs UniApplication.onCreate against TestBackend to simulate process starts, with the active
 * network set through Robolectric's ConnectivityManager shadow. MainLooper.idleUntil polls a
 * condition until it holds or its timeout ends. finishHousekeeping drains the work that earlier
 * starts queued on AsyncTask's serial executor.
 */
package com.norrovio.android.uniwuppertal;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TableLayout;
import android.widget.TextView;

import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app does at process start: the Wi-Fi prefetch, the housekeeping after an update and
 * the update detection. A start is the app's own onCreate run again.
 */
@RunWith(RobolectricTestRunner.class)
public class UniApplicationTest {

    private UniApplication app;
    /**
     * This is the private file named after the package, holding the last-modified stamps and
     * prefLastUpdateVersion; the downloaded content is kept in the default preferences read below.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The backend is started before each test, and so before any start() runs onCreate.
        TestBackend.start();
        app = (UniApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Offline.end undoes the Offline.begin of the first test; it runs after every test, so
        // offline mode never carries over.
        Offline.end();
        TestApp.reset();
    }

    @Test
    public void wifiStartStoresEachContentTypeAndAnOfflineStartShowsTheStoredNews() {
        // Wi-Fi must be the active network before the start, since the prefetch depends on it.
        network(ConnectivityManager.TYPE_WIFI);
        start();
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        // the rooms' JSON keys are left to the campus navigation's tests
        String[] keys = {"news", "dates", "libraries", "menues", "actions", "lectures/current", "lectures/canceled"};
        // There are nine stamps but only seven content keys: the Rooms and Accessibility stamps
        // are checked even though their stored content is not.
        String[] lastModified = {"News", "Events", "Libraries", "Menus", "Actions", "Rooms", "Accessibility",
                "LecturesCurrent", "LecturesCanceled"};
        // The wait ends once every key is stored and no stamp still reads "0", the default for a
        // stamp that is absent; it gives up after 20000 ms.
        assertTrue(MainLooper.idleUntil(() -> Arrays.stream(keys).allMatch(stored::contains)
                && Arrays.stream(lastModified).noneMatch(k -> "0".equals(prefs.getString("prefLastModified" + k, "0"))), 20000));

        // With no active network and offline mode on, the second start can only show what the
        // first one stored.
        network(-1);
        Offline.begin();
        start();
        NavDrawerActivity home = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        TableLayout news = home.findViewById(R.id.tlNews);
        assertTrue(MainLooper.idleUntil(() -> news.getChildCount() > 0, 20000));
        // The first row must show the first stored news title, with its HTML rendered in legacy
        // mode.
        NewsResponse.NewsItem first = LocalPersistence.readObject(app, "news", NewsResponse.class).getNews().get(0);
        assertEquals(Html.fromHtml(first.getTitle(true), Html.FROM_HTML_MODE_LEGACY).toString(),
                ((TextView) news.getChildAt(0).findViewById(R.id.tvNewsTitle)).getText().toString());
    }

    @Test
    public void versionChangeResetsLastModifiedRemovesOldFilesAndMigratesFavorites() throws Exception {
        // Finishes the housekeeping of the start Robolectric already ran, so it cannot touch the
        // files created below.
        finishHousekeeping();
        // commit() writes at once, so the start below reads a changed last-update version and a
        // non-zero News stamp.
        prefs.edit().putInt("prefLastUpdateVersion", 16000).putString("prefLastModifiedNews", "1700000000000").commit();
        File news = new File(app.getFilesDir(), "news");
        File lectures = new File(app.getFilesDir(), "lectures.current");
        assertTrue(news.createNewFile() && lectures.createNewFile());
        // The favourites are written as a Java-serialised ArrayList; after the update they must be
        // readable through LocalPersistence.readList under the same name.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("personFavoriteList", Context.MODE_PRIVATE))) {
            out.writeObject(new ArrayList<>(Arrays.asList("p1001", "p1002")));
        }

        start();
        // The stamp reset and the file removal are already done when onCreate returns, but the
        // favourites' migration needs finishHousekeeping first.
        assertEquals("0", prefs.getString("prefLastModifiedNews", null));
        assertFalse(news.exists() || lectures.exists());
        finishHousekeeping();
        assertFalse(new File(app.getFilesDir(), "personFavoriteList").exists());
        assertEquals(Arrays.asList("p1001", "p1002"),
                LocalPersistence.readList(app, "personFavoriteList", LocalPersistence.TYPE_TOKEN_LIST_STRING));
    }

    @Test
    public void anUpdateIsDetectedOnTheFirstStartAndAfterAVersionChangeOnly() {
        // The first start, run by Robolectric, counts as an update and stores the installed
        // version code.
        assertTrue(app.appUpdateInstalled());
        int installed = prefs.getInt("prefLastUpdateVersion", 0);
        assertNotEquals(0, installed);

        start();
        assertFalse(app.appUpdateInstalled());

        // A stored version 100 lower makes the next start see a version change, and the start
        // writes the installed version back.
        prefs.edit().putInt("prefLastUpdateVersion", installed - 100).commit();
        start();
        assertTrue(app.appUpdateInstalled());
        assertEquals(installed, prefs.getInt("prefLastUpdateVersion", 0));
    }

    /** Waits for the old-file reads of the starts so far, which run in turn on AsyncTask's serial executor. */
    private static void finishHousekeeping() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A task on the serial executor runs only after every earlier task, so its countdown marks
        // them all done.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // With a condition that is already true and no timeout, this gives the main looper a turn
        // for the work those tasks posted.
        MainLooper.idleUntil(() -> true, 0);
    }

    /** The app's start again, as a new process would run it. */
    private void start() {
        // The reset comes before onCreate, so every start begins from the same state.
        TestApp.reset();
        app.onCreate();
    }

    /** Connects the device to a network of the type, or to none for -1. */
    private void network(int type) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // -1 leaves no active network; any other type reports a connected, available network of
        // that type with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
