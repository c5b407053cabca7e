/*
 * Backs the room list screen: it builds a LectureHallListAdapter from the room and building lists
 * held by RoomsUtil, sorted by the method given to newInstance. Filter results from the
 * LectureHallsFragment filter are passed on to that adapter.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.os.Bundle;

import com.norrovio.android.uniwuppertal.adapter.AbstractLectureHallListAdapter;
import com.norrovio.android.uniwuppertal.adapter.LectureHallListAdapter;
import com.norrovio.android.uniwuppertal.model.BuildingResponse;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Klasse für die RaumListe.
 */
public class LectureHallFinderListFragment extends AbstractLectureHallListFragment
                                           implements LectureHallsFragment.FilterChangedListener {

    /**
     * The sort order handed to LectureHallListAdapter, kept in the arguments under
     * "roomSortMethod".
     */
    public enum RoomSortMethod {
        SORT_BUILDINGS,
        SORT_NAMES
    }

    public LectureHallFinderListFragment() {
    }

    public static LectureHallFinderListFragment newInstance(RoomSortMethod roomSortMethod) {
        LectureHallFinderListFragment f = new LectureHallFinderListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("roomSortMethod", roomSortMethod);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected AbstractLectureHallListAdapter getAdapter() {
        ArrayList<Room> rooms = RoomsUtil.getInstance(getContext()).getRooms();
        ArrayList<BuildingResponse.Building> buildings = RoomsUtil.getInstance(getContext()).getBuildings();
        // Without arguments, rooms are sorted by name.
        RoomSortMethod method = RoomSortMethod.SORT_NAMES;
        Bundle b = getArguments();
        if (b != null) {
            method = (RoomSortMethod) b.getSerializable("roomSortMethod");
        }
        return new LectureHallListAdapter(getActivity(), rooms, method, buildings);
    }

    @Override
    public void onFilterChanged(ArrayList<Room> filteredRooms, String filterText) {
        ((LectureHallListAdapter) mAdapter).updateItems(filteredRooms, filterText);
        setGroupExpandedOnFilterChanged(filterText);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_campus_navi);
    }
}
