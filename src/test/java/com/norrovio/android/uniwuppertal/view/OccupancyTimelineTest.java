/*
 * Draws an OccupancyTimeline with two occupancies into a real bitmap and checks single pixels to
 * confirm that each block covers its times of day. The view is measured 1440 px wide with an
 * unspecified height, then laid out and drawn into a bitmap of its measured size. Pixels in row 2
 * are then tested just outside and just inside each block's edges.
 */
package com.norrovio.android.uniwuppertal.view;

import com.norrovio.android.uniwuppertal.testing.TestApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas draw real pixels, so getPixel can read back what the view
 * drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OccupancyTimelineTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /**
     * J29: on a view 1440 px wide (one pixel per minute of the day) the 08:00-10:00 occupancy is
     * drawn from x 480 to 600 and the 14:30-15:00 one from 870 to 900, in the key colour.
     */
    @Test
    public void occupancyBlocksSpanTheirTimesOfDay() {
        Context context = ApplicationProvider.getApplicationContext();
        RoomOccupancyResponse response = new Gson().fromJson("{\"occupancies\":["
                + "{\"room_id\":\"R1\",\"day\":1700000000000,\"start_time\":\"08:00\",\"end_time\":\"10:00\",\"title\":\"A\"},"
                + "{\"room_id\":\"R1\",\"day\":1700000000000,\"start_time\":\"14:30\",\"end_time\":\"15:00\",\"title\":\"B\"}]}",
                RoomOccupancyResponse.class);
        OccupancyTimeline timeline = new OccupancyTimeline(context, null);
        timeline.setRoomOccupancies(response.getOccupancies());
        // The width is exact so that one pixel stands for one minute of the day; the height is
        // unspecified, so the view chooses its own, and both the layout and the bitmap use it.
        timeline.measure(View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        timeline.layout(0, 0, 1440, timeline.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(1440, timeline.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        timeline.draw(new Canvas(bitmap));

        int block = ContextCompat.getColor(context, R.color.keycolor);
        // Every pixel is read from row 2, which the blocks must cover.
        int y = 2;
        // Each test pixel is about two away from a block edge, leaving room for anti-aliasing.
        // 08:00 is minute 480, so 478 must lie outside and 481 inside; 10:00 is minute 600, so 598
        // must lie inside and 602 outside.
        assertNotEquals(block, bitmap.getPixel(478, y));
        assertEquals(block, bitmap.getPixel(481, y));
        assertEquals(block, bitmap.getPixel(598, y));
        assertNotEquals(block, bitmap.getPixel(602, y));
        // 14:30 is 14*60+30 = 870 and 15:00 is 900, so 868 and 902 lie outside the block and 885
        // lies near its middle.
        assertNotEquals(block, bitmap.getPixel(868, y));
        assertEquals(block, bitmap.getPixel(885, y));
        assertNotEquals(block, bitmap.getPixel(902, y));
    }
}
