/*
 * Robolectric tests of the staff directory, opened by drawer entry 11. Its fragment hosts an
 * all-persons tab and a favourites tab as child fragments, each showing an ExpandableListView.
 * Letter groups load their persons from the backend when expanded, and a search of at least two
 * characters replaces the groups with the server's results. Favourites are set from the detail
 * activity's menu and stored through LocalPersistence. Each test clears the favourites singleton
 * by reflection before and after it runs. Helpers turn group and child indexes into flat list
 * positions and read row names, while the tests drive clicks, long presses, the search field and
 * one direct onResponse call.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.Drawer;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;
import com.norrovio.android.uniwuppertal.util.FavoritesUtil;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.norrovio.android.uniwuppertal.testing.Rows.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The staff directory from the drawer: letters, server search, favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonsFragmentTest {

    /**
     * A letter's index in this string is its group index in the unfiltered list of 26 groups.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private NavDrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        // Cleared before the activity is built, so nothing from an earlier test's app is found
        // there.
        resetFavorites();
        activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        Drawer.tap(activity, 11);
    }

    @After
    public void tearDown() throws Exception {
        resetFavorites();
        TestApp.reset();
    }

    /** FavoritesUtil is a process singleton; each test starts with the favourites of its own app. */
    private static void resetFavorites() throws Exception {
        // If the field is renamed, getDeclaredField throws NoSuchFieldException, which fails both
        // setUp and tearDown.
        java.lang.reflect.Field instance = FavoritesUtil.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aLetterLoadsItsPersonsFromTheServerAndAPersonOpensTheDetail() {
        Intent detail = openFromList('O', 0);
        assertEquals(SingleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(0, detail.getIntExtra("singleActivityType", -1));
        PersonsResponse.Person person = (PersonsResponse.Person) detail.getSerializableExtra("personItem");
        assertEquals("p1006", person.getUid());
        // The surname starts with Ö, yet the row sits in the O group.
        assertEquals("ÖZDEMIR Mehmet Prof. Dr.", childText(list(0), ALPHABET.indexOf('O'), 0));
    }

    @Test
    public void searchingTwoCharactersListsTheServerResultsWithTheirCount() {
        search("er");
        ExpandableListView list = list(0);
        // Polled because the search answer arrives asynchronously. The four groups are the
        // initials of the results for "er".
        assertTrue(MainLooper.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 4, 20000));
        assertEquals(Arrays.asList("A", "B", "M", "W"), groups(list));
        // Group 1 is B, and its two results appear in this order.
        assertEquals("BAUER Bernd Dr.", childText(list, 1, 0));
        assertEquals("BECKER Clara", childText(list, 1, 1));
        // Six hits in total, spread over the four groups.
        assertEquals("Suche nach er: 6 Treffer", ((TextView) activity.findViewById(R.id.tvSearchResult)).getText().toString());
    }

    @Test
    public void oneCharacterOnlyShowsTheHintAndEmptyTextResetsTheLetters() {
        search("mü");
        ExpandableListView list = list(0);
        assertTrue(MainLooper.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1, 20000));

        // One character is refused with a toast, and the previous single group stays shown.
        search("m");
        assertEquals("Bitte mindestens zwei Zeichen eingeben.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("M"), groups(list));

        // Empty text restores all 26 letter groups and hides the result line.
        search("");
        assertEquals(26, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvSearchResult).getVisibility());
    }

    @Test
    public void favouritesAreKeptFromTheDetailAndListedFilteredAndDeletedInTheirTab() {
        // Each call opens a person from the list, presses a detail menu item and checks the toast.
        // The fourth call removes the person the third added, so two uids remain stored.
        favorite('A', 0, R.id.menu_add_favorite, "Prof. Dr. Anna Albers wurde zu den Favoriten hinzugefügt.");
        favorite('W', 0, R.id.menu_add_favorite, "Prof. Paul Weber wurde zu den Favoriten hinzugefügt.");
        favorite('W', 1, R.id.menu_add_favorite, "Jana Wolf wurde zu den Favoriten hinzugefügt.");
        favorite('W', 1, R.id.menu_delete_favorite, "Jana Wolf wurde aus den Favoriten entfernt.");
        assertEquals(Arrays.asList("p1001", "p1009"), storedFavorites());

        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Tab 1 is the favourites list. Its adapter can be null until the tab has loaded, hence
        // the null check in the wait.
        ExpandableListView favorites = list(1);
        assertTrue(MainLooper.idleUntil(() -> favorites.getExpandableListAdapter() != null
                && favorites.getExpandableListAdapter().getGroupCount() == 2, 20000));
        // Favourites are grouped by initial, which gives one group for A and one for W.
        assertEquals("ALBERS Anna Prof. Dr.", childText(favorites, 0, 0));
        assertEquals("WEBER Paul Prof.", childText(favorites, 1, 0));

        // type only sets the text, with no Done, so the favourites filter reacts to the text
        // change alone.
        type("web");
        assertTrue(MainLooper.idleUntil(() -> favorites.getExpandableListAdapter().getGroupCount() == 1, 5000));
        assertEquals("Suche nach web: 1 Treffer", ((TextView) activity.findViewById(R.id.tvSearchResult)).getText().toString());
        type("");
        assertTrue(MainLooper.idleUntil(() -> favorites.getExpandableListAdapter().getGroupCount() == 2, 5000));

        // long press one, tap the other, delete both
        int albers = flat(favorites, 0, 0);
        // The long-press listener is called directly with the row's view, position and id.
        // Together with the tap that follows, two rows end up checked.
        favorites.getOnItemLongClickListener().onItemLongClick(favorites, row(favorites, albers), albers, favorites.getItemIdAtPosition(albers));
        int weber = flat(favorites, 1, 0);
        favorites.performItemClick(row(favorites, weber), weber, favorites.getItemIdAtPosition(weber));
        assertEquals(2, favorites.getCheckedItemCount());
        // The delete action empties both the list and the stored favourites.
        activity.findViewById(R.id.menu_delete).performClick();
        MainLooper.idleUntil(() -> true, 0);
        assertEquals(0, favorites.getExpandableListAdapter().getGroupCount());
        assertEquals(new ArrayList<>(), storedFavorites());
    }

    /** Search results of one name, one without a first name, are all listed, that one first. */
    @Test
    public void searchResultsWithoutAFirstNameAreListed() {
        search("meier");
        ExpandableListView list = list(0);
        assertTrue(MainLooper.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1, 20000));
        ((PersonsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)).onResponse(new Gson().fromJson(
                "{persons:[{uid:'p1004',first_name:'Jonas',last_name:'Meier'},{uid:'p2004',last_name:'Meier'}]}", PersonsResponse.class), 200);
        MainLooper.idleUntil(() -> true, 0);
        // The entry without a first name is listed first.
        assertEquals("MEIER", childText(list, 0, 0));
        assertEquals("MEIER Jonas", childText(list, 0, 1));
    }

    /** Taps a letter (loading it from the server if needed) and then a person; returns the intent sent. */
    private Intent openFromList(char letter, int child) {
        ExpandableListView list = list(0);
        int group = ALPHABET.indexOf(letter);
        // A collapsed group is expanded by clicking its header, which triggers the load. The wait
        // ends when the group reports itself expanded.
        if (!list.isGroupExpanded(group)) {
            // The packed group position is converted to the header's flat position, which is what
            // performItemClick needs.
            int header = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            list.performItemClick(row(list, header), header, list.getItemIdAtPosition(header));
            assertTrue(MainLooper.idleUntil(() -> list.isGroupExpanded(group), 20000));
        }
        int position = flat(list, group, child);
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        // Taking the intent also removes it from the shadow's queue.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void favorite(char letter, int child, int menuItem, String toast) {
        // The detail is built from the intent the list sent, and the wait for its name container
        // ensures the menu acts on a loaded person.
        SingleDetailActivity detail = Robolectric.buildActivity(SingleDetailActivity.class, openFromList(letter, child)).setup().get();
        assertTrue(MainLooper.idleUntil(() -> detail.findViewById(R.id.containerName).getVisibility() == View.VISIBLE, 20000));
        shadowOf(detail).clickMenuItem(menuItem);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private List<String> storedFavorites() {
        // The favourites are a list of uids stored under the "personFavoriteList" key.
        return LocalPersistence.readList(activity, "personFavoriteList", LocalPersistence.TYPE_TOKEN_LIST_STRING);
    }

    /** Types into the search field and leaves it with Done, as the keyboard does. */
    private void search(String text) {
        EditText field = activity.findViewById(R.id.etSearch);
        // Focus, text and Done mimic the keyboard. The looper run lets the search start before
        // callers check anything.
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        MainLooper.idleUntil(() -> true, 0);
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
    }

    /** The list of the tab (0 all, 1 favourites). */
    private ExpandableListView list(int tab) {
        Fragment persons = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment page : persons.getChildFragmentManager().getFragments()) {
            // Tab 0 matches the PersonListFragment page, and tab 1 matches any other page.
            if ((tab == 0) == (page instanceof PersonListFragment)) {
                return page.getView().findViewById(R.id.expandableList);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> titles = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Each group object is cast to String, so the letter and search groups are expected to
            // be strings.
            titles.add((String) adapter.getGroup(group));
        }
        return titles;
    }

    private static int flat(ExpandableListView list, int group, int child) {
        // Counts headers and expanded children above the row. For example, group 1 child 0, with
        // group 0 collapsed and group 1 expanded, gives flat position 2. The Android docs give -1
        // for a row that is not visible.
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    private static String childText(ExpandableListView list, int group, int child) {
        // Reads tvName of the row that Rows.row finds at that flat position.
        return ((TextView) row(list, flat(list, group, child)).findViewById(R.id.tvName)).getText().toString();
    }
}
