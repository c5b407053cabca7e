/*
 * Pages through news items, creating a NewsDetailFragment for a position on demand. The page count
 * is the list's size, and the list is read at each call rather than copied.
 */
package com.norrovio.android.uniwuppertal.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.NewsDetailFragment;
import com.norrovio.android.uniwuppertal.model.NewsResponse;

import java.util.ArrayList;

public class NewsViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<NewsResponse.NewsItem> mItems;

    public NewsViewPagerAdapter(FragmentManager fm, ArrayList<NewsResponse.NewsItem> items) {
        super(fm);
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment for the item at this position on each call.
        return NewsDetailFragment.getNewInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
