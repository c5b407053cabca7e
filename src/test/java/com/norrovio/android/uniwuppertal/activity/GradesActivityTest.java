/*
 * Tests the grades screen on SDK 35 with a portal login to TestBackend before each test and a
 * logout after it. The first test reaches GradesActivity as a user would, through the drawer and
 * the study screen's grades entry. It rebuilds the activity from the intent that was started,
 * waits for the content, then checks the tab titles derived from today's date and the first page's
 * exams. The second test skips the backend and passes a parsed GradesResponse straight to
 * onResponse.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.model.GradesResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.PortalLogin;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.uniwuppertal.campusapp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My grades per semester, reached from my study.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GradesActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestBackend.start();
        PortalLogin.logIn(context);
    }

    @After
    public void tearDown() {
        PortalLogin.logOut(context);
        TestApp.reset();
    }

    @Test
    public void gradesShowOneTabPerSemesterTitledFromItsIdNewestFirst() {
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // Tapping drawer entry 0 opens the study screen, whose tvNotes view starts the grades
        // screen for a result.
        Drawer.tap(drawer, 0);
        drawer.findViewById(R.id.tvNotes).performClick();
        // Robolectric only records the started activity, so the test builds it from the recorded
        // intent.
        Intent intent = shadowOf(drawer).getNextStartedActivityForResult().intent;
        GradesActivity grades = Robolectric.buildActivity(GradesActivity.class, intent).setup().get();
        // The container becomes visible once the grades have arrived; the wait allows up to 30000
        // ms.
        assertTrue(MainLooper.idleUntil(() -> grades.findViewById(R.id.container).getVisibility() == View.VISIBLE, 30000));

        // "YYYY1" is the summer semester (April to September), "YYYY2" the winter semester
        LocalDate today = LocalDate.now();
        int month = today.getMonthValue();
        // Worked cases: month 5 of year Y gives year Y-1 and the list SoSe Y, WiSe Y-1, SoSe Y-1.
        // Month 11 gives year Y and the list WiSe Y, SoSe Y, WiSe Y-1. Month 2 gives year Y-1 and
        // the list WiSe Y-1, SoSe Y-1, WiSe Y-2.
        int year = month >= 10 ? today.getYear() : today.getYear() - 1;
        List<String> expected = month >= 4 && month <= 9
                ? Arrays.asList("SoSe " + today.getYear(), "WiSe " + year, "SoSe " + year)
                : Arrays.asList("WiSe " + year, "SoSe " + year, "WiSe " + (year - 1));
        assertEquals(expected, tabTitles(grades));

        ViewPager pager = grades.findViewById(R.id.viewPager);
        // instantiateItem returns page 0's fragment, the newest semester, with its view already
        // created.
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, 0);
        ListView exams = page.getView().findViewById(android.R.id.list);
        // The newest semester in the backend's data has two exams.
        assertEquals(2, exams.getAdapter().getCount());
        // the latest change first
        View row = exams.getAdapter().getView(0, null, exams);
        assertEquals("Grundlagen der Betriebswirtschaftslehre", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("1.7 / BE / bestanden / PL", ((TextView) row.findViewById(R.id.tvExamInfo)).getText().toString());
    }

    /** A semester the portal sends without an id is listed too, first and untitled, before the newest. */
    @Test
    public void aSemesterWithoutAnIdIsListedFirst() {
        GradesActivity grades = Robolectric.buildActivity(GradesActivity.class).setup().get();
        // Gson accepts the lenient JSON with single quotes and unquoted names. The middle semester
        // has no semester_id; 20241 is the summer semester and 20242 the winter one.
        grades.onResponse(new Gson().fromJson("{semester:[{semester_id:'20241',exams:[]},{exams:[]},{semester_id:'20242',exams:[]}]}",
                GradesResponse.class), 200);
        // The untitled semester comes first, then WiSe before SoSe, newest first.
        assertEquals(Arrays.asList("", "WiSe 2024", "SoSe 2024"), tabTitles(grades));
    }

    private static List<String> tabTitles(GradesActivity grades) {
        TabLayout tabs = grades.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // String.valueOf turns each tab's CharSequence into a String, so the list compares
            // equal to a list of Strings.
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }
}
