/*
 * Pages one schedule list per day of a week. Each position in the week list gives a day timestamp,
 * and getItem builds a fresh fragment from that day's classes in the shared response and the fixed
 * column width. updateData swaps in a new week, and because getItemPosition always answers
 * POSITION_NONE, the pager then rebuilds every page instead of keeping old fragments.
 */
package com.norrovio.android.uniwuppertal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.ScheduleListFragment;
import com.norrovio.android.uniwuppertal.model.SchedulesResponse;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Schedules view pager: this class handles paging fragments (1 fragment = 1 day).
 */
public class SchedulesViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept for the adapter's lifetime; updateData replaces only the week, so classes for any new
     * day are still looked up here.
     */
    private SchedulesResponse mScheduleResponse;
    private ArrayList<Calendar> mWeek;
    private int mColumnWidth;

    public SchedulesViewPagerAdapter(FragmentManager fm, SchedulesResponse schedulesResponse,
                                     ArrayList<Calendar> week, int columnWidth) {
        super(fm);

        mScheduleResponse = schedulesResponse;
        mWeek = week;
        mColumnWidth = columnWidth;
    }

    @Override
    public Fragment getItem(int position) {
        // get day timestamp for the page position
        long day = mWeek.get(position).getTimeInMillis();

        // For example, page 2 of a week starting Monday passes Wednesday's millisecond timestamp
        // both to the class lookup and to the fragment.
        return ScheduleListFragment.newInstance(mScheduleResponse.getClassesAtDay(day), day, mColumnWidth);
    }

    @Override
    public int getCount() {
        return mWeek.size();
    }

    public void updateData(ArrayList<Calendar> week) {
        mWeek = week;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // refresh fragments every time because data has been changed
        return POSITION_NONE;
    }

}
