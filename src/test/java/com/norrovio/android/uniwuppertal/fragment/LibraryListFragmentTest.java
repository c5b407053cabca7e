/*
 * Robolectric tests open the library list from the navigation drawer against the test backend,
 * then check the detail pages and the catalogue search. setUp waits until three rows are laid out
 * and the third row's image is 160 wide, so each test starts on a loaded list held in the activity
 * and list fields. Detail checks replay the intent that the list started into a fully set-up
 * LibraryDetailActivity. They read the pager's current page through the Rows helpers.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norrovio.android.uniwuppertal.activity.LibraryDetailActivity;
import com.norrovio.android.uniwuppertal.activity.PhotoViewActivity;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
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

import java.time.Duration;

import de.uniwuppertal.campusapp.R;

import static com.norrovio.android.uniwuppertal.testing.Rows.imageWidth;
import static com.norrovio.android.uniwuppertal.testing.Rows.page;
import static com.norrovio.android.uniwuppertal.testing.Rows.text;
import static com.norrovio.android.uniwuppertal.testing.Rows.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryListFragmentTest {

    private NavDrawerActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestBackend.start();
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 4);
        list = activity.findViewById(R.id.listLibraries);
        // Waits up to 10000 for three laid-out rows and an image width of 160 in row 2;
        // listImageWidth reports -1 while that row is missing.
        assertTrue(MainLooper.idleUntil(() -> list.getChildCount() == 3 && listImageWidth(2) == 160, 10000));
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void aLibraryOpensItsDetailPageWithOpeningHoursAndFullScreenImage() {
        assertEquals("Campus Freudenberg", text(list.getChildAt(1), R.id.tvLibraryCampus));
        // Row 1 is the Freudenberg library; clicking it records the detail intent, which the test
        // starts itself below.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LibraryDetailActivity detail = Robolectric.buildActivity(LibraryDetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.viewPager);
        View page = page(pager);

        // The detail pager holds three pages and opens on the clicked library.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Zweigbibliothek Freudenberg", text(page, R.id.tvLibraryName));
        assertEquals("Campus Freudenberg", text(page, R.id.tvLibraryCampus));
        assertEquals("Gebäude FG\nRainer-Gruenter-Straße 21\n42119 Wuppertal", text(page, R.id.tvLibraryAddress));
        assertEquals("+49 202 439-1340", text(page, R.id.tvLibraryPhoneNumber));
        assertTrue(text(page, R.id.tvInfo).startsWith("Mit dem Bibliotheksausweis"));
        assertTrue(text(page, R.id.tvAdditionalInfo).startsWith("Rückgaben"));
        // texts puts a | after each service text, hence the trailing |; the service name repeats
        // for each of its periods.
        assertEquals("Lesesaal|Zeitraum: Vorlesungszeit|Mo–Fr: 09:00–20:00|Lesesaal|Zeitraum: Vorlesungsfreie Zeit|Mo–Fr: 10:00–16:00|",
                texts(page.findViewById(R.id.llLibraryServices)));

        View zoom = page.findViewById(R.id.flZoom);
        // The zoom frame becomes visible only after a delay, so the test waits for it before the
        // tap.
        assertTrue(MainLooper.idleUntil(() -> zoom.getVisibility() == View.VISIBLE, 10000));
        zoom.performClick();
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // the previous page: a service without a period and one with two opening-hours rows
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_back, 0);
        // The back action switches pages; one simulated second lets the pager settle before the
        // current page is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page = page(pager);
        assertEquals("Universitätsbibliothek", text(page, R.id.tvLibraryName));
        // Here Lesesaal has one period with two opening-hours rows, and Ausleihe has no Zeitraum
        // row at all.
        assertEquals("Lesesaal|Zeitraum: Vorlesungszeit|Mo–Fr: 08:00–24:00|Sa–So: 09:00–21:00|Ausleihe|Mo–Fr: 09:00–19:00|",
                texts(page.findViewById(R.id.llLibraryServices)));
    }

    @Test
    public void theCatalogueSearchOpensTheConfiguredUrlWithTheEncodedQuery() {
        // The search URL comes from the URL configuration, which loads asynchronously, so the test
        // waits up to 10000 for it before searching.
        assertTrue(MainLooper.idleUntil(() -> UrlConfigUtil.getInstance(activity).getUrl("dsa_library_search", null) != null, 10000));
        EditText search = activity.findViewById(R.id.etSearch);
        // DONE on an empty field must start no activity.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        search.setText("Faust & Gretchen");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Worked encoding: each space becomes + and & becomes %26, so the whole text stays one
        // query value.
        assertEquals(Uri.parse("https://library.campus.example/search?query=Faust+%26+Gretchen"), intent.getData());
    }

    /**
     * Width of a list row's library image as Rows.imageWidth reports it, or -1 while that row is
     * not laid out yet.
     */
    private int listImageWidth(int row) {
        View item = list.getChildAt(row);
        return item == null ? -1 : imageWidth(item.findViewById(R.id.ivLibrary));
    }
}
