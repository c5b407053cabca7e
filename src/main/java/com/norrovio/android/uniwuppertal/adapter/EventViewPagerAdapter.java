/*
 * Gives a ViewPager one EventDetailFragment per event, in list order, so page n shows item n.
 * FragmentStatePagerAdapter calls getItem as pages are needed, and getCount reads the size of the
 * stored list reference on each call.
 */
package com.norrovio.android.uniwuppertal.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.EventDetailFragment;
import com.norrovio.android.uniwuppertal.model.EventsResponse;

import java.util.ArrayList;

/**
 * Every page consists of the {@link com.norrovio.android.uniwuppertal.fragment.EventDetailFragment}
 * with information of the {@link EventsResponse.EventItem}s.
 */
public class EventViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<EventsResponse.EventItem> mItems;

    public EventViewPagerAdapter(@NonNull FragmentManager fm, @NonNull ArrayList<EventsResponse.EventItem> items) {
        super(fm);
        mItems = items;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for the item every time the pager asks for this position.
        return EventDetailFragment.getNewInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }
}
