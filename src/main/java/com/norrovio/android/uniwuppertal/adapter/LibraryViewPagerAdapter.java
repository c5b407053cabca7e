/*
 * Shows one detail page per library item; every page gets its own item plus the same two info
 * strings passed to the constructor. The page count is the list's size.
 */
package com.norrovio.android.uniwuppertal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.LibraryDetailFragment;
import com.norrovio.android.uniwuppertal.model.LibraryResponse;

import java.util.ArrayList;

public class LibraryViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<LibraryResponse.LibraryItem> mItems;
    private String mInfo, mAdditionalInfo;

    public LibraryViewPagerAdapter(FragmentManager fm, ArrayList<LibraryResponse.LibraryItem> items, String info, String additionalInfo) {
        super(fm);
        mItems = items;
        mInfo = info;
        mAdditionalInfo = additionalInfo;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions below getCount, so position is always a valid index
        // into mItems.
        return LibraryDetailFragment.getNewInstance(mItems.get(position), mInfo, mAdditionalInfo);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }


}
