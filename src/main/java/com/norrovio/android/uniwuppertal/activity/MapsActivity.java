/*
 * Shows a room's position on a Google map with a marker in the app's key colour, and lets the user
 * switch between normal, satellite and hybrid map types with three checked text views. onCreate
 * reads the Room from the intent extras, wires up the buttons and asks the map fragment for its
 * map asynchronously; onResume asks again while no map has arrived yet. The ready callback reaches
 * the activity through a weak reference, stores the map in mMap and calls setUpMap, which moves
 * the camera and adds the marker. mMap being null is the shared signal that the map is not ready
 * yet: it blocks type changes and causes repeated requests.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckedTextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.uniwuppertal.campusapp.R;

import java.lang.ref.WeakReference;

public class MapsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Zoom level for the first camera animation onto the room.
     */
    private static final float INITIAL_ZOOM = 16f;
    private Room mRoom;
    /**
     * Set only by the map-ready callback and cleared in onDestroy.
     */
    private GoogleMap mMap;

    private CheckedTextView ctvMap;
    private CheckedTextView ctvSatellite;
    private CheckedTextView ctvHybrid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // set up action bar
        setSupportActionBar(findViewById(R.id.toolbar));
        setToolbarTitle(R.string.lh_activity_maps_title);
        ActionBarUtil.initActionBar(getSupportActionBar());
        findViewById(R.id.flRoot).setBackgroundResource(((UniApplication) getApplication()).getRandomBlurredBackgroundResource());
        final Bundle arguments = getIntent().getExtras();
        // Without a room extra the activity finishes, but finish() does not leave onCreate. The
        // buttons and the map request below still run with mRoom null, which is why setUpMap
        // checks it.
        if (arguments != null && arguments.containsKey("room"))
        {
            mRoom = (Room) arguments.getSerializable("room");
        } else
        {
            finish();
        }

        // set up map type buttons
        ctvMap = findViewById(R.id.ctvMap);
        ctvMap.setOnClickListener(this);
        ctvSatellite = findViewById(R.id.ctvSatellite);
        ctvSatellite.setOnClickListener(this);
        ctvHybrid = findViewById(R.id.ctvHybrid);
        ctvHybrid.setOnClickListener(this);

        setUpMapIfNeeded();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On first start both onCreate and onResume make a request, so two callbacks can arrive.
        // The callback's check on mMap lets only the first one set the map up.
        setUpMapIfNeeded();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The toolbar's home arrow acts like the back button.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy()
    {
        mMap = null;
        super.onDestroy();
    }

    /**
     * Requests the map from the {@link SupportMapFragment} if {@link #mMap} has not been set yet. Once the map is
     * ready, {@link #setUpMap()} is called.
     */
    private void setUpMapIfNeeded()
    {
        // do a null check to confirm that we have not already instantiated the map
        if (mMap == null)
        {
            // try to obtain the map from the SupportMapFragment
            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The callback is a static class holding only a weak reference, so a pending request
            // does not keep this activity reachable.
            mapFragment.getMapAsync(new UniOnMapReadyCallback(new WeakReference<>(this)));
        }
    }

    private void setUpMap()
    {
        if (mRoom != null)
        {
            final LatLng location = new LatLng(mRoom.getLocation().getLatitude(), mRoom.getLocation().getLongitude());
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, INITIAL_ZOOM));

            // defaultMarker takes a hue in degrees, so the key colour is converted to HSV and only
            // hsv[0] is used. The colour's saturation and brightness are dropped.
            float[] hsv = new float[3];
            Color.colorToHSV(ResourcesCompat.getColor(getResources(), R.color.keycolor, null), hsv);
            final MarkerOptions markerOptions = new MarkerOptions().position(location);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
            // addMarker returns the new marker, and the room name becomes its title shown on tap.
            mMap.addMarker(markerOptions).setTitle(mRoom.getRoomName());
        }
    }

    @Override
    public void onClick(View v)
    {
        // Clicking the type that is already checked does nothing, so exactly one button stays
        // checked. Nor does a click before the map is ready.
        if (mMap != null && !((CheckedTextView) v).isChecked())
        {
            // uncheck all
            ctvMap.setChecked(false);
            ctvSatellite.setChecked(false);
            ctvHybrid.setChecked(false);

            // change map type
            if (v == ctvMap)
            {
                ctvMap.setChecked(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else if (v == ctvSatellite)
            {
                ctvSatellite.setChecked(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else if (v == ctvHybrid)
            {
                ctvHybrid.setChecked(true);
                mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        }
    }

    private static class UniOnMapReadyCallback implements OnMapReadyCallback
    {
        private WeakReference<MapsActivity> mActivityRef;

        UniOnMapReadyCallback(final WeakReference<MapsActivity> activityRef)
        {
            this.mActivityRef = activityRef;
        }

        @Override
        public void onMapReady(GoogleMap googleMap)
        {
            final MapsActivity activity = mActivityRef.get();
            // If the activity has already been collected, or an earlier request has set the map
            // up, the map is left untouched.
            if (activity != null && activity.mMap == null)
            {
                // The my-location layer needs the fine location permission, so it is switched on
                // only when that permission is already granted.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    googleMap.setMyLocationEnabled(true);
                }
                // The built-in my-location button is hidden either way. Only the location dot can
                // appear.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);

                // mMap must be stored before setUpMap, which reads it.
                activity.mMap = googleMap;
                activity.setUpMap();
            }
        }
    }
}
