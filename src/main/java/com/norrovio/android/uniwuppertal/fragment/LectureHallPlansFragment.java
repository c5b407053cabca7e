/*
 * Lists three fixed campuses with their images and opens the hall-finder map for the one tapped.
 * onCreateView builds the list in place and shows it at once, since nothing is fetched.
 * onItemClicked turns the tapped position into a campus code and passes it, with the campus name,
 * to HallFinderMapActivity.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.activity.HallFinderMapActivity;
import com.norrovio.android.uniwuppertal.adapter.TimetableCampusAdapter;
import com.norrovio.android.uniwuppertal.itemdecoration.DividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class LectureHallPlansFragment extends BaseFragment implements TimetableCampusAdapter.OnTimetableCampusItemClickListener {

    /**
     * Filled in onCreateView and read in onItemClicked for the title, so its order must match the
     * position codes there.
     */
    private ArrayList<TimetableResponse.Campus> mCampusList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timetable, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.listCampus);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayout.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mCampusList = new ArrayList<>(3);
        mCampusList.add(new TimetableResponse.Campus(getString(R.string.campus_freudenberg), R.drawable.img_campus_freudenberg));
        mCampusList.add(new TimetableResponse.Campus(getString(R.string.campus_grifflenberg), R.drawable.img_campus_grifflenberg));
        mCampusList.add(new TimetableResponse.Campus(getString(R.string.campus_haspel), R.drawable.img_campus_haspel));

        recyclerView.setAdapter(new TimetableCampusAdapter(getContext(), mCampusList, this));
        //Show content
        recyclerView.setVisibility(View.VISIBLE);
        // The shared layout includes a progress view, which is hidden immediately because the list
        // needs no loading.
        view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onItemClicked(int position) {
        //Open hall finder map for selected campus
        String campus;
        // Positions follow the list order above: 0, the campus_freudenberg entry, sends CFB; 1
        // sends CGB; 2 sends CHA; any other position also falls to CFB.
        switch (position) {
            case 0:
            default:
                campus = "CFB";
                break;
            case 1:
                campus = "CGB";
                break;
            case 2:
                campus = "CHA";
                break;
        }
        Intent intent = new Intent(getActivity(), HallFinderMapActivity.class);
        intent.putExtra("id", campus);
        // The name is taken from the same position as the code, so the activity receives a
        // matching pair.
        intent.putExtra("title", mCampusList.get(position).getName());
        startActivity(intent);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_campus_navi);
    }

}
