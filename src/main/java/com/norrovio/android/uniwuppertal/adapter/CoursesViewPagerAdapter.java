/*
 * Supplies a ViewPager with one CoursesListFragment per title in the courses_viewpager string
 * array: both the page count and the titles come from that array, and FragmentStatePagerAdapter
 * calls getItem to create fragments as pages are needed.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.CoursesListFragment;

import de.uniwuppertal.campusapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * This adapter handles the pages of current and canceled courses.
 */
public class CoursesViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<String> mTitles;

    public CoursesViewPagerAdapter(@NonNull Context context, @NonNull FragmentManager fm) {
        super(fm);
        mTitles = Arrays.asList(context.getResources().getStringArray(R.array.courses_viewpager));
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Page 0 shows current courses; every other position, including any past a second title,
        // shows canceled ones.
        return CoursesListFragment.newInstance(position == 0 ? CoursesListFragment.CoursesType.COURSES_CURRENT
                : CoursesListFragment.CoursesType.COURSES_CANCELED);
    }

    @Override
    public int getCount() {
        return mTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
