package com.norrovio.android.uniwuppertal.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.norrovio.android.ar.views.CameraView;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.testing.ScannerCamera;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.function.IntPredicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HallFinderArActivityTest {

    private static final double ROOM_LATITUDE = 51.24553;
    private static final double ROOM_LONGITUDE = 7.14940;

    private final Application app = ApplicationProvider.getApplicationContext();
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private View drawView;
    private Bitmap frame;

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * With the phone held upright towards north, the room's box stands ahead when the room lies
     * north, right of the picture when it lies east, left when west; the headline gives the
     * distance in whole metres, beyond 1000 m in km.
     */
    @Test
    public void markerFollowsTheRoomsBearingAndTheHeadlineItsDistance() {
        open();
        int width = drawView.getWidth();

        ShadowCanvas north = look(-80.5, 0);
        assertEquals("HÖRSAAL 7, K.11.07, 80 m", north.getDrawnTextEvent(0).text);
        assertTrue(Math.abs(markerX(north) - width / 2f) < width / 4f);
        assertTrue(markerX(look(0, -80)) > width);
        assertTrue(markerX(look(0, 80)) < 0);
        assertEquals("HÖRSAAL 7, K.11.07, 1.5 km", look(-1500, 0).getDrawnTextEvent(0).text);
    }

    /**
     * Facing south with the room due south, the box stands ahead, also while the heading crosses
     * from just west of south to just east of it.
     */
    @Test
    public void roomDueSouthStaysAheadWhileTheHeadingCrossesSouth() {
        open();
        int width = drawView.getWidth();
        for (int i = 0; i < 200; i++) {
            look(80, 0, -Math.PI + 0.02);
        }
        assertTrue(Math.abs(markerX(shadowOf(look(80, 0, -Math.PI + 0.02))) - width / 2f) < width / 4f);
        for (int i = 0; i < 5; i++) {
            assertTrue(Math.abs(markerX(shadowOf(look(80, 0, Math.PI - 0.02))) - width / 2f) < width / 4f);
        }
    }

    /**
     * The arrow at the bottom, pointing at the room, is there from the first picture on; facing
     * south with the room due south, the radar's dot stands above the radar's centre.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arrowFromTheFirstPictureAndRadarDotAheadFacingSouth() {
        open();
        look(-80, 0, 0);
        int arrow = Color.argb(204, 136, 185, 23);
        assertTrue(meanY(pixel -> Math.abs(Color.alpha(pixel) - Color.alpha(arrow)) <= 2 && Math.abs(Color.red(pixel) - Color.red(arrow)) <= 2
                && Math.abs(Color.green(pixel) - Color.green(arrow)) <= 2 && Math.abs(Color.blue(pixel) - Color.blue(arrow)) <= 2, frame.getHeight() / 2) > 0);
        for (int i = 0; i < 200; i++) {
            look(80, 0, -Math.PI + 0.02);
        }
        float radarCentreY = 122 * app.getResources().getDisplayMetrics().density;
        assertTrue(meanY(pixel -> Color.alpha(pixel) > 200 && Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 100, 0)
                < radarCentreY - 5);
    }

    /** Navigation to a place draws its arrow at the edge the phone's roll gives, right when upright. */
    @Test
    public void navigationArrowStandsAtTheScreenEdge() {
        HallFinderArActivity ar = open();
        Location room = new Location(LocationManager.GPS_PROVIDER);
        room.setLatitude(ROOM_LATITUDE);
        room.setLongitude(ROOM_LONGITUDE);
        ar.activateNavigation(room);
        ShadowCanvas frame = shadowOf(look(-80, 0, 0));
        RectF arrow = new RectF();
        frame.getDrawnPath(frame.getPathPaintHistoryCount() - 1).computeBounds(arrow, true);
        assertTrue(arrow.contains(drawView.getWidth() - 100, drawView.getHeight() / 2f));
    }

    /**
     * On a portrait surface 1080 x 1920 the camera preview, shown turned by 90 degrees, takes the
     * size that fills it, 1920 x 1080, not a larger one of the same shape.
     */
    @Test
    @Config(shadows = ScannerCamera.Shadow.class)
    public void previewTakesTheSizeOfThePortraitSurface() {
        ScannerCamera.install();
        CameraView preview = open().findViewById(R.id.cameraView);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ShadowCamera.ShadowParameters sizes = shadowOf(ScannerCamera.opened().getParameters());
        sizes.initSupportedPreviewSizes();
        sizes.addSupportedPreviewSize(1280, 720);
        sizes.addSupportedPreviewSize(1920, 1080);
        sizes.addSupportedPreviewSize(3840, 2160);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        Camera.Size size = ScannerCamera.opened().getParameters().getPreviewSize();
        assertEquals(1920, size.width);
        assertEquals(1080, size.height);
    }

    /** The AR view of the room, with camera and location allowed and both sensors present. */
    private HallFinderArActivity open() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        Room room = new Gson().fromJson("{\"id\":\"K.11.07\",\"name\":\"Hörsaal 7\",\"building\":\"K\",\"level\":\"11\","
                + "\"latitude\":" + ROOM_LATITUDE + ",\"longitude\":" + ROOM_LONGITUDE + "}", Room.class);
        HallFinderArActivity ar = Robolectric.buildActivity(HallFinderArActivity.class,
                new Intent(app, HallFinderArActivity.class).putExtra("room", room)).setup().get();
        drawView = ar.findViewById(R.id.drawView);
        return ar;
    }

    /** Stands the given metres north and east of the room, the phone upright towards north. */
    private ShadowCanvas look(double north, double east) {
        return shadowOf(look(north, east, 0));
    }

    /**
     * Stands the given metres north and east of the room, the phone upright towards the given
     * magnetic heading (radians east of north); the picture drawn stays in {@link #frame}.
     */
    private Canvas look(double north, double east, double heading) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(ROOM_LATITUDE + north / 111253.0);
        here.setLongitude(ROOM_LONGITUDE + east / 69834.6);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0, 9.81f, 0}).build());
        float[] field = {(float) (-19 * Math.sin(heading)), -45, (float) (-19 * Math.cos(heading))};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(field).build());
        frame = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        drawView.draw(canvas);
        return canvas;
    }

    /** The mean row, from the given row down, of the last picture's pixels of the given colour; NaN if none. */
    private float meanY(IntPredicate colour, int fromY) {
        float sum = 0;
        int count = 0;
        for (int y = fromY; y < frame.getHeight(); y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (colour.test(frame.getPixel(x, y))) {
                    sum += y;
                    count++;
                }
            }
        }
        return sum / count;
    }

    /** Where the room's box, labelled with its building, stands across the picture. */
    private static float markerX(ShadowCanvas canvas) {
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            if (canvas.getDrawnTextEvent(i).text.equals("K")) {
                return canvas.getDrawnTextEvent(i).x;
            }
        }
        throw new AssertionError("no marker");
    }
}
