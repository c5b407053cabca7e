/*
 * Hosts a tabbed pager of course lists: the ViewPager gets a CoursesViewPagerAdapter built on the
 * child fragment manager, and the TabLayout is bound to the pager so tabs and pages stay in step.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.norrovio.android.uniwuppertal.adapter.CoursesViewPagerAdapter;
import com.google.android.material.tabs.TabLayout;

import de.uniwuppertal.campusapp.R;

public class CourseFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);

        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        viewPager.setAdapter(new CoursesViewPagerAdapter(getContext(), getChildFragmentManager()));
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_course);
    }
}
