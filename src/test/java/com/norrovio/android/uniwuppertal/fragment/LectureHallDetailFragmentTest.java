/*
 * Exercises the room detail, opened as SingleDetailActivity with type 1, and the screens its tiles
 * start: the site plan, the map after the location permission, the camera navigation and the
 * problem mail, plus sharing. openRoom builds the detail for a room id, optionally after the room
 * and occupancy lists have loaded, and stores it in detail. tile taps a view of that detail and
 * returns the next started intent; text reads a TextView of it. Legacy graphics mode is set for
 * the whole class, so shadow canvases record the circles, paths and text that the plan, map and
 * camera tests inspect.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.norrovio.android.ar.views.CameraView;
import com.norrovio.android.ar.views.DrawView;
import com.norrovio.android.uniwuppertal.activity.HallFinderArActivity;
import com.norrovio.android.uniwuppertal.activity.HallFinderMapActivity;
import com.norrovio.android.uniwuppertal.activity.MapsActivity;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.norrovio.android.uniwuppertal.view.ImageSurfaceView;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LectureHallDetailFragmentTest {

    /**
     * The test application, used for system services, permissions and package features.
     */
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * The room detail last opened by openRoom; a second openRoom call in the same test replaces
     * it.
     */
    private SingleDetailActivity detail;

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J29: the room's data, its picture from the server (HTTPS, app credentials) and today's
     * lectures in it, the list opening on a tap.
     */
    @Test
    public void roomDetailShowsItsDataPictureAndTodaysOccupancies() {
        openRoom("K.11.07", true);
        // The name line is in capitals, with the room id after a comma.
        assertEquals("HÖRSAAL 7, K.11.07", text(R.id.tvLectureHallName));
        assertEquals("Campus Grifflenberg", text(R.id.tvLectureHallCampus));
        assertEquals("K", text(R.id.tvLectureHallBuilding));
        assertEquals("11", text(R.id.tvLectureHallLevel));
        assertEquals("240 Sitzplätze", text(R.id.tvLectureHallSeats));
        assertEquals("Raumtyp: Hörsaal", text(R.id.tvLectureHallType));
        NetworkImageView header = detail.findViewById(R.id.ivHeaderImage);
        // the view shows nothing until the picture arrives
        assertTrue(MainLooper.idleUntil(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap() != null, 30000));
        // The bitmap is read only after the wait above, because until the picture arrives the
        // drawable is not a bitmap.
        Bitmap picture = ((BitmapDrawable) header.getDrawable()).getBitmap();
        // A cross-multiplied check of the 16:9 ratio: a 320 by 180 bitmap gives 160 × 180 = 28800
        // and 90 × 320 = 28800, so an exact scale of 160 by 90 passes without dividing.
        assertEquals(160 * picture.getHeight(), 90 * picture.getWidth()); // the server's 160 x 90 picture, scaled

        assertEquals(View.VISIBLE, detail.findViewById(R.id.occupancyTimeline).getVisibility());
        // Tapping the occupancy area opens the list of today's times.
        detail.findViewById(R.id.rlOccupancyContainer).performClick();
        ViewGroup times = detail.findViewById(R.id.llOccupancyTimeContainer);
        assertEquals(View.VISIBLE, times.getVisibility());
        // the daily 18:00 course is today's last; the other days' ones are not listed
        assertTrue(times.getChildCount() <= 2);
        // The last child is taken whether the list holds one entry or two, and it must be the
        // 18:00 course.
        ViewGroup last = (ViewGroup) times.getChildAt(times.getChildCount() - 1);
        assertEquals("18:00 – 19:30 Uhr", ((TextView) last.getChildAt(0)).getText().toString());
        assertEquals("Deutsch als Fremdsprache – Intensivkurs", ((TextView) last.getChildAt(1)).getText().toString());

        // a room without a picture leaves no empty space above its data
        openRoom("K.11.08", true);
        // A height of 0 means the header view takes no space when the room has no picture.
        assertEquals(0, detail.findViewById(R.id.ivHeaderImage).getHeight());
    }

    /** J29: a room id (as a link names it) that is not loaded yet is fetched, not "not found". */
    @Test
    public void aRoomIdNotLoadedYetIsFetched() {
        // With loaded false there is no wait for the lists, so the room is still unknown to the
        // app when the detail opens.
        openRoom("I.13.65", false);
        assertEquals("HÖRSAAL 33, I.13.65", text(R.id.tvLectureHallName));
        // A detail that is not finishing and shows no toast stayed open instead of reporting the
        // room as missing.
        assertFalse(detail.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    /** J30: the site plan centres on the room, marks it and names it with its name in key colour. */
    @Test
    @Config(qualifiers = "w1400dp-h1200dp")
    public void sitePlanTileShowsTheRoomMarkedOnItsPlan() {
        openRoom("K.11.07", true);
        // The site plan tile's intent is used to build the plan activity directly.
        HallFinderMapActivity plan = Robolectric.buildActivity(HallFinderMapActivity.class, tile(R.id.flSiteplan)).setup().get();
        Spanned name = (Spanned) ((TextView) plan.findViewById(R.id.tvRoomName)).getText();
        assertEquals("HÖRSAAL 7, K.11.07", name.toString());
        // The coloured span ends at index 10, just after "HÖRSAAL 7,", so the room id after it is
        // not coloured.
        assertEquals(10, name.getSpanEnd(name.getSpans(0, name.length(), ForegroundColorSpan.class)[0]));

        // the whole 1200 x 900 plan fits at 1:1; K.11.07 lies 7 m east and 14.5 m north of the
        // plan's origin (600, 450), at 1.5 px per metre
        ImageSurfaceView view = plan.findViewById(R.id.campus_view);
        // A bitmap-backed canvas the size of the view; under legacy graphics its shadow keeps a
        // history of the circles drawn on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // Circle index 1 is the one checked as the room marker. Its centre must lie within one
        // pixel of the asserted offsets from the view centre.
        ShadowCanvas.CirclePaintHistoryEvent marker = shadowOf(canvas).getDrawnCircle(1);
        assertEquals(view.getWidth() / 2f + 9, marker.centerX, 1);
        assertEquals(view.getHeight() / 2f - 24, marker.centerY, 1);
        assertEquals(ContextCompat.getColor(app, R.color.keycolor), marker.paint.getColor());
    }

    /** J31: after the location permission is granted the room is shown on the map; types switch. */
    @Test
    public void mapTileShowsTheRoomOnAMapWhoseTypeTheUserSwitches() {
        openRoom("K.11.07", true);
        // The map tile first asks for fine location. Robolectric only records the request, so the
        // test grants the permission and delivers the result itself.
        detail.findViewById(R.id.flMap).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The intent sent after the permission result opens the map activity.
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        SupportMapFragment fragment = (SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map);
        Canvas canvas = new Canvas(Bitmap.createBitmap(fragment.getView().getWidth(), fragment.getView().getHeight(), Bitmap.Config.ARGB_8888));
        fragment.getView().draw(canvas);
        // The room is drawn at the horizontal centre, within half a pixel, and the first text
        // drawn is the room name.
        assertEquals(fragment.getView().getWidth() / 2f, shadowOf(canvas).getDrawnCircle(0).centerX, 0.5);
        assertEquals("HÖRSAAL 7, K.11.07", shadowOf(canvas).getDrawnTextEvent(0).text);

        maps.findViewById(R.id.ctvSatellite).performClick();
        // The map type buttons work as a single choice: checking satellite unchecks the plain map.
        assertTrue(((CheckedTextView) maps.findViewById(R.id.ctvSatellite)).isChecked());
        assertFalse(((CheckedTextView) maps.findViewById(R.id.ctvMap)).isChecked());
        // getMapAsync hands the map to the callback, where its type is checked after each switch.
        fragment.getMapAsync(map -> assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType()));
        maps.findViewById(R.id.ctvHybrid).performClick();
        fragment.getMapAsync(map -> assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType()));
    }

    /**
     * J32: on a device with a rear camera the AR view films through it and, fed by location and
     * compass, shows the room's name and distance, its marker, the radar and the arrow.
     */
    @Test
    public void navigateTileShowsTheRoomInTheCameraPicture() {
        // Both camera features are reported present. A rear camera is then registered for the
        // camera2 manager and for the older Camera API, each under id 0.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        CameraCharacteristics rear = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(rear).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", rear);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        // Camera and location are granted up front, unlike the map test, which goes through the
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The accelerometer and magnetometer are registered so the sensor events below have
        // sensors to come from.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        LocationManager locations = app.getSystemService(LocationManager.class);
        // GPS is marked enabled, the provider of the simulated fix below.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        openRoom("K.11.07", true);
        HallFinderArActivity ar = Robolectric.buildActivity(HallFinderArActivity.class, tile(R.id.flNavi)).setup().get();
        CameraView camera = ar.findViewById(R.id.cameraView);
        // The test calls surfaceCreated on every registered callback itself; the assertion after
        // it expects camera 0 to have been opened.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(camera.getHolder());
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // 120 m south of the room, the phone held upright towards north
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is taken as 111,250 m, so subtracting 120 / 111250.0 ≈ 0.00108
        // degrees puts the fix about 120 m south of the room.
        here.setLatitude(51.24553 - 120 / 111250.0);
        here.setLongitude(7.14940);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        // Runs pending looper work after the fix, before the sensor events are sent.
        MainLooper.idleUntil(() -> true, 0);
        // Gravity of 9.81 on the y axis alone describes a phone held upright; the magnetometer
        // reading that follows completes the orientation.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 9.81f, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{0, -45, -19}).build());

        DrawView view = ar.findViewById(R.id.drawView);
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // The first text drawn joins the name and the distance, 120 m from the simulated fix; a
        // circle and a path must be drawn as well.
        assertEquals("HÖRSAAL 7, K.11.07, 120 m", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertTrue(shadowOf(canvas).hasDrawnCircle());
        assertTrue(shadowOf(canvas).hasDrawnPath());
    }

    /** J33: reporting a problem writes to the room service about this room. */
    @Test
    public void reportingAProblemWritesAMailNamingTheRoom() {
        openRoom("K.11.07", true);
        // The problem tile starts a chooser whose wrapped intent is the SENDTO mail.
        Intent mail = tile(R.id.flProblem).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The bare mailto: URI leaves the recipient to EXTRA_EMAIL.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"raumservice@campus.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Problem in Raum K.11.07", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** J34: sharing sends the room's name, campus and link. */
    @Test
    public void sharingARoomSendsItsNameCampusAndLink() {
        openRoom("K.11.07", true);
        // The condition is always true and the wait is zero, so the call is used only for its
        // looper work before the toolbar is pressed.
        MainLooper.idleUntil(() -> true, 0);
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the name, then the campus, a blank line, and a link ending in the room
        // id.
        assertEquals("HÖRSAAL 7, K.11.07\nCampus Grifflenberg\n\nhttps://campus-share.example/app?campus-navi/K.11.07",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the room detail for a room id; with loaded, the app has loaded the rooms and their
     * occupancies before, as the campus navigation does.
     */
    private void openRoom(String id, boolean loaded) {
        // Waits up to 30 s for both the room list and the occupancy list, so the detail can show
        // today's times.
        if (loaded) {
            RoomsUtil rooms = RoomsUtil.getInstance(app);
            assertTrue(MainLooper.idleUntil(() -> rooms.isRoomListLoaded() && rooms.isOccupancyListLoaded(), 30000));
        }
        // Type 1 selects the room detail, the same value the event and lecture tests find in the
        // intents their room taps start.
        Intent intent = new Intent(app, SingleDetailActivity.class).putExtra("singleActivityType", 1).putExtra("roomId", id);
        detail = Robolectric.buildActivity(SingleDetailActivity.class, intent).setup().get();
        // The room container turning visible is taken as the sign that the room is shown.
        assertTrue(MainLooper.idleUntil(() -> detail.findViewById(R.id.llContainer).getVisibility() == View.VISIBLE, 30000));
    }

    /** Taps an action tile of the detail and returns the intent it starts. */
    private Intent tile(int id) {
        detail.findViewById(id).performClick();
        // getNextStartedActivity removes the intent from the queue, so a later call sees only
        // later starts.
        return shadowOf(detail).getNextStartedActivity();
    }

    private String text(int id) {
        // Reads from the detail opened last; the cast fails for any view that is not a TextView.
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
