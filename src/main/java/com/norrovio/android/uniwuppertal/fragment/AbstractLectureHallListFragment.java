/*
 * Base for fragments that list rooms in groups in an expandable list. onCreateView inflates the
 * layout, registers this fragment for child clicks and group expansion, and takes the adapter from
 * the subclass's getAdapter(). Tapping a room opens SingleDetailActivity with that room, and
 * expanding a group scrolls it near the top. Subclasses call setGroupExpandedOnFilterChanged so
 * that a filter with text expands every group and an empty filter collapses them.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.AbstractLectureHallListAdapter;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.interfaces.OnGroupClickBackgroundChangeListener;
import com.norrovio.android.uniwuppertal.model.Room;

import de.uniwuppertal.campusapp.R;

/**
 * Provides basic functionality for lecture hall list fragments. Extend and
 * create the adapter in getAdapter() to completely implement.
 *
 */
public abstract class AbstractLectureHallListFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupExpandListener {
    protected ExpandableListView mListView;
    protected AbstractLectureHallListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lecture_hall_finder_list, container, false);
        mListView = view.findViewById(R.id.listLectureHall);
        mListView.setOnChildClickListener(AbstractLectureHallListFragment.this);

        // The group-click listener needs a Context for its colours, so it is only installed while
        // one is available.
        if (getContext() != null) {
            mListView.setOnGroupClickListener(new OnGroupClickBackgroundChangeListener(
                    getContext(),
                    android.R.color.transparent,
                    R.color.background));
        }

        mListView.setOnGroupExpandListener(AbstractLectureHallListFragment.this);
        // getAdapter() is called once for each created view. Its result is kept in mAdapter, which
        // onChildClick and both expand/collapse helpers read.
        mAdapter = getAdapter();
        mListView.setEmptyView(view.findViewById(R.id.tvNoResult));
        mListView.setAdapter(mAdapter);

        return view;
    }

    protected abstract AbstractLectureHallListAdapter getAdapter();

    /**
     * A null or empty filter collapses all groups; any other text expands all of them.
     */
    protected void setGroupExpandedOnFilterChanged(String filter) {
        if (!TextUtils.isEmpty(filter)) {
            expandAllGroups();
        } else {
            collapseAllGroups();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Room room = mAdapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(getActivity(), SingleDetailActivity.class);
        intent.putExtra("room", room);
        intent.putExtra("singleActivityType", ExtraConstants.TYPE_LECTURE_HALL);
        startActivity(intent);
        // Returning false leaves the click unmarked as handled, although the detail activity has
        // already been started by then.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (getActivity() != null && mListView != null) {
            // The divider height is used as the top offset, so the expanded group's header stops
            // that many pixels below the list's top edge. The getActivity() check keeps
            // getResources() from running while the fragment is detached.
            float scrollOff = getResources().getDimension(R.dimen.divider_height);
            mListView.smoothScrollToPositionFromTop(groupPosition, (int) scrollOff);
        }
    }

    private void expandAllGroups() {
        if (mListView != null && mAdapter != null) {
            // Walks from the last group down to index 0 and expands each group without animation;
            // with zero groups the loop body never runs.
            for (int i = mAdapter.getGroupCount() - 1; i >= 0; i--) {
                mListView.expandGroup(i, false);
            }
        }
    }

    private void collapseAllGroups() {
        if (mListView != null && mAdapter != null) {
            for (int i = mAdapter.getGroupCount() - 1; i >= 0; i--) {
                mListView.collapseGroup(i);
            }
        }
    }
}
