/*
 * Loads the event list from the backend, shows it in a RecyclerView and opens the detail screen
 * when an item is tapped. Events appear only once both the event data and RoomsUtil's room list
 * are present. onResponse, onFinished and onRoomListLoaded each call showEvents when the other
 * half has already arrived, so the order of arrival does not matter. Each successful response is
 * cached under "dates" together with its last-modified value, which is sent with the next request,
 * and a failed request falls back to that cache.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.EventDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.EventAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class EventListFragment extends BaseFragment implements EventAdapter.OnEventItemClickListener, Response.Listener<EventsResponse>, Response.ErrorListener, RoomsUtil.RoomListener {

    private RecyclerView mRecyclerView;
    private ArrayList<EventsResponse.EventItem> mEventItems;
    private RoomsUtil mRoomsUtil;
    private EventsResponse mEventsResponse;
    private boolean mRoomListLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Activity context = getActivity();

        View resultView = inflater.inflate(R.layout.fragment_event_list, container, false);

        // Registers as room listener here and unregisters in onDestroy. Reading isRoomListLoaded
        // covers a room list that finished loading before registration, for which no callback
        // would arrive.
        mRoomsUtil = RoomsUtil.getInstance(context);
        mRoomsUtil.addRoomListener(this);
        mRoomListLoaded = mRoomsUtil.isRoomListLoaded();

        mRecyclerView = resultView.findViewById(R.id.listNews);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Without an activity or a stored value, "0" is sent as the last-modified value.
        String lastModified = "0";
        if (context != null) {
            lastModified = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                    .getString("prefLastModifiedEvents", "0");
        }
        ServiceInterface.getInstance(context).getEvents(this, this, lastModified);

        return resultView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRoomsUtil.removeRoomListener(this);
    }

    private void showEvents() {
        View view;
        // Does nothing until the view exists and a response is stored. Then it sets a new adapter
        // on the list, hides the progress bar and shows the list.
        if ((view = getView()) != null && mEventsResponse != null) {
            mEventItems = mEventsResponse.getEvents();
            // set adapter
            mRecyclerView.setAdapter(new EventAdapter(getActivity(), mEventItems, this));

            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(int position) {
        Intent intent = new Intent(getActivity(), EventDetailActivity.class);
        // The detail screen receives the whole list plus the tapped index, not a single item.
        intent.putExtra("eventItems", mEventItems);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // fall back to the cached events if a context is available
        if (getContext() != null) {
            onFinished(LocalPersistence.readObject(getContext(), "dates", EventsResponse.class), error);
        }
    }

    public void onResponse(EventsResponse response, int statusCode) {
        mEventsResponse = response;
        if (mRoomListLoaded) showEvents();

        Activity activity = getActivity();
        // The response is cached along with its last-modified value under the key
        // prefLastModifiedEvents, which onCreateView reads for the next request.
        if (activity != null) LocalPersistence.writeObject(activity, "dates", response, "prefLastModifiedEvents", response.getLastModified());
    }

    /**
     * When there is no cached response, the error view is shown and any earlier response is kept.
     * showEvents still runs, so an earlier response can still be displayed.
     */
    public void onFinished(EventsResponse response, VolleyError error) {
        if (response != null) mEventsResponse = response;
        else showErrorView(error);

        if (mRoomListLoaded) showEvents();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_events);
    }

    @Override
    public void onRoomListLoaded(ArrayList<Room> roomList) {
        mRoomListLoaded = true;
        if (mEventsResponse != null) showEvents();
    }
}
