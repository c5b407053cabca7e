/*
 * Shows a pannable campus map image with a minimap of the visible section, an optional room marker
 * and the device's own position. onCreate picks the campus plan and the first viewport centre from
 * either a Room extra or a campus id extra, and closes when neither is given.
 * mapCoordinateToViewLocation turns latitude and longitude into image pixels, both for the room
 * and for location fixes received while resumed. mViewPortCenter is shared state: onMove and
 * isChangingConfigurations write the current viewport into it, and onConfigurationChanged restores
 * it.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.model.CampusPlan;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;
import com.norrovio.android.uniwuppertal.util.CampusPlanUtil;
import com.norrovio.android.uniwuppertal.view.ImageSurfaceView;
import com.norrovio.android.uniwuppertal.view.MiniMapView;

import de.uniwuppertal.campusapp.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * <b>Map Activity for the HallFinder Module</b><br/>
 * This class contains the Map Activity for HallFinder Module.
 * It can show a specific room or just a campusPlan.
 * If a room is provided, the campus plan is centered on the room and the room is marked.
 * Otherwise the campus plan is centered on the middle of its image.
 *
 */
public class HallFinderMapActivity extends BaseActivity implements LocationListener, ImageSurfaceView.MoveListener {
    private static final String TAG = HallFinderMapActivity.class.getName();

