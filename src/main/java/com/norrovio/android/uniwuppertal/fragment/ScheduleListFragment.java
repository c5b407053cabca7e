/*
 * Shows one list of classes handed over through fragment arguments and opens a lecture detail
 * screen for the tapped class. newInstance packs the classes, the first day and the column width
 * into a Bundle. onCreateView unpacks them and gives them to SchedulesAdapter, or shows the
 * no-result text when the list is missing or empty. mClasses is kept so that a click position can
 * be mapped back to its class.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.SchedulesAdapter;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.model.SchedulesResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * List of the {@link SchedulesResponse.Class} items
 */

public class ScheduleListFragment extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * Null until onCreateView runs. List positions from clicks index straight into it.
     */
    private ArrayList<SchedulesResponse.Class> mClasses;

    /**
     * Construct the {@link ScheduleListFragment} with the parameters
     *
     * @param classes     item list which will be build in to the list view
     * @param firstDay    the day passed to the list adapter
     * @param columnWidth the column width passed to the list adapter
     * @return instance of ScheduleListFragment
     */
    public static ScheduleListFragment newInstance(ArrayList<SchedulesResponse.Class> classes, long firstDay, int columnWidth) {
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView.
        args.putSerializable("classes", classes);
        args.putLong("day", firstDay);
        args.putInt("columnWidth", columnWidth);

        ScheduleListFragment instance = new ScheduleListFragment();

        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        ListView lvClasses;
        long firstDay;
        int columnWidth;

        Bundle args = getArguments();

        if (args != null) {
            // Unchecked cast of the serialized list stored by newInstance.
            mClasses = (ArrayList<SchedulesResponse.Class>) args.getSerializable("classes");
            firstDay = args.getLong("day");
            columnWidth = args.getInt("columnWidth");
        } else {
            // Without arguments the list is null, so the no-result view is shown and no adapter or
            // click listener is set.
            mClasses = null;
            firstDay = 0;
            columnWidth = 0;
        }

        lvClasses = root.findViewById(android.R.id.list);

        // A null or empty list hides the ListView and shows the no-result text instead.
        if (mClasses == null || mClasses.isEmpty()) {
            lvClasses.setVisibility(View.GONE);

            View noResultView = root.findViewById(R.id.tvNoResult);
            noResultView.setVisibility(View.VISIBLE);
        } else {
            SchedulesAdapter adapter = new SchedulesAdapter(getActivity(), R.layout.list_item_schedules,
                    mClasses, firstDay, columnWidth);
            lvClasses.setAdapter(adapter);
            lvClasses.setOnItemClickListener(this);

            root.findViewById(R.id.tvNoResult).setVisibility(View.GONE);
            lvClasses.setVisibility(View.VISIBLE);
        }

        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), SingleDetailActivity.class);
        intent.putExtra("singleActivityType", ExtraConstants.TYPE_LECTURE_DETAIL);
        // The position maps directly to mClasses because the list has no header views. The class's
        // verid is passed as the detail id, together with its title.
        intent.putExtra("id", mClasses.get(position).getVerid());
        intent.putExtra("title", mClasses.get(position).getTitle());
        startActivity(intent);
    }
}
