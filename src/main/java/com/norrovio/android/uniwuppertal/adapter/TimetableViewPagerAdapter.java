/*
 * Pages one detail fragment per campus in a ViewPager. It keeps a position-to-fragment map so
 * callers can reach the live fragment of a page. Entries are added when a page is created or
 * restored and removed when it is destroyed, so the map only holds pages the pager currently
 * keeps. setItems only swaps the list reference. The pager picks up the new count after the
 * adapter is notified.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.TimetableDetailFragment;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;

import java.util.ArrayList;

public class TimetableViewPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<TimetableResponse.Campus> mItems;
    private SparseArray<TimetableDetailFragment> mFragments;

    public TimetableViewPagerAdapter(FragmentManager fm, ArrayList<TimetableResponse.Campus> items) {
        super(fm);
        // The list size is only an initial capacity, not a limit.
        mFragments = new SparseArray<>(items.size());
        this.mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        TimetableDetailFragment fragment = TimetableDetailFragment.newInstance(mItems.get(position));
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TimetableDetailFragment fragment = (TimetableDetailFragment) super.instantiateItem(container, position);
        // Pages restored from saved state skip getItem, so they are recorded here as well.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the entry keeps getFragmentAtPosition from returning a fragment the pager has
        // released.
        mFragments.delete(position);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public void setItems(ArrayList<TimetableResponse.Campus> items) {
        this.mItems = items;
    }

    /**
     * Returns null for a position whose page is not currently held.
     */
    public TimetableDetailFragment getFragmentAtPosition(int position) {
        return mFragments.get(position);
    }
}
