/*
 * Loads the drawer menu through ServiceInterface from TestBackend, then checks that the server's
 * items sit between the fixed ones. It also checks that NavDrawerUtil maps each fixed index to its
 * row. The menu must have arrived before mapFixedIndexToDynamic is asked, so the test first waits
 * on the main looper.
 */
package com.norrovio.android.uniwuppertal.backend;

import android.content.Context;

import com.norrovio.android.uniwuppertal.model.NavDrawerItem;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The drawer's rows: the 15 fixed items with the server's items inserted at their index, and the
 * mapping of a fixed position to its row.
 */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerUtilTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void serverItemsShiftTheRowsOfTheFixedItemsAfterThem() {
        TestBackend.start();
        Context app = RuntimeEnvironment.getApplication();
        List<NavDrawerItem> rows = new ArrayList<>();
        // getMenuConfig answers on the main looper, so rows fills only while idleUntil runs it,
        // for at most 20 seconds.
        ServiceInterface.getInstance(app).getMenuConfig(app, rows::addAll);
        assertTrue(MainLooper.idleUntil(() -> !rows.isEmpty(), 20000));
        // The 15 fixed items plus 2 server items make 17 rows; the server items land at rows 12
        // and 15.
        assertEquals(17, rows.size());
        assertEquals(NavDrawerItem.Type.DYNAMIC, rows.get(12).getType());
        assertEquals("semesterticket", rows.get(12).getId());
        assertEquals("hochschulsport", rows.get(15).getId());

        NavDrawerUtil drawer = NavDrawerUtil.getInstance(app);
        // Rows 12 and 15 are skipped because the server items hold them. So fixed item 12 sits at
        // row 13, and fixed item 14 at row 16.
        int[] fixedToRow = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 14, 16};
        for (int fixed = 0; fixed < fixedToRow.length; fixed++) {
            assertEquals(fixed, (int) rows.get(fixedToRow[fixed]).getPosition());
            assertEquals(fixedToRow[fixed], drawer.mapFixedIndexToDynamic(fixed));
        }
        // The two out-of-range indices tried here, -1 and 15, come back unchanged.
        assertEquals(-1, drawer.mapFixedIndexToDynamic(-1));
        assertEquals(15, drawer.mapFixedIndexToDynamic(15));
    }
}
