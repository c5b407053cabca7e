/*
 * Loads and caches rooms, buildings, room occupancies and accessibility data in static fields.
 * Each getInstance call requests through ServiceInterface every data set still missing, sending
 * the last-modified value saved in shared preferences, or "0" if none is saved. One response class
 * per data set stores the result, saves its JSON and last-modified value, and notifies that set's
 * listeners. On a request error it reads the last saved JSON. With nothing saved it uses an empty
 * list, except for occupancies, which report an error instead. Results arrive later, so callers
 * register listeners and use the isLoaded checks.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.Accessibility;
import com.norrovio.android.uniwuppertal.model.AccessibilityResponse;
import com.norrovio.android.uniwuppertal.model.AccessibilityRoom;
import com.norrovio.android.uniwuppertal.model.BuildingResponse;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;
import com.norrovio.android.uniwuppertal.model.RoomsResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RoomsUtil {

    private static RoomsUtil sInstance;

    /**
     * Application context of the first caller; the static response classes use it to read and
     * write preferences.
     */
    private static Context mContext;

    /**
     * Null until the first response or error is handled; an empty list afterwards means nothing
     * could be loaded or read back.
     */
    private static ArrayList<Room> sRooms;
    private static ArrayList<RoomListener> mRoomListener;

    /**
     * Stays null after a failed request with no saved copy, so the next getInstance requests it
     * again.
     */
    private static RoomOccupancyResponse sRoomOccupancyResponse;
    private static ArrayList<RoomOccupancyListener> mOccupancyListener;

    private static ArrayList<BuildingResponse.Building> sBuildings;
    private static ArrayList<BuildingListener> mBuildingListeners;

    private static ArrayList<Accessibility> sAccessibility;
    private static ArrayList<AccessibilityRoomListener> mAccessibilityRoomListener;

    private RoomsUtil() {
    }

    /**
     * The instance and listener lists are created only on the first call, but every call checks
     * the caches and requests the missing sets. A set whose request is still running is requested
     * again.
     */
    public static RoomsUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RoomsUtil();
            mRoomListener = new ArrayList<>();
            mOccupancyListener = new ArrayList<>();
            mBuildingListeners = new ArrayList<>();
            mAccessibilityRoomListener = new ArrayList<>();
            mContext = context.getApplicationContext();
        }
        // The error handlers read their saved JSON from this same preferences file.
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // An empty room list counts as missing, so a failed load with no saved copy is requested
        // again next time.
        if (sRooms == null || sRooms.isEmpty()) {
            RoomResponseListener roomResponse = new RoomResponseListener();
            ServiceInterface.getInstance(mContext).getRooms(roomResponse, roomResponse, pref.getString("prefLastModifiedRooms", "0"));
        }
        if (sBuildings == null || sBuildings.isEmpty()) {
            BuildingResponseListener listener = new BuildingResponseListener();
            ServiceInterface.getInstance(mContext).getBuildings(listener, listener, pref.getString("prefLastModifiedBuildings", "0"));
        }
        // Checked only for null, since the occupancy error path without a saved copy leaves it
        // null.
        if (sRoomOccupancyResponse == null) {
            OccupancyResponseListener occupationResponse = new OccupancyResponseListener();
            ServiceInterface.getInstance(mContext).getRoomOccupancies(occupationResponse, occupationResponse, pref.getString("prefLastModifiedRoomOccupancies", "0"));
        }
        if (sAccessibility == null || sAccessibility.isEmpty()) {
            AccessibilityResponseListener accessibilityResponse = new AccessibilityResponseListener();
            ServiceInterface.getInstance(mContext).getAccessibleRooms(accessibilityResponse, accessibilityResponse, pref.getString("prefLastModifiedAccessibility", "0"));
        }
        return sInstance;
    }

    /**
     * Null is skipped; a listener added twice is kept twice and notified twice.
     */
    public void addRoomListener(RoomListener listener) {
        if (listener != null) {
            mRoomListener.add(listener);
        }
    }

    public void removeRoomListener(RoomListener listener) {
        if (mRoomListener != null) {
            mRoomListener.remove(listener);
        }
    }

    /**
     * True once a response or error was handled, even if the list ended up empty.
     */
    public boolean isRoomListLoaded() {
        return sRooms != null;
    }

    public ArrayList<Room> getRooms() {
        return sRooms;
    }

    /**
     * Finds a room with the given id in the cached room list or, failing that,
     * in the rooms of the cached accessibility data.
     *
     * @param id The id to search for.
     * @return Room object matching the id if available, otherwise null.
     */
    public Room findRoom(String id) {
        Room room = null;
        if (sRooms != null) {
            for (Room r : sRooms) {
                // The first room with an equal id wins.
                if (r.getId().equals(id)) {
                    room = r;
                    break;
                }
            }
        }
        // Fall back to the rooms listed in the accessibility data
        if (room == null && sAccessibility != null) {
            for (Accessibility accessibility: sAccessibility) {
                if (accessibility.getRooms() != null) {
                    for (AccessibilityRoom accessRoom : accessibility.getRooms()) {
                        if (accessRoom.getId().equals(id)) {
                            // An AccessibilityRoom is assigned as a Room here, so both searches
                            // return the same type.
                            room = accessRoom;
                            break;
                        }
                    }
                }
                // The inner break only leaves the room loop; this stops the outer loop after a
                // match.
                if (room != null) {
                    break;
                }
            }
        }
        return room;
    }

    public void addRoomOccupancyListener(RoomOccupancyListener listener) {
        if (listener != null) {
            mOccupancyListener.add(listener);
        }
    }

    public void removeRoomOccupancyListener(RoomOccupancyListener listener) {
        if (mOccupancyListener != null) {
            mOccupancyListener.remove(listener);
        }
    }

    public boolean isOccupancyListLoaded() {
        return sRoomOccupancyResponse != null;
    }

    public RoomOccupancyResponse getRoomOccupancyResponse() {
        return sRoomOccupancyResponse;
    }

    public ArrayList<BuildingResponse.Building> getBuildings() {
        return sBuildings;
    }

    public ArrayList<Accessibility> getAccessibility() {
        return sAccessibility;
    }

    public boolean isAccessibilityRoomListLoaded() {
        return sAccessibility != null;
    }

    public void addAccessibilityRoomListener(AccessibilityRoomListener listener) {
        if (listener != null) {
            mAccessibilityRoomListener.add(listener);
        }
    }

    public void removeAccessibilityRoomListener(AccessibilityRoomListener listener) {
        // Removes the first entry equal to the listener; an empty or missing list is left alone.
        if (mAccessibilityRoomListener != null && !mAccessibilityRoomListener.isEmpty()) {
            mAccessibilityRoomListener.remove(listener);
        }
    }

    public boolean isBuildingListLoaded() {
        return sBuildings != null;
    }

    public void addBuildingListener(BuildingListener listener) {
        if (listener != null) {
            mBuildingListeners.add(listener);
        }
    }

    public void removeBuildingListener(BuildingListener listener) {
        if (mBuildingListeners != null) {
            mBuildingListeners.remove(listener);
        }
    }

    /**
     * Called with the shared cached list after each room response or error.
     */
    public interface RoomListener {
        void onRoomListLoaded(ArrayList<Room> rooms);
    }

    /**
     * The error callback fires only when the request fails and no occupancy JSON was saved.
     */
    public interface RoomOccupancyListener {
        void onRoomOccupanciesLoaded(RoomOccupancyResponse roomOccupancyResponse);

        void onRoomOccupanciesError(VolleyError error);
    }

    public interface AccessibilityRoomListener {
        void onAccessibilityRoomsLoaded(List<Accessibility> accessibility);
    }

    public interface BuildingListener {
        void onBuildingsLoaded(ArrayList<BuildingResponse.Building> buildings);
    }

    /**
     * Handles both outcomes of the room request; each path sets sRooms and then notifies every
     * room listener.
     */
    private static class RoomResponseListener implements Response.Listener<RoomsResponse>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // Reads back the JSON saved by the last successful response; an empty string means
            // none was saved.
            String roomsString = pref.getString("prefRoomsJson", "");
            if (!TextUtils.isEmpty(roomsString)) {
                RoomsResponse response = new Gson().fromJson(roomsString, RoomsResponse.class);
                sRooms = response.getRooms();
            } else {
                sRooms = new ArrayList<>();
            }
            if (mRoomListener != null) {
                for (RoomListener listener : mRoomListener) {
                    listener.onRoomListLoaded(sRooms);
                }
            }
        }

        @Override
        public void onResponse(RoomsResponse response, int statusCode) {
            // A response without rooms becomes an empty list, which getInstance treats as missing
            // on its next call.
            sRooms = response.getRooms();
            if (sRooms == null) {
                sRooms = new ArrayList<>();
            }
            // The saved last-modified value goes with the next request; the saved JSON is what the
            // error path reads.
            SharedPreferencesUtil.writeString(mContext, "prefLastModifiedRooms", response.getLastModified());
            SharedPreferencesUtil.writeString(mContext, "prefRoomsJson", response.toJson());
            if (mRoomListener != null) {
                for (RoomListener listener : mRoomListener) {
                    listener.onRoomListLoaded(sRooms);
                }
            }
        }
    }

    /**
     * Same flow as the room loader, except that an error with no saved copy leaves the cache null
     * and calls onRoomOccupanciesError.
     */
    private static class OccupancyResponseListener implements Response.Listener<RoomOccupancyResponse>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String occupanciesString = pref.getString("prefRoomOccupancyJson", "");
            if (!TextUtils.isEmpty(occupanciesString)) {
                Gson gson = new Gson();
                sRoomOccupancyResponse = gson.fromJson(occupanciesString, RoomOccupancyResponse.class);
                // Listeners get the restored response through the same success callback as a fresh
                // response.
                for (RoomOccupancyListener listener : mOccupancyListener) {
                    listener.onRoomOccupanciesLoaded(sRoomOccupancyResponse);
                }
            } else {
                for (RoomOccupancyListener listener : mOccupancyListener) {
                    listener.onRoomOccupanciesError(error);
                }
            }
        }

        @Override
        public void onResponse(RoomOccupancyResponse response, int statusCode) {
            sRoomOccupancyResponse = response;
            if (mContext != null) {
                SharedPreferencesUtil.writeString(mContext, "prefRoomOccupancyJson", response.toJson());
                SharedPreferencesUtil.writeString(mContext, "prefLastModifiedRoomOccupancies", response.getLastModified());
            }
            // All occupancy listeners are notified, even when mContext was null and nothing was
            // saved.
            for (RoomOccupancyListener listener : mOccupancyListener) {
                listener.onRoomOccupanciesLoaded(sRoomOccupancyResponse);
            }
        }
    }

    private static class AccessibilityResponseListener implements Response.Listener<AccessibilityResponse>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Parsed with AccessibilityResponse.fromJson rather than Gson directly; an empty saved
            // string gives an empty list.
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String accessibilityString = pref.getString("prefRoomAccessibilityJson", "");
            if (!TextUtils.isEmpty(accessibilityString)) {
                AccessibilityResponse response = AccessibilityResponse.fromJson(accessibilityString);
                sAccessibility = (ArrayList<Accessibility>) response.accessibility;
            } else {
                sAccessibility = new ArrayList<>();
            }
            if (mAccessibilityRoomListener != null) {
                for (AccessibilityRoomListener listener : mAccessibilityRoomListener) {
                    listener.onAccessibilityRoomsLoaded(sAccessibility);
                }
            }
        }

        @Override
        public void onResponse(AccessibilityResponse response, int statusCode) {
            // A null response changes nothing and notifies no listener.
            if (response == null) {
                return;
            }
            sAccessibility = (ArrayList<Accessibility>) response.accessibility;
            SharedPreferencesUtil.writeString(mContext, "prefLastModifiedAccessibility", response.getLastModified());
            SharedPreferencesUtil.writeString(mContext, "prefRoomAccessibilityJson", response.toJson());
            if (mAccessibilityRoomListener != null) {
                for (AccessibilityRoomListener listener : mAccessibilityRoomListener) {
                    listener.onAccessibilityRoomsLoaded(sAccessibility);
                }
            }
        }

    }

    /**
     * Same flow as the room loader; the response list is stored as returned, without an empty-list
     * substitute.
     */
    private static class BuildingResponseListener implements Response.Listener<BuildingResponse>, Response.ErrorListener {

        @Override
        public void onResponse(BuildingResponse response, int statusCode) {
            sBuildings = response.getBuildings();
            SharedPreferencesUtil.writeString(mContext, "prefLastModifiedBuildings", response.getLastModified());
            SharedPreferencesUtil.writeString(mContext, "prefBuildingsJson", response.toJson());
            if (mBuildingListeners != null) {
                for (BuildingListener listener : mBuildingListeners) {
                    listener.onBuildingsLoaded(sBuildings);
                }
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            String buildingsString = pref.getString("prefBuildingsJson", "");
            // The saved JSON parsed with Gson; with nothing saved the buildings become an empty
            // list, so getInstance requests them again.
            if (!TextUtils.isEmpty(buildingsString)) {
                BuildingResponse response = new Gson().fromJson(buildingsString, BuildingResponse.class);
                sBuildings = response.getBuildings();
            } else {
                sBuildings = new ArrayList<>();
            }
            if (mBuildingListeners != null) {
                for (BuildingListener listener : mBuildingListeners) {
                    listener.onBuildingsLoaded(sBuildings);
                }
            }
        }
    }

}
