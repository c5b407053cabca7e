/*
 * Checks that the persons adapter starts with the 26 letter sections A to Z. It then checks that
 * updatePersonList regroups a Gson-parsed list by the first letter of the last name, and that
 * restoreLetterSections returns to the 26 empty sections.
 */
package com.norrovio.android.uniwuppertal.adapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norrovio.android.uniwuppertal.model.PersonsResponse.Person;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ExpandablePersonListAdapterTest {

    @After
    public void tearDown() {
        TestApp.reset();
    }

    @Test
    public void personsAreGroupedByTheFirstLetterOfTheLastNameInCollationOrderAndResetToAToZ() {
        // The last names cover lowercase, an umlaut and two names on one letter, so each case
        // meets the grouping.
        ArrayList<Person> persons = new Gson().fromJson("[{uid:'1',last_name:'Weber'},{uid:'2',last_name:'Özdemir'},"
                + "{uid:'3',last_name:'müller'},{uid:'4',last_name:'Meier'},{uid:'5',last_name:'Albers'}]",
                new TypeToken<ArrayList<Person>>() {}.getType());
        // The adapter is built with a null second argument and false, and no persons yet, so it
        // shows the 26 letter groups.
        ExpandablePersonListAdapter adapter = new ExpandablePersonListAdapter(RuntimeEnvironment.getApplication(), null, false);
        assertEquals(26, adapter.getGroupCount());

        adapter.updatePersonList(persons, "er");
        // Only letters that have persons get a group. The lowercase m name joins M, and the Ö name
        // gets its own group between M and W, as collation order puts it.
        assertEquals(Arrays.asList("A", "M", "Ö", "W"), groups(adapter));
        // Inside the M group, the capitalised name comes before the lowercase one.
        assertEquals("Meier", ((Person) adapter.getChild(1, 0)).getLastName());
        assertEquals("müller", ((Person) adapter.getChild(1, 1)).getLastName());

        adapter.restoreLetterSections();
        assertEquals(26, adapter.getGroupCount());
        // After the reset, index 1 holds no persons again; the earlier M group with two children
        // is gone.
        assertEquals(0, adapter.getChildrenCount(1));
    }

    /**
     * Collects every group title in order by calling getGroup for each index below getGroupCount.
     */
    private static List<String> groups(ExpandablePersonListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            titles.add((String) adapter.getGroup(group));
        }
        return titles;
    }
}
