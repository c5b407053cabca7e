/*
 * Builds the pages of the lecture-hall pager and records which of them listen for filter changes.
 * getItem creates a fragment for each position: 0 and 1 are list pages sorted by building and by
 * name, 2 the map, 3 the plans and 4 the accessibility page. instantiateItem records the same
 * listeners for pages the pager hands back without calling getItem. Callers reach the listeners
 * through the getters, which hold only pages created or restored so far.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.LectureHallAccessibilityFragment;
import com.norrovio.android.uniwuppertal.fragment.LectureHallFinderListFragment;
import com.norrovio.android.uniwuppertal.fragment.LectureHallMapsFragment;
import com.norrovio.android.uniwuppertal.fragment.LectureHallPlansFragment;
import com.norrovio.android.uniwuppertal.fragment.LectureHallsFragment;

import de.uniwuppertal.campusapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * ViewPager adapter for the different fragments helping the user to find a lecture hall.
 */
public class LectureHallViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Titles in resource-array order; the array's length is also the page count, so it decides
     * which positions getItem is asked for.
     */
    private List<String> mTitles;
    /**
     * Listeners of the list pages, keyed by position. An entry is added when getItem creates that
     * fragment or instantiateItem returns it restored from saved state.
     */
    private SparseArray<LectureHallsFragment.FilterChangedListener> mFilterableFragments = new SparseArray<>(3);
    /**
     * Set by getItem for position 2 or by instantiateItem for a map page; a later page replaces
     * the earlier one.
     */
    private LectureHallsFragment.FilterChangedListener mMapFilterChangedListener;
    /**
     * Null until page 4 has been created by getItem or returned by instantiateItem.
     */
    private LectureHallsFragment.AccessibilityFilterChangedListener mAccessibilityFilterChangedListener;

    public LectureHallViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        // get the titles from the strings resources
        mTitles = Arrays.asList(context.getResources().getStringArray(R.array.lecture_hall_viewpager));
    }

    @Override
    public Fragment getItem(int which) {
        Fragment retValue;

        // Each cast throws a ClassCastException if the created fragment does not implement the
        // listener interface.
        switch (which) {
            case 0:
                retValue = LectureHallFinderListFragment.newInstance(LectureHallFinderListFragment.RoomSortMethod.SORT_BUILDINGS);
                // Keyed by position, so the building list (0) and the name list (1) keep separate
                // entries even though both are the same fragment class.
                mFilterableFragments.put(which, (LectureHallsFragment.FilterChangedListener) retValue);
                break;
            case 1:
                retValue = LectureHallFinderListFragment.newInstance(LectureHallFinderListFragment.RoomSortMethod.SORT_NAMES);
                mFilterableFragments.put(which, (LectureHallsFragment.FilterChangedListener) retValue);
                break;
            case 2:
                retValue = LectureHallMapsFragment.newInstance();
                mMapFilterChangedListener = (LectureHallsFragment.FilterChangedListener) retValue;
                break;
            case 3:
                // The plans page registers no listener, so no getter can reach it.
                retValue = new LectureHallPlansFragment();
                break;
            case 4:
                retValue = new LectureHallAccessibilityFragment();
                mAccessibilityFilterChangedListener = (LectureHallsFragment.AccessibilityFilterChangedListener) retValue;
                break;
            // Positions past 4 fall back to another building-sorted list, which is also recorded
            // under its own position.
            default:
                retValue = LectureHallFinderListFragment.newInstance(LectureHallFinderListFragment.RoomSortMethod.SORT_BUILDINGS);
                mFilterableFragments.put(which, (LectureHallsFragment.FilterChangedListener) retValue);
                break;
        }
        return retValue;
    }

    /**
     * Pages the pager restores from saved state skip getItem, so their listeners are kept here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The result either comes from getItem, which has already recorded it, or from the pager's
        // restored state; recording it again under the same key just overwrites the entry.
        Object page = super.instantiateItem(container, position);
        // Matched by class rather than position, so both list pages land here and are told apart
        // only by position.
        if (page instanceof LectureHallFinderListFragment) {
            mFilterableFragments.put(position, (LectureHallsFragment.FilterChangedListener) page);
        } else if (page instanceof LectureHallMapsFragment) {
            mMapFilterChangedListener = (LectureHallsFragment.FilterChangedListener) page;
        } else if (page instanceof LectureHallAccessibilityFragment) {
            mAccessibilityFilterChangedListener = (LectureHallsFragment.AccessibilityFilterChangedListener) page;
        }
        return page;
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No bounds check; position must be below getCount.
        return mTitles.get(position);
    }

    /**
     * Returns the live map, not a copy; the shown code never removes entries, so it keeps the
     * listener last recorded for each position.
     */
    public SparseArray<LectureHallsFragment.FilterChangedListener> getFilterChangedListeners() {
        return mFilterableFragments;
    }

    /**
     * Stays null until page 2 has been created or restored.
     */
    public LectureHallsFragment.FilterChangedListener getMapFilterChangedListener() {
        return mMapFilterChangedListener;
    }

    public LectureHallsFragment.AccessibilityFilterChangedListener getAccessibilityFilterChangedListener() {
        return mAccessibilityFilterChangedListener;
    }
}
