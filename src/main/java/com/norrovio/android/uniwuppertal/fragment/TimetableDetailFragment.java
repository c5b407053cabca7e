/*
 * Lists the departures of one campus in a RecyclerView and keeps a SwipeRefreshLayout from the
 * host activity enabled only while the list is scrolled exactly to its top. A scroll listener
 * records the first visible position and its top offset while scrolling is not idle. After every
 * layout change, a layout listener uses those two values to scroll the list back to the same spot.
 * setCampus later swaps in a new adapter, or shows the no-result view when the campus has no
 * departures.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrovio.android.uniwuppertal.adapter.TimetableDetailAdapter;
import com.norrovio.android.uniwuppertal.itemdecoration.DividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Show {@link com.norrovio.android.uniwuppertal.adapter.TimetableDetailAdapter} details in a {@link RecyclerView}
 */

public class TimetableDetailFragment extends Fragment {
    // SwipeRefreshLayout
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView; // Hold list
    private View mNoResultView; // Show if no list content
    // Holds the position and offset of the first visible elem to restore after layout changes and
    // enabled the SwipeRefreshLayout if the top is visible
    private int   mFirstVisibleItem;
    /**
     * Both fields start at 0, so before any scroll the list counts as being at its top, and a
     * layout change restores position 0 with no offset.
     */
    private float mTopOffsetFirstVisibleItem;

    public static TimetableDetailFragment newInstance(TimetableResponse.Campus item) {
        // The campus is serialized into the arguments under the key that onCreateView reads back.
        TimetableDetailFragment instance = new TimetableDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("timetableItem", item);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        TimetableResponse.Campus timetableItem = null;

        Bundle args = getArguments();
        if (args != null) {
            timetableItem = (TimetableResponse.Campus) args.getSerializable("timetableItem");
        }

        View root = inflater.inflate(R.layout.fragment_timetable_detail, container, false);

        // Looked up in the activity rather than in this fragment's view. It is null without an
        // activity or if the layout lacks it, and then refresh toggling is skipped.
        mSwipeRefreshLayout = activity != null ? activity.findViewById(R.id.swipeRefreshLayout) : null;
        mNoResultView = root.findViewById(R.id.tvNoResult);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRecyclerView = root.findViewById(R.id.listTimetableDetail);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers the last scroll state so the offset is only taken while the user drags or
            // the list flings on, not when the layout listener below scrolls.
            private int mCurrentScrollState;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCurrentScrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Taking the offset only in non-idle states keeps the scrolls made by the layout
                // listener from overwriting the saved position.
                if (mCurrentScrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    // Update offset
                    mFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    View view = layoutManager.findViewByPosition(mFirstVisibleItem);
                    mTopOffsetFirstVisibleItem = view.getTop();
                }

                if (mSwipeRefreshLayout != null) {
                    // If top scrolled, enable SwipeRefreshLayout
                    if (mFirstVisibleItem == 0 && mTopOffsetFirstVisibleItem == 0) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                }
            }
        });
        // A missing campus yields an empty adapter. The no-result view's visibility is changed
        // only by setCampus.
        mRecyclerView.setAdapter(new TimetableDetailAdapter(timetableItem != null ?
                timetableItem.getDepartures() : new ArrayList<>()));
        // Listener for layout changes (keyboard for example)
        mRecyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft,
                oldTop, oldRight, oldBottom) -> {
            // Set items to last visible position
            int offsetTop = (int) (Math.ceil(mTopOffsetFirstVisibleItem) * -1);
            // The jump must come before scrollBy, because the offset is relative to that item.
            mRecyclerView.scrollToPosition(mFirstVisibleItem);
            mRecyclerView.scrollBy(0, offsetTop);
        });

        TextView tvCampusName = root.findViewById(R.id.tvCampusName);
        // Falls back to an empty name when there is no campus or it has no name.
        tvCampusName.setText(getString(R.string.from, (timetableItem != null && timetableItem.getName() != null) ?
                timetableItem.getName() : ""));

        return root;
    }

    /**
     * Set new campus items to show in the list
     *
     * @param item contains the list with items
     */
    public void setCampus(TimetableResponse.Campus item) {
        // Does nothing before the view exists. The given campus must be non-null, because it is
        // dereferenced directly.
        if (mRecyclerView != null) {
            ArrayList<TimetableResponse.Campus.Departure> items = item.getDepartures();
            if (items != null && !items.isEmpty()) {
                // Installs a fresh adapter instead of updating the old one, and the saved scroll
                // position is kept.
                mRecyclerView.setAdapter(new TimetableDetailAdapter(item.getDepartures()));

                mNoResultView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.GONE);
                mNoResultView.setVisibility(View.VISIBLE);
            }
        }
    }

}
