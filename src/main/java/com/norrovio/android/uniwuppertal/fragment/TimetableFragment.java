/*
 * Requests the timetable each time the view is created and, on success, fills a RecyclerView with
 * one row per campus and hides the loading indicator. Errors are handed to showErrorView. A tapped
 * row opens the detail activity with the whole campus list and the tapped position.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.TimetableDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.TimetableCampusAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.itemdecoration.DividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Overview fragment for all timetable campuses.
 * Loads the timetable and shows every campus of the response in a list
 */

public class TimetableFragment extends BaseFragment implements Response.Listener<TimetableResponse>,
        Response.ErrorListener, TimetableCampusAdapter.OnTimetableCampusItemClickListener {

    /**
     * Set in onResponse and null before the first response arrives. Clicks read it to build the
     * detail intent.
     */
    private ArrayList<TimetableResponse.Campus> mTimetableItems;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_timetable, container, false);

        mRecyclerView = root.findViewById(R.id.listCampus);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The fragment is both the success and the error listener, and a recreated view sends a
        // new request.
        ServiceInterface.getInstance(activity).getTimetable(this, this);

        return root;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        showErrorView(error);
    }

    @Override
    public void onResponse(TimetableResponse response, int statusCode) {
        View root = getView();

        // Stored even when the view is gone. The status code is not checked here.
        mTimetableItems = response.getCampus();

        // Views are only touched while the fragment still has a view.
        if (root != null) {
            TimetableCampusAdapter adapter = new TimetableCampusAdapter(getActivity(),
                    mTimetableItems, this);
            mRecyclerView.setAdapter(adapter);

            root.findViewById(R.id.pbLoading).setVisibility(View.GONE);

            mRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClicked(int position) {
        Intent intent = new Intent(getActivity(), TimetableDetailActivity.class);
        // The whole list is passed as a serializable extra, together with the position, rather
        // than only the tapped campus.
        intent.putExtra("timetableItems", mTimetableItems);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_timetable);
    }
}
