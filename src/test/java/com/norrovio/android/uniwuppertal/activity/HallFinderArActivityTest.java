package com.norrovio.android.uniwuppertal.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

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
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        Room room = new Gson().fromJson("{\"id\":\"K.11.07\",\"name\":\"Hörsaal 7\",\"building\":\"K\",\"level\":\"11\","
                + "\"latitude\":" + ROOM_LATITUDE + ",\"longitude\":" + ROOM_LONGITUDE + "}", Room.class);
        HallFinderArActivity ar = Robolectric.buildActivity(HallFinderArActivity.class,
                new Intent(app, HallFinderArActivity.class).putExtra("room", room)).setup().get();
        drawView = ar.findViewById(R.id.drawView);
        int width = drawView.getWidth();

        ShadowCanvas north = look(-80.5, 0);
        assertEquals("HÖRSAAL 7, K.11.07, 80 m", north.getDrawnTextEvent(0).text);
        assertTrue(Math.abs(markerX(north) - width / 2f) < width / 4f);
        assertTrue(markerX(look(0, -80)) > width);
        assertTrue(markerX(look(0, 80)) < 0);
        assertEquals("HÖRSAAL 7, K.11.07, 1.5 km", look(-1500, 0).getDrawnTextEvent(0).text);
    }

    /** Stands the given metres north and east of the room, the phone upright towards north. */
    private ShadowCanvas look(double north, double east) {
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
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer).setValues(new float[]{0, -45, -19}).build());
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888));
        drawView.draw(canvas);
        return shadowOf(canvas);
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
