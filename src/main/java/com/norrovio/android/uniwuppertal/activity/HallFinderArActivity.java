/*
 * Shows one room as an augmented-reality marker, together with a radar and a navigation arrow that
 * points at that marker, using the AR view of AugmentedRealityActivity. onCreate closes the screen
 * unless camera and fine-location permissions are granted and a "room" extra is present. onResume
 * checks the permissions again and offers a dialog leading to the location settings when GPS is
 * off.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.norrovio.android.ar.AugmentedRealityActivity;
import com.norrovio.android.ar.objects.DrawableObject;
import com.norrovio.android.uniwuppertal.ar.ARMarker;
import com.norrovio.android.uniwuppertal.ar.ARNavArrow;
import com.norrovio.android.uniwuppertal.ar.ARRadar;
import com.norrovio.android.uniwuppertal.model.Room;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * <b>AR Activity for the HallFinder Module</b><br/>
 * This class contains the AR Activity (see {@link AugmentedRealityActivity}) for displaying rooms.
 */
public class HallFinderArActivity extends AugmentedRealityActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The permissions are only checked here, never requested, so without both grants the
        // screen closes immediately.
        if (!checkPermissions()) {
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle extras = getIntent().getExtras();
        // The radar is set up whenever the room key exists, even if its value is null. The marker
        // and the arrow that follows it are created only for a non-null room.
        if (extras != null && extras.containsKey("room")) {
            Room room = (Room) extras.getSerializable("room");

            ARRadar drawableObject = new ARRadar(this.getApplicationContext());
            setRadarDrawableObject(drawableObject);
            setRadarVisibility(true);

            if (room != null) {
                ARMarker marker = new ARMarker(this.getApplicationContext(), room);
                marker.setLocation(room.getLocation());
                ArrayList<DrawableObject> drawableObjects = new ArrayList<>();
                drawableObjects.add(marker);

                setAvailableObjects(drawableObjects);

                ARNavArrow arrow = new ARNavArrow(this.getApplicationContext(), marker);
                setNavigationDrawableObject(arrow);

            }

            // These fixed limits go to the base activity in every case, whether or not there is a
            // room.
            setMinAccurancy(100);
            setDrawDistance(300);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Permissions can be revoked while the screen is in the background, so they are checked on
        // every resume. Coming back from the location settings also passes through here, so the
        // GPS dialog returns until GPS is enabled.
        if (!checkPermissions()) {
            finish();
        } else {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGpsEnableDialog();
            }
        }
    }

    /**
     * This function is able to check if all required permissions are granted to the activity.
     *
     * @return true if all required permissions were granted
     */
    private boolean checkPermissions() {
        boolean cameraPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean locationPermission = ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        return cameraPermission && locationPermission;
    }

    /**
     * Shows a dialog to activate GPS.
     */
    private void showGpsEnableDialog() {
        // Back and outside taps can't dismiss the dialog. OK opens the system location settings.
        // Cancel only closes the dialog, and the AR view keeps running without GPS.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.ar_gps_deactivated)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
        builder.setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel());
        builder.show();
    }
}
