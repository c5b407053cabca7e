/*
 * Robolectric tests of the campus plan screen. The first test reaches a campus from the plans tab
 * of the navigation drawer and opens the plan with the intent the list started. It then checks the
 * own position against the view's centre and pans the plan by a dragged finger. The second feeds
 * location fixes at known offsets to check the mapping of metres to pixels, and the third checks
 * that an intent without extras closes the screen. Every check reads the drawn own-position circle
 * from draw(), which records the view's drawing on a shadow canvas, and tearDown resets the test
 * app after each test.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.view.ImageSurfaceView;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LEGACY graphics mode is kept because draw() reads recorded draw calls, such as circles and their
 * paints, from Robolectric's shadow canvas and not real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HallFinderMapActivityTest {

    /** The plan of Grifflenberg: its origin (image centre) lies at this coordinate. */
    private static final double ORIGIN_LATITUDE = 51.2454;
    /**
     * Together with ORIGIN_LATITUDE this is the base that at() adds its metre offsets to, so a fix
     * from at(0, 0) lies exactly on the plan's origin.
     */
    private static final double ORIGIN_LONGITUDE = 7.1493;

    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** J28: a campus from the plans tab, with the own position (permission given), panned by finger. */
    @Test
    public void campusPlanFromItsTabShowsTheOwnPositionAndPans() {
        TestBackend.start();
        NavDrawerActivity navigation = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(navigation, 7);
        // The pager of the chosen drawer entry appears only after its data arrives from the test
        // backend, so this waits up to 30 s for it and fails if it never shows.
        assertTrue(MainLooper.idleUntil(() -> navigation.findViewById(R.id.containerViewPager).getVisibility() == View.VISIBLE, 30000));
        ((TabLayout) navigation.findViewById(R.id.tabs)).getTabAt(3).select();
        // One second of main-looper time lets the tab switch finish, so that the campus list has
        // bound view holders to click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView campuses = navigation.findViewById(R.id.listCampus);
        // Position 1 of the campus list is expected to be Grifflenberg, whose intent must carry
        // the id "CGB" checked below.
        campuses.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(navigation).getNextStartedActivity();
        assertEquals("CGB", intent.getStringExtra("id"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // A last known fix at the origin gives the plan a position before any new fix arrives, so
        // the own position is expected at the view's centre right after setup.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(0, 0));
        HallFinderMapActivity plan = Robolectric.buildActivity(HallFinderMapActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.campus_grifflenberg), ((TextView) plan.findViewById(R.id.tvRoomName)).getText().toString());
        ImageSurfaceView view = plan.findViewById(R.id.campus_view);
        // Circle index 1 is the blue own-position marker; with the fix at the origin it is
        // expected within 2 px of the horizontal centre.
        ShadowCanvas.CirclePaintHistoryEvent own = draw(view).getDrawnCircle(1);
        assertEquals(Color.BLUE, own.paint.getColor());
        assertEquals(view.getWidth() / 2f, own.centerX, 2);

        Point before = new Point();
        view.getViewport(before);
        float y = view.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // The finger goes down at x = 250 and moves 100 px to the left in two 50 px steps over 150
        // ms, all at the vertical centre.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 250, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 100, MotionEvent.ACTION_MOVE, 150, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 150, MotionEvent.ACTION_UP, 150, y, 0));
        Point after = new Point();
        view.getViewport(after);
        // Dragging left moves the viewport to the right over the plan, so its x grows and the
        // marker is drawn further left than before.
        assertTrue(after.x > before.x);
        assertTrue(draw(view).getDrawnCircle(1).centerX < own.centerX);
    }

    /**
     * Positions in each direction from the plan's origin land on the plan at 1.5 px per metre
     * (north up); on this screen the whole plan is shown at 1:1 around the view's centre.
     */
    @Test
    @Config(qualifiers = "w1400dp-h1200dp")
    public void positionsAreMappedOntoThePlanByDirectionAndDistance() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(app, HallFinderMapActivity.class).putExtra("id", "CGB").putExtra("title", "Grifflenberg");
        HallFinderMapActivity plan = Robolectric.buildActivity(HallFinderMapActivity.class, intent).setup().get();
        ImageSurfaceView view = plan.findViewById(R.id.campus_view);
        // Each pair is metres north and east of the origin; with the 1:1 scale of this large
        // screen, {100, 60} is expected at x = width/2 + 90 and y = height/2 − 150.
        int[][] northEast = {{100, 60}, {100, -60}, {-80, 40}, {-80, -40}};
        for (int[] offset : northEast) {
            // walking on: one fix every 31 s, as the plan asks for them
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // The fix goes to the shadow location manager, which hands it to the listeners the
            // plan registered for updates.
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(at(offset[0], offset[1]));
            MainLooper.idleUntil(() -> true, 0);
            ShadowCanvas.CirclePaintHistoryEvent own = draw(view).getDrawnCircle(1);
            assertEquals(view.getWidth() / 2f + 1.5f * offset[1], own.centerX, 4);
            // North is up, so a positive north offset lowers centerY; both axes allow 4 px for
            // rounding in the metre-to-degree conversion.
            assertEquals(view.getHeight() / 2f - 1.5f * offset[0], own.centerY, 4);
        }
    }

    /** Without a room or a campus there is no plan to show: the screen closes again. */
    @Test
    public void withoutRoomOrCampusTheScreenCloses() {
        // The intent names the plan activity but has no "id" or "title" extra, so setup is
        // expected to finish it at once.
        ActivityController<HallFinderMapActivity> plan = Robolectric.buildActivity(HallFinderMapActivity.class,
                new Intent(app, HallFinderMapActivity.class)).setup();
        assertTrue(plan.get().isFinishing());
        // Destroying the controller takes the finished activity through the rest of its lifecycle.
        plan.destroy();
    }

    /** A GPS fix of now, the given metres north and east of the plan's origin. */
    private static Location at(double north, double east) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Dividing metres by these constants turns them into degree offsets; 100 m north adds 100
        // / 111253 ≈ 0.000899 degrees of latitude.
        location.setLatitude(ORIGIN_LATITUDE + north / 111253.0);
        location.setLongitude(ORIGIN_LONGITUDE + east / 69834.6);
        location.setTime(System.currentTimeMillis());
        // The fix gets the current wall-clock and elapsed-realtime times, so that code comparing
        // fix ages sees a fresh fix.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * Renders the view onto a bitmap of its own size; the returned shadow holds the history of
     * draw calls, in order, for the tests to query.
     */
    private static ShadowCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }
}