    /**
     * The maximum age, 120000 ms, for using a cached GPS fix in onResume. The next constant, 30000
     * ms, is the minimum time between location updates.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;
    private static final int THIRTY_SECONDS = 1000 * 30;

    private LocationManager mLocationManager;
    private ImageSurfaceView mImageSurfaceView;
    /**
     * The image view writes into this object, so other points, such as the room marker, must not
     * share it.
     */
    private Point mViewPortCenter;
    private MiniMapView mMiniMapView;
    private CampusPlan mCampusPlan;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.activity_hall_finder_map);
        setSupportActionBar(findViewById(R.id.toolbar));
        setToolbarTitle(R.string.lh_siteplan);
        ActionBarUtil.initActionBar(getSupportActionBar());

        Bundle extras = getIntent().getExtras();
        Room room = null;
        String id = null;
        String title = null;

        if (extras != null) {
            room = (Room) extras.getSerializable("room");
            id = extras.getString("id");
            title = extras.getString("title");
        }

        // A room takes priority over an id. Its campus plan is loaded, the viewport centres on the
        // room's mapped position, and the first getKeycolorLength characters of its name get the
        // key colour.
        if (room != null) {
            mCampusPlan = CampusPlanUtil.loadCampus(this, room.getCampusId());
            mViewPortCenter = mapCoordinateToViewLocation(mCampusPlan, room.getLocation());

            SpannableString roomNameSpanStr = new SpannableString(room.getRoomName());
            roomNameSpanStr.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.keycolor, null)),
                    0, room.getKeycolorLength(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView) findViewById(R.id.tvRoomName)).setText(roomNameSpanStr);
        } else if (!TextUtils.isEmpty(id)) {
            mCampusPlan = CampusPlanUtil.loadCampus(this, id);
            InputStream is = null;
            try {
                is = getAssets().open(mCampusPlan.getImage());
            } catch (IOException e) {
                finish();
                return;
            }
            if (is != null) {
                // inJustDecodeBounds reads only the image size and decodes no pixels. The centre
                // is half of that size, so a 4000×3000 image starts at (2000, 1500).
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                int centerX = options.outWidth / 2;
                int centerY = options.outHeight / 2;
                mViewPortCenter = new Point(centerX, centerY);
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored
                }
            }

            if (!TextUtils.isEmpty(title)) {
                ((TextView) findViewById(R.id.tvRoomName)).setText(title);
            } else {
                findViewById(R.id.tvRoomName).setVisibility(View.GONE);
            }
        } else {
            finish();
            return;
        }

        mImageSurfaceView = findViewById(R.id.campus_view);
        mImageSurfaceView.setMoveListener(this);
        if (room != null) {
            // The marker gets its own copy because every move overwrites mViewPortCenter with the
            // current viewport.
            mImageSurfaceView.setRoomLocation(new Point(mViewPortCenter.x, mViewPortCenter.y));
        }
        try {
            mImageSurfaceView.setInputStream(getAssets(), mCampusPlan.getImage());
        } catch (IOException e) {
            Log.e(TAG, "Error while loading image -> " + mCampusPlan.getImage(), e);
        }
        mImageSurfaceView.setViewport(mViewPortCenter);

        mMiniMapView = findViewById(R.id.minimap);
        mMiniMapView.setImageAsset(getAssets(), mCampusPlan.getImage());

        // Posting defers the zoom to the view's message queue, so it runs after onCreate has
        // returned.
        mImageSurfaceView.post(() -> mImageSurfaceView.zoomOut());
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean locationPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (locationPermission) {
            if (mLocationManager == null) {
                mLocationManager =
                        (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }

            if (mLocationManager != null) {
                // Both providers call onLocationChanged, with a 30000 ms minimum interval and a 10
                // m minimum distance. The cached GPS fix is shown only if its time is no earlier
                // than now minus 120000 ms.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, THIRTY_SECONDS, 10, this);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, THIRTY_SECONDS, 10, this);
                Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(location != null && (System.currentTimeMillis() - TWO_MINUTES) <= location.getTime()) {
                    mImageSurfaceView.setMyLocation(mapCoordinateToViewLocation(mCampusPlan, location));
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        boolean locationPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // Updates stop while the screen is paused. onResume requests them again.
        if (mLocationManager != null && locationPermission) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public boolean isChangingConfigurations() {
        // Every call writes the current viewport into mViewPortCenter as a side effect.
        // onConfigurationChanged then restores it. A screen that finished in onCreate has no view.
        if (mImageSurfaceView != null) {
            mImageSurfaceView.getViewport(mViewPortCenter);
        }
        return super.isChangingConfigurations();
    }

    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
        // Restores the viewport that onMove or isChangingConfigurations last saved into
        // mViewPortCenter.
        mImageSurfaceView.setViewport(mViewPortCenter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        if (pItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
        } else {
            return super.onOptionsItemSelected(pItem);
        }
        return true;
    }

    /**
     * Maps a geographic position to image pixels relative to the plan's coordinate origin, and
     * returns (0, 0) when the plan or location is null. d is the distance to the origin, and
     * catheterNS is the leg measured along the point's own latitude. asin of their ratio is the
     * angle from the north-south axis. For example, with 2 pixels per metre and pixel origin (100,
     * 200), 50 m due north gives angle π and the point (300, 300). 50 m due east gives 3π/2 and
     * the point (600, 600).
     */
    private Point mapCoordinateToViewLocation(CampusPlan pCampusPlan, Location pLocation) {
        Point viewLocationPoint = new Point();
        if (pCampusPlan != null && pLocation != null) {
            com.norrovio.android.uniwuppertal.model.Location tempLocation =
                    new com.norrovio.android.uniwuppertal.model.Location(pCampusPlan.getCoordinateOrigin()[0], pCampusPlan.getCoordinateOrigin()[1]);
            float hypotenuseDistance = tempLocation.distanceTo(pLocation); //in Meter
            com.norrovio.android.uniwuppertal.model.Location northSouthLocation =
                    new com.norrovio.android.uniwuppertal.model.Location(pLocation.getLatitude(), pCampusPlan.getCoordinateOrigin()[1]);
            double catheterNS = northSouthLocation.distanceTo(pLocation); //in Meter
            boolean isNorth = pLocation.getLatitude() >= pCampusPlan.getCoordinateOrigin()[0];
            boolean isEast = pLocation.getLongitude() >= pCampusPlan.getCoordinateOrigin()[1];

            double angle = 0;
            // A zero distance keeps the angle at 0 and avoids dividing by zero; the offset is then
            // 0 as well. Equal latitude counts as north and equal longitude as east, so a point
            // due north takes the first branch.
            if (hypotenuseDistance != 0) {
                angle = Math.asin(catheterNS / hypotenuseDistance);
                if (isNorth && isEast) {
                    angle = Math.PI + angle;
                } else if (isNorth) {
                    angle = Math.PI - angle;
                } else if (isEast) {
                    angle = -angle;
                }
            }
            // Converts the map rotation from degrees to radians (degrees / 180 × π) and adds it to
            // the geographic direction.
            double planeAngle = pCampusPlan.getMapAngleDegrees() / 180.0F;
            angle = angle + planeAngle * Math.PI;

            double offset = pCampusPlan.getPixelsPerMeter() * hypotenuseDistance;
            // The cast truncates the pixel value before the factor 3 is applied, so each
            // coordinate is a multiple of 3.
            viewLocationPoint.x = (int) (pCampusPlan.getPixelOrigin()[0] - offset * Math.sin(angle)) * 3;
            offset = pCampusPlan.getPixelsPerMeter() * hypotenuseDistance;
            viewLocationPoint.y = (int) (pCampusPlan.getPixelOrigin()[1] + offset * Math.cos(angle)) * 3;
        }
        return viewLocationPoint;
    }

    @Override
    public void onLocationChanged(Location pLocation) {
        // A fix from either provider, network or GPS, moves the own-position marker.
        mImageSurfaceView.setMyLocation(mapCoordinateToViewLocation(mCampusPlan, pLocation));
    }

    @Override
    public void onStatusChanged(String pProvider, int pStatus, Bundle pExtras) {
    }

    @Override
    public void onProviderEnabled(String pProvider) {
    }

    @Override
    public void onProviderDisabled(String pProvider) {
        // Switching off either provider removes the marker, even if the other provider is still
        // delivering fixes.
        mImageSurfaceView.setMyLocation(null);
    }

    /**
     * The image view calls this when the visible section moves. The minimap receives that section,
     * and the new centre is saved for configuration changes.
     */
    @Override
    public void onMove(Point pPoint, int pWidth, int pHeight) {
        if (mMiniMapView != null) {
            mMiniMapView.setSection(pPoint, pWidth, pHeight);
        }
        mImageSurfaceView.getViewport(mViewPortCenter);
    }

}
