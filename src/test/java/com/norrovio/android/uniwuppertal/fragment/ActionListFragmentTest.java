/*
 * Opens drawer item 3 of the main activity against TestBackend and checks the actions list. It
 * expects three items, the first with a title, a description and a loaded picture, and the third
 * with no picture. It also checks that the link and share icons start a browser view and a share
 * chooser.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Rows;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionListFragmentTest {

    private static final long WAIT = 30000; // generous for a busy machine

    @Before
    public void setUp() {
        TestBackend.start();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** J61: tips & tricks with title, text and picture; the link opens the browser, the share icon the share sheet. */
    @Test
    public void tipsShowWithPictureAndOpenAndShareTheirLinks() {
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 3);
        RecyclerView list = activity.findViewById(R.id.listActions);
        // Waits until the list is visible and has laid out at least one row.
        assertTrue(MainLooper.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, WAIT));
        assertEquals(3, list.getAdapter().getItemCount());

        View first = list.getChildAt(0);
        assertEquals("WLAN auf dem Campus", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("So verbinden Sie Ihr Gerät mit dem Hochschulnetz.", ((TextView) first.findViewById(R.id.tvDescription)).getText().toString());
        ImageView picture = first.findViewById(R.id.ivAction);
        // The picture arrives later than the row, so the test waits until its width reads 64.
        assertTrue(MainLooper.idleUntil(() -> Rows.imageWidth(picture) == 64, WAIT));
        list.scrollToPosition(2);
        // A zero timeout with an always-true condition just runs pending main-looper work, so the
        // scroll lays out position 2.
        MainLooper.idleUntil(() -> true, 0);
        // The third item has no picture, so its image view is GONE.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ivAction).getVisibility());

        first.findViewById(R.id.tvUrl).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://www.campus.example/tipps/wlan"), web.getData());

        first.findViewById(R.id.ivShare).performClick();
        // The share click starts a chooser, so the SEND intent is taken from its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tipp", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text joins the title, the description and the link with blank lines between
        // them.
        assertEquals("WLAN auf dem Campus\n\nSo verbinden Sie Ihr Gerät mit dem Hochschulnetz.\n\nhttps://www.campus.example/tipps/wlan",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
