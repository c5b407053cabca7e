/*
 * Lists lecture halls with their accessibility data. getAdapter builds the list adapter from the
 * accessibility entries held by RoomsUtil. As a filter listener, the fragment gets each new
 * filtered list and search term, passes both to that adapter, then sets group expansion from the
 * same term.
 */
package com.norrovio.android.uniwuppertal.fragment;

import com.norrovio.android.uniwuppertal.adapter.AbstractLectureHallListAdapter;
import com.norrovio.android.uniwuppertal.adapter.LectureHallAccessibilityListAdapter;
import com.norrovio.android.uniwuppertal.model.Accessibility;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class LectureHallAccessibilityFragment extends AbstractLectureHallListFragment implements LectureHallsFragment.AccessibilityFilterChangedListener {

    @Override
    protected AbstractLectureHallListAdapter getAdapter() {
        ArrayList<Accessibility> rooms =
                RoomsUtil.getInstance(getContext()).getAccessibility();
        return new LectureHallAccessibilityListAdapter(getContext(), rooms);
    }

    @Override
    public void onFilterChanged(ArrayList<Accessibility> accessibility, String searchTerm) {
        ((LectureHallAccessibilityListAdapter) mAdapter).updateItems(accessibility, searchTerm);
        // Expansion is updated after the adapter's items are replaced, so it follows the new
        // filtered list.
        setGroupExpandedOnFilterChanged(searchTerm);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_campus_navi);
    }
}
