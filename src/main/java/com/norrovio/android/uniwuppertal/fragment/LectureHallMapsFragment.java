/*
 * Shows lecture halls as tinted markers on a Google map and frames the camera around them.
 * onCreate loads every room and the marker hue, and onViewCreated requests the map asynchronously.
 * The visibility hint, the map callback and the filter callback all lead into addMarkers, which
 * redraws only when mNeedsRefresh is set and the map exists. addMarkers stores the area to show in
 * mBounds, and zoomMap moves the camera there on each layout change and once the map has loaded.
 * mMarkerRoom links each drawn marker back to its room, so an info-window tap can open that room's
 * details.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LectureHallMapsFragment extends SupportMapFragment implements GoogleMap.OnInfoWindowClickListener, LectureHallsFragment.FilterChangedListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Null until getMapAsync delivers the map, and addMarkers does nothing while it is null.
     */
    private GoogleMap mMap;
    /**
     * Rebuilt on every redraw, so it holds only the markers now on the map.
     */
    private HashMap<Marker, Room> mMarkerRoom;

    /**
     * Last list passed to onFilterChanged, and null until a filter has reported.
     */
    private ArrayList<Room> mFilteredRooms;
    private ArrayList<Room> mRooms;
    /**
     * Set whenever the drawn markers are stale and cleared after a redraw, so repeated visibility
     * changes do not redraw again.
     */
    private boolean mNeedsRefresh;
    /**
     * Copy of the last setUserVisibleHint value; while it is false, filter changes are only
     * stored.
     */
    private boolean mIsVisible;
    private float mKeyColor;
    /**
     * Area the camera should frame, null until addMarkers first builds it.
     */
    private LatLngBounds mBounds;
    private boolean mMapLoaded = false;

    private static final int MAP_PADDING = 50;

    public static LectureHallMapsFragment newInstance() {
        return new LectureHallMapsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMarkerRoom = new HashMap<>();
        mNeedsRefresh = true;
        mRooms = RoomsUtil.getInstance(getContext()).getRooms();
        // Only the hue is kept, because BitmapDescriptorFactory.defaultMarker tints markers by a
        // hue in degrees from 0 to 360.
        final float[] hsv = new float[3];
        final int keyColor = ContextCompat.getColor(getContext(), R.color.keycolor);
        Color.colorToHSV(keyColor, hsv);
        mKeyColor = hsv[0];
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Hack to hide keyboard on swipes in google maps
        View dummy = new View(getActivity());
        // Returning false leaves the touch unconsumed, so the map below still gets the gesture
        // after the keyboard is hidden.
        dummy.setOnTouchListener((v, event) -> {
            ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(view.getWindowToken(), 0);
            return false;
        });
        ((ViewGroup) view).addView(dummy);

        //Update zoom when view layout changes
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> zoomMap());
        getMapAsync(googleMap -> {
            mMap = googleMap;
            mMapLoaded = true;
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMapToolbarEnabled(false);
            mMap.setOnInfoWindowClickListener(LectureHallMapsFragment.this);
            mMap.setOnMapLoadedCallback(LectureHallMapsFragment.this);
            // A refresh asked for while the map was missing runs now, as setUserVisibleHint would.
            if (mIsVisible) {
                addMarkers(mFilteredRooms != null && mFilteredRooms.size() < mRooms.size());
            }
        });
    }

    private void addMarkers(boolean filtered) {
        if (mMap != null && mNeedsRefresh) {
            // Map and lookup are cleared together so that no remaining entry points at a removed
            // marker.
            mMap.clear();
            mMarkerRoom.clear();
            LatLngBounds.Builder bounds = new LatLngBounds.Builder();
            // For example, a filter that keeps 4 of 10 rooms draws those 4; an empty or absent
            // list, or filtered being false, draws no markers and uses the fixed bounds below.
            if (filtered && mFilteredRooms != null && mFilteredRooms.size() > 0) {
                for (Room room : mFilteredRooms) {
                    if (room.getLocation() != null) {
                        LatLng latLng = new LatLng(room.getLocation().getLatitude(), room.getLocation().getLongitude());
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(latLng);
                        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(mKeyColor));
                        Marker marker = mMap.addMarker(markerOptions);
                        marker.setTitle(room.getRoomName());
                        mMarkerRoom.put(marker, room);
                        bounds.include(latLng);
                    }
                }
                // Rooms without a location add no marker; if none had one, the previous mBounds
                // stays and the camera does not move.
                if (!mMarkerRoom.isEmpty()) {
                    mBounds = bounds.build();
                    // Before the map has loaded, the camera is not moved here; onMapLoaded zooms
                    // to the stored bounds later.
                    if (mMapLoaded) {
                        zoomMap();
                    }
                }
            } else {
                //Use fixed locations as default bounds
                bounds.include(new LatLng(51.247251, 7.147352));
                bounds.include(new LatLng(51.244061, 7.147953));
                bounds.include(new LatLng(51.241992, 7.152287));
                bounds.include(new LatLng(51.245142, 7.152716));
                bounds.include(new LatLng(51.238748, 7.162951));
                bounds.include(new LatLng(51.260054, 7.165737));
                mBounds = bounds.build();
                if (mMapLoaded) {
                    zoomMap();
                }
            }
            // Cleared even when no marker could be drawn, so the next redraw waits for another
            // filter change.
            mNeedsRefresh = false;
        }
    }

    private void zoomMap() {
        // mBounds is only set inside addMarkers, which requires mMap, so mMap is non-null past
        // this check.
        if (mBounds != null) {
            try {
                // The padding is 50 dp turned into pixels, for example 100 px at density 2.0;
                // newLatLngBounds can throw while the map view has no size yet, in which case the
                // error is logged and the layout listener retries later.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mBounds,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MAP_PADDING, getResources().getDisplayMetrics()));
                mMap.animateCamera(cu);
            } catch (Exception e) {
                Log.e(LectureHallMapsFragment.class.getName(), "Error while zooming map to bounds.", e);
            }
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        //Launch activity SingleDetailActivity
        Intent intent = new Intent(getActivity(), SingleDetailActivity.class);
        // A marker missing from the lookup yields a null room extra.
        intent.putExtra("room", mMarkerRoom.get(marker));
        intent.putExtra("singleActivityType", ExtraConstants.TYPE_LECTURE_HALL);
        startActivity(intent);
    }

    @Override
    public void onFilterChanged(ArrayList<Room> filteredRoom, String filterText) {
        //Filter has changed
        mFilteredRooms = filteredRoom;
        mNeedsRefresh = true;
        // While the map is hidden, the list is only stored, and the next setUserVisibleHint(true)
        // draws it.
        if (mIsVisible)
            addMarkers(true);
    }

    @Override
    public void onMapLoaded() {
        // Zooms that addMarkers held back before loading are carried out here from the stored
        // bounds.
        mMapLoaded = true;
        if (mBounds != null) {
            zoomMap();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // Counts as filtered only when the filter removed at least one room; with 10 rooms and
            // 10 passing, this is false and the fixed bounds are shown.
            addMarkers(mFilteredRooms != null && mFilteredRooms.size() < mRooms.size());
        }
    }
}
