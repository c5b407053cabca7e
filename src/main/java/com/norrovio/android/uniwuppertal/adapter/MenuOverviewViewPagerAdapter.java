/*
 * Shows one menu page per canteen, all for the same selected date given to the constructor. The
 * page count is the size of the canteen list.
 */
package com.norrovio.android.uniwuppertal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.CanteenMenuFragment;
import com.norrovio.android.uniwuppertal.model.MenuResponse;

import java.util.ArrayList;

/**
 * ViewPager adapter for the different canteens and their meals.
 */
public class MenuOverviewViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<MenuResponse.Canteen> mItems;
    /**
     * Passed unchanged to every canteen page, so all pages show the same date.
     */
    private long mSelectedDate;

    public MenuOverviewViewPagerAdapter(FragmentManager fm, ArrayList<MenuResponse.Canteen> items, long selectedDate) {
        super(fm);
        mItems = items;
        mSelectedDate = selectedDate;
    }

    @Override
    public Fragment getItem(int position) {
        // position is below getCount, so it indexes a canteen in mItems.
        return CanteenMenuFragment.getNewInstance(mItems.get(position), mSelectedDate);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

}
