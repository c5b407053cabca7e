/*
 * Supplies the two person tabs to a pager. The tab titles come from a string array resource, and
 * their number sets the page count. Each position is mapped to a new fragment instance: all
 * persons at 0, favorites at 1.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.fragment.PersonFavoriteListFragment;
import com.norrovio.android.uniwuppertal.fragment.PersonListFragment;

import de.uniwuppertal.campusapp.R;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter for person fragments shown in a ViewPager.
 */
public class PersonViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * One title per page, so the size of this array and the cases in getItem must stay in step.
     */
    private List<String> mTitles;

    public PersonViewPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        // prefill tab titles
        mTitles = Arrays.asList(context.getResources().getStringArray(R.array.person_viewpager));
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragmentToReturn = null;
        switch (position) {

            case 0:
                // fragment to show all persons
                fragmentToReturn = PersonListFragment.getNewInstance();
                break;
            case 1:
                // fragment to show only persons marked as favorite
                fragmentToReturn = PersonFavoriteListFragment.getNewInstance();
                break;
            // Any position above 1 yields null, so a third title in the resource array would leave
            // page 2 without a fragment.
            default:
                // invalid position
        }

        return fragmentToReturn;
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
