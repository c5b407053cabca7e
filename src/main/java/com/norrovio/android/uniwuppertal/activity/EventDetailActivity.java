/*
 * Shows events in the pager. If the extras hold "eventItems", the pager is built from them.
 * Otherwise the events are requested with the stored last-modified marker. On a result or an
 * error, the page whose id matches the "id" extra is chosen and the adapter goes to
 * finishedLoading.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.adapter.EventViewPagerAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventDetailActivity extends AbstractViewPagerActivity implements ViewPager.OnPageChangeListener, Response.ErrorListener, Response.Listener<EventsResponse> {

    /**
     * Used to choose the start page; a null or empty id starts at page 0.
     */
    private String mCurrentEventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Replaces the title that super.onCreate took from the "title" extra.
        setToolbarTitle(R.string.drawer_events);
    }

    @Override
    protected FragmentStatePagerAdapter getPagingAdapter(Bundle args) {

        if (args != null) {
            Serializable events = args.getSerializable("eventItems");
            if (events != null) {
                // The raw cast expects an ArrayList; any other Serializable throws
                // ClassCastException here.
                return new EventViewPagerAdapter(getSupportFragmentManager(), (ArrayList) events);
            }
        }

        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Replaces the base detail_menu; the arrows are managed only if this menu has both
        // menu_back and menu_forward.
        getMenuInflater().inflate(R.menu.events_detail_menu, menu);

        return true;
    }

    @Override
    protected boolean canLoadDetails() {
        // True, so that without "eventItems" onCreate loads the events instead of finishing.
        return true;
    }

    @Override
    protected void loadDetails(Bundle args) {
        mCurrentEventId = (args != null) ? args.getString("id") : null;

        SharedPreferences pref = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // Without a stored marker the request gets "0".
        String lastModified = pref.getString("prefLastModifiedEvents", "0");
        ServiceInterface service = ServiceInterface.getInstance(this);
        service.getEvents(this, this, lastModified);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Falls back to the stored events, as the list does; an unchanged set (304) arrives here.
        onResponse(LocalPersistence.readObject(this, "dates", EventsResponse.class), 0);
    }

    @Override
    public void onResponse(EventsResponse response, int statusCode) {

        List<EventsResponse.EventItem> events = (response != null) ? response.getEvents() : null;
        // A null response or an empty list shows the error text through finishedLoading(null, 0).
        if (events != null && events.size() > 0) {

            int position = 0;
            if (!TextUtils.isEmpty(mCurrentEventId)) {

                // Linear search. For example, if the third event has the wanted id, position
                // becomes 2; with no match it stays 0.
                for (int index = 0; index < events.size(); index++) {
                    if (mCurrentEventId.equals(events.get(index).id)) {
                        position = index;
                        break;
                    }
                }
            }

            // statusCode is not used; live and stored events are handled the same way.
            EventViewPagerAdapter adapter = new EventViewPagerAdapter(getSupportFragmentManager(), (ArrayList) events);
            finishedLoading(adapter, position);
        } else {
            finishedLoading(null, 0);
        }
    }
}
