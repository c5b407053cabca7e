/*
 * Checks the open-source licence screen: its rows show the library headlines in a fixed order, the
 * last row shows its licence text, and clicking that row starts a VIEW intent for the library's
 * URL. Expected texts come from the app's own string resources, so the test follows them when they
 * change.
 */
package com.norrovio.android.uniwuppertal.opensourcelicenses;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenSourceActivityTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** J64: the nine libraries in their order, with copyright and licence; a row opens its web page. */
    @Test
    public void licencesListTheNineLibrariesAndOpenTheirPages() {
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<>();
        // Each position is scrolled into view and the looper idled, because only laid-out rows
        // have a view holder to read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            MainLooper.idleUntil(() -> true, 0);
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvTitle)).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        // Resource numbers in the order shown: headline 7 is expected before headline 6.
        for (int n : new int[]{1, 2, 3, 4, 5, 7, 6, 8, 9}) {
            // Builds the resource name, e.g. n = 7 gives "osl7_headline", and looks up its id in
            // the app's package.
            expected.add(activity.getString(activity.getResources().getIdentifier("osl" + n + "_headline", "string", activity.getPackageName())));
        }
        assertEquals(expected, titles);
        // Position 8 is the last of the nine rows and must show the licence text of osl9.
        TextView licence = list.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.tvLicense);
        assertEquals(activity.getString(R.string.osl9_description), licence.getText().toString());

        // Clicking the row must start a VIEW intent whose data equals the parsed osl9_url.
        list.findViewHolderForAdapterPosition(8).itemView.performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.osl9_url)), web.getData());
    }
}
