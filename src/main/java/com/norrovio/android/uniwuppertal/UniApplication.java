/*
 * Sets up shared process state when the app starts. It checks whether the version code changed
 * since the last run and installs a single Picasso instance. After an update it resets the stored
 * last-modified markers, deletes the cached content files and moves the favorites list over. On
 * Wi-Fi it starts a full sync with itself as both Volley listeners, so each result comes back to
 * onResponse, which stores it by its runtime type. It also gives out one launch background per
 * process.
 */
package com.norrovio.android.uniwuppertal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.backend.ImageAuthInterceptor;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.AccessibilityResponse;
import com.norrovio.android.uniwuppertal.model.ActionResponse;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.model.LecturesResponse;
import com.norrovio.android.uniwuppertal.model.LibraryResponse;
import com.norrovio.android.uniwuppertal.model.MenuResponse;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.model.RoomsResponse;
import com.norrovio.android.uniwuppertal.util.LocalPersistance;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import de.uniwuppertal.campusapp.R;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class UniApplication extends MultiDexApplication implements Response.Listener<com.norrovio.android.uniwuppertal.model.Response>, Response.ErrorListener {

    private static final String TAG = UniApplication.class.getCanonicalName();

    /**
     * Set once in onCreate and read through appUpdateInstalled; it stays false until then.
     */
    private boolean hasUpdateBeenInstalled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before updateContentAfterRelease, which reads this flag. checkIfUpdateInstalled
        // also stores the current version code, so a second call in the same run would normally
        // return false.
        hasUpdateBeenInstalled = checkIfUpdateInstalled();
        // Done early in onCreate because Picasso only accepts a singleton before its first get()
        // call.
        setPicasso();
        updateContentAfterRelease();

        // There is no sync when the service, or an active network, is missing.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                // A full sync starts only on Wi-Fi; a connected mobile network skips it.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    logDebug(TAG, "starting full sync");
                    ServiceInterface serviceInterface = ServiceInterface.getInstance(this);
                    // The application passes itself for each argument; results and failures arrive
                    // in onResponse and onErrorResponse below.
                    serviceInterface.fullSync(this, this, this);
                }
            }
        }
    }

    private void setPicasso() {
        // Each image request goes through ImageAuthInterceptor and shares a disk cache in the app
        // cache dir of 10 * 1024 * 1024 = 10,485,760 bytes.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new ImageAuthInterceptor())
                .cache(new Cache(getCacheDir(), 10 * 1024 * 1024))
                .build();
        Picasso picasso = new Picasso.Builder(UniApplication.this)
                .downloader(new OkHttp3Downloader(okHttpClient))
                .build();
        picasso.setLoggingEnabled(false);
        Picasso.setSingletonInstance(picasso);
    }

    private void updateContentAfterRelease() {

        if (appUpdateInstalled()) {

            // Sets each marker back to "0", the default EventDetailActivity reads when no marker
            // is stored, so later requests act as if nothing was fetched before. commit writes
            // synchronously, before onCreate goes on.
            SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            prefs.edit()
                    .putString("prefLastModifiedNews", "0")
                    .putString("prefLastModifiedEvents", "0")
                    .putString("prefLastModifiedActions", "0")
                    .putString("prefLastModifiedBuildings", "0")
                    .putString("prefLastModifiedLecturesCanceled", "0")
                    .putString("prefLastModifiedLecturesCurrent", "0")
                    .putString("prefLastModifiedLibraries", "0")
                    .putString("prefLastModifiedMenus", "0")
                    .putString("prefLastModifiedRooms", "0")
                    .putString("prefLastModifiedRoomOccupancies", "0")
                    .putString("prefLastModifiedAccessibility", "0")
                    .commit();

            // delete old cached files
            String filenames[] = {
                    "news",
                    "dates",
                    "actions",
                    "libraries",
                    "menues",
                    "rooms",
                    "rooms/accessibility",
                    "lectures/current",
                    "lectures/canceled",
                    "imprint",
                    "info"
            };

            for (String filename : filenames) {

                // Files sit flat in getFilesDir(), so a path such as "lectures/current" is looked
                // up as "lectures.current".
                String internalName = filename.replace("/", ".");

                File file = new File(getFilesDir(), internalName);
                if (file.exists()) {
                    // The result of delete is not checked, so a file that cannot be removed just
                    // stays.
                    file.delete();
                }
            }

            // migrate a favorite list of strings from the old storage format, then delete the old file
            LocalPersistance.readObjectFromInternalStorage(UniApplication.this, "personFavoriteList", (object, type) -> {
                // The list is written again only when it is non-empty and its first element is a
                // String; the other elements are not checked.
                if (object != null && object instanceof ArrayList) {

                    ArrayList list = (ArrayList) object;
                    if (!list.isEmpty() && list.get(0) instanceof String) {
                        LocalPersistence.writeList(UniApplication.this,
                                "personFavoriteList",
                                list,
                                LocalPersistence.TYPE_TOKEN_LIST_STRING);
                    }
                }

                // Runs whether or not the list was written above.
                File file = new File(getFilesDir(), "personFavoriteList");
                if (file.exists()) {
                    file.delete();
                }
            }, null);
        }
    }

    /**
     * Callback for full-sync error
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {

        // Only logs. There is no retry, and the stored markers stay as they were.
        if (volleyError == null) {
            Log.w(TAG, "could not get any response for full sync");
        } else {
            // Volley leaves networkResponse null when no HTTP response came back, for example on a
            // timeout or with no connection.
            NetworkResponse networkResponse = volleyError.networkResponse;
            if (networkResponse == null) {
                Log.w(TAG, "could not get a network response for full sync while requesting " + volleyError.getUrl());
            } else {
                Log.w(TAG, "service " + volleyError.getUrl() + " responded with following statusCode " + networkResponse.statusCode);
            }
        }
    }


    /**
     * Callback for full-sync response
     */
    @Override
    public void onResponse(com.norrovio.android.uniwuppertal.model.Response response, int statusCode) {

        // Collects the marker updates for a single response and stores them once, at the end.
        SharedPreferences.Editor editor = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit();

        // A response of any type not listed here only applies an empty editor.
        if (response instanceof NewsResponse) {

            editor.putString("prefLastModifiedNews", response.getLastModified());
            // The file name matches one of the names deleted after an update, so each update
            // clears what this writes.
            LocalPersistence.writeObject(this, "news", response, "prefLastModifiedNews", response.getLastModified());

        } else if (response instanceof EventsResponse) {

            editor.putString("prefLastModifiedEvents", response.getLastModified());
            LocalPersistence.writeObject(this, "dates", response, "prefLastModifiedEvents", response.getLastModified());

        } else if (response instanceof LibraryResponse) {

            editor.putString("prefLastModifiedLibraries", response.getLastModified());
            LocalPersistence.writeObject(this, "libraries", response, "prefLastModifiedLibraries", response.getLastModified());

        } else if (response instanceof MenuResponse) {

            editor.putString("prefLastModifiedMenus", response.getLastModified());
            LocalPersistence.writeObject(this, "menues", response, "prefLastModifiedMenus", response.getLastModified());

        } else if (response instanceof ActionResponse) {

            editor.putString("prefLastModifiedActions", response.getLastModified());
            LocalPersistence.writeObject(this, "actions", response, "prefLastModifiedActions", response.getLastModified());

        } else if (response instanceof RoomsResponse) {

            // Rooms and accessibility go into preferences as JSON instead of a file.
            editor.putString("prefLastModifiedRooms", response.getLastModified());
            editor.putString("prefRoomsJson", ((RoomsResponse) response).toJson());
        } else if (response instanceof AccessibilityResponse) {

            editor.putString("prefLastModifiedAccessibility", response.getLastModified());
            editor.putString("prefRoomAccessibilityJson", ((AccessibilityResponse) response).toJson());
        } else if (response instanceof LecturesResponse) {

            LecturesResponse lecturesResponse = (LecturesResponse) response;
            // A response with current lectures is stored as current, even if it also has canceled
            // ones. A response with only canceled lectures is stored as canceled. With both lists
            // empty, nothing is stored.
            if (!lecturesResponse.getCurrentLectures().isEmpty()) {

                editor.putString("prefLastModifiedLecturesCurrent", response.getLastModified());
                LocalPersistence.writeObject(this, "lectures/current", response, "prefLastModifiedLecturesCurrent", response.getLastModified());

            } else if (!lecturesResponse.getCanceledLectures().isEmpty()) {

                editor.putString("prefLastModifiedLecturesCanceled", response.getLastModified());
                LocalPersistence.writeObject(this, "lectures/canceled", response, "prefLastModifiedLecturesCanceled", response.getLastModified());
            }

        }
        // apply writes asynchronously, unlike the commit used after an update.
        editor.apply();
    }

    /**
     * Both getters use the same cached index, so the sharp and blurred images always match.
     */
    public int getRandomBackgroundResource() {
        return BACKGROUNDS[getRandom()];
    }

    public int getRandomBlurredBackgroundResource() {
        return BACKGROUNDS_BLURRED[getRandom()];
    }

    /**
     * Returns true on the first run, when nothing is stored and the default is 0, or when the
     * version differs. For example, stored 16000 and current 16100 gives true and stores 16100. If
     * the package lookup fails, currentVersion stays 0.
     */
    private boolean checkIfUpdateInstalled() {

        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        int lastUpdateVersion = prefs.getInt("prefLastUpdateVersion", 0);
        int currentVersion = 0;
        try {
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean result = lastUpdateVersion == 0 || currentVersion != lastUpdateVersion;
        if (result) prefs.edit().putInt("prefLastUpdateVersion", currentVersion).apply();

        return result;
    }

    public boolean appUpdateInstalled() {
        return hasUpdateBeenInstalled;
    }

    /**
     * Draws an index once per process and keeps it in the static field, so later calls return the
     * same index.
     */
    private int getRandom() {
        if (sCurrentBackground < 0) {
            // nextInt(3) yields 0, 1 or 2, matching the three entries of each background array.
            sCurrentBackground = new SecureRandom().nextInt(3);
        }
        return sCurrentBackground;
    }

    private static final int[] BACKGROUNDS = new int[]{R.drawable.img_launch_0, R.drawable.img_launch_1, R.drawable.img_launch_2};
    private static final int[] BACKGROUNDS_BLURRED = new int[]{R.drawable.img_launch_0_blurred, R.drawable.img_launch_1_blurred, R.drawable.img_launch_2_blurred};
    /**
     * -1 means no index has been drawn yet.
     */
    private static int sCurrentBackground = -1;

    /**
     * The body is empty, so debug messages are dropped.
     */
    public static void logDebug(String tag, String message) {
    }
}
