/*
 * Shows the details of one room. The room comes from a Room argument, from a room id looked up in
 * RoomsUtil, from room JSON stored in shared preferences, or from the server, tried in that order.
 * onCreateView and onViewCreated work through these sources. onFinished and the two response
 * listeners handle the stored and fetched data, caching fetched JSON and its last-modified value
 * in preferences. Every successful lookup ends in initWithRoom, which sets mRoom and fills the
 * views, while a fetched list without the room or a failed request shows a toast and finishes the
 * host activity. Clicks open the site plan, map, AR navigation or a problem mail, with runtime
 * permission checks before map and AR.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.activity.HallFinderArActivity;
import com.norrovio.android.uniwuppertal.activity.HallFinderMapActivity;
import com.norrovio.android.uniwuppertal.activity.MapsActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.interfaces.ScalingImageListener;
import com.norrovio.android.uniwuppertal.model.Accessibility;
import com.norrovio.android.uniwuppertal.model.AccessibilityResponse;
import com.norrovio.android.uniwuppertal.model.AccessibilityRoom;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;
import com.norrovio.android.uniwuppertal.model.RoomsResponse;
import com.norrovio.android.uniwuppertal.util.CameraUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.norrovio.android.uniwuppertal.util.ShareUtil;
import com.norrovio.android.uniwuppertal.util.SharedPreferencesUtil;
import com.norrovio.android.uniwuppertal.view.OccupancyTimeline;
import com.google.gson.Gson;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse dient als FragmentView für einen einzelnen Raum und zeigt alle relevanten Informationen
 * dieses Raumes an. Der Raum wird entweder direkt mit einem {@link Room}-Objekt oder der ID
 * des Raumes instantiiert.
 */
public class LectureHallDetailFragment extends BaseFragment implements View.OnClickListener, Response.ErrorListener {

    /**
     * These request codes let onRequestPermissionsResult tell whether the granted permissions
     * should open the AR screen or the map.
     */
    private static final int REQUEST_AR_PERMISSIONS = 110;
    private static final int REQUEST_MAP_PERMISSIONS = 111;
    private NetworkImageView mIvHeaderImage;
    /**
     * Null until initWithRoom resolves a room; hasShareMenuItem depends on it, and the click
     * handlers pass it on as the "room" extra.
     */
    private Room mRoom;
    /**
     * Id used to search the stored and fetched room lists, to pick this room's occupancies and in
     * the problem mail subject; set from the "roomId" argument or from the resolved room.
     */
    private String mRoomId;

    /**
     * Holds one inflated row per occupancy and is expanded or collapsed by clicks on the occupancy
     * container.
     */
    private LinearLayout mLlOccupancyTimeContainer;
    private ImageView mIvMore;
    /**
     * Returned by getTitle: the raw id at first, then replaced by initWithRoom with the subtitle
     * for accessibility rooms or the room id otherwise.
     */
    private String mTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();

        Bundle args = getArguments();

        View v = inflater.inflate(R.layout.fragment_lecture_hall_detail, container, false);
        mLlOccupancyTimeContainer = v.findViewById(R.id.llOccupancyTimeContainer);
        mIvMore = v.findViewById(R.id.ivMore);

        // A whole Room argument wins over a room id; with neither, or with no arguments at all,
        // the screen closes at once.
        if (args != null) { // check if has argument
            if (args.containsKey("room")) { // check room exists in args
                Room room = (Room) args.getSerializable("room");

                initWithRoom(v, room, activity);

            } else if (args.containsKey("roomId")) { // check if room id exists in args
                // Until a room is resolved the title shows the raw id, which is the empty string
                // when "roomId" holds no value.
                mTitle = mRoomId = args.getString("roomId", "");

                // A miss here leaves mRoom null, so onViewCreated carries the lookup on to stored
                // data and then to the server.
                Room foundRoom = RoomsUtil.getInstance(getContext()).findRoom(mRoomId);

                if (foundRoom != null) {
                    initWithRoom(v, foundRoom, activity);
                }


            } else {
                finishRoomNotFound(activity);
            }

        } else {
            finishRoomNotFound(activity);
        }
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A room id RoomsUtil does not know yet is looked up in the stored rooms, else fetched
        if (mRoom == null && mRoomId != null) {
            SharedPreferences prefs = view.getContext().getSharedPreferences(view.getContext().getPackageName(), Context.MODE_PRIVATE);
            // The id's kind decides which stored list is parsed; onFinished searches it, and
            // fetches from the server when the parsed result is null or lacks the room.
            onFinished(AccessibilityRoom.isAccessibilityRoom(mRoomId)
                    ? AccessibilityResponse.fromJson(prefs.getString("prefRoomAccessibilityJson", ""))
                    : new Gson().fromJson(prefs.getString("prefRoomsJson", ""), RoomsResponse.class));
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The request holds only the permissions that were missing when it was made, so for AR
        // this is one or two entries and for the map exactly one.
        int grantedCount = 0;

        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                grantedCount++;
            }
        }

        // Proceeds only when every permission in this request was granted; a single denial, or
        // an empty result when the dialog was cancelled, means the map or AR screen does not open.
        if (grantResults.length > 0 && grantedCount == grantResults.length) {
            if (requestCode == REQUEST_AR_PERMISSIONS) {
                showArActivity();
            }
            if (requestCode == REQUEST_MAP_PERMISSIONS) {
                showMap();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The fragment can outlive its view, so the header image reference is dropped here;
        // initWithRoom looks it up again when it binds a room.
        mIvHeaderImage = null;
    }

    /**
     * Binds a resolved room to the view: it stores the room in mRoom, mRoomId and mTitle, loads
     * the header image and shows each text field only when its value is set. It enables the site
     * plan, map and navigation only when the data they need exists, fills the occupancies and
     * finally swaps the progress bar for the content. It returns with no change if the view, room
     * or activity is null, for example when getView() has no view left.
     */
    private void initWithRoom(View view, Room room, Activity activity) {
        if (view == null || room == null || activity == null) {
            return;
        }
        mRoom = room;
        mRoomId = room.getId();

        if (room instanceof AccessibilityRoom) {
            mTitle = ((AccessibilityRoom) room).getSubtitle();
        } else {
            mTitle = mRoomId;
        }

        //reload options menu. We don't want to cause confusion
        //by showing a share button while the activity is still loading.
        activity.invalidateOptionsMenu();

        mIvHeaderImage = view.findViewById(R.id.ivHeaderImage);
        mIvHeaderImage.setLoadingListener(new ScalingImageListener(null, activity));
        // set header picture
        ServiceInterface.getInstance(activity).setAuthImage(mIvHeaderImage, room.getImage(), false);

        // set text views
        // set lecture hall details

        if (!TextUtils.isEmpty(room.getRoomName())) {
            ((TextView) view.findViewById(R.id.tvLectureHallName)).setText(room.getRoomName());
        } else {
            view.findViewById(R.id.tvLectureHallName).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(room.getCampusName())) {
            ((TextView) view.findViewById(R.id.tvLectureHallCampus)).setText(room.getCampusName());
        } else {
            view.findViewById(R.id.tvLectureHallCampus).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(room.getBuilding())) {
            ((TextView) view.findViewById(R.id.tvLectureHallBuilding)).setText(room.getBuilding());
        } else {
            view.findViewById(R.id.tvLectureHallBuilding).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(room.getLevel())) {
            ((TextView) view.findViewById(R.id.tvLectureHallLevel)).setText(room.getLevel());
        } else {
            view.findViewById(R.id.tvLectureHallLevel).setVisibility(View.GONE);
        }

        // The seat count is shown only when positive and the type only when non-empty; without a
        // setup both lines are hidden.
        Room.Setup setup = room.getRoomSetup();
        if (setup != null) {

            if (setup.getSeatCount() > 0) {
                ((TextView) view.findViewById(R.id.tvLectureHallSeats)).setText(getString(R.string.lh_seats, setup.getSeatCount()));
            } else {
                view.findViewById(R.id.tvLectureHallSeats).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(setup.getType())) {
                ((TextView) view.findViewById(R.id.tvLectureHallType)).setText(getString(R.string.lh_type, setup.getType()));
            } else {
                view.findViewById(R.id.tvLectureHallType).setVisibility(View.GONE);
            }

        } else {
            view.findViewById(R.id.tvLectureHallSeats).setVisibility(View.GONE);
            view.findViewById(R.id.tvLectureHallType).setVisibility(View.GONE);
        }

        View accessibilityDescriptionTv = view.findViewById(R.id.tvAccessibilityDescription);
        if (room instanceof AccessibilityRoom) {
            String description = ((AccessibilityRoom) room).getDescription();

            if (TextUtils.isEmpty(description)) {
                accessibilityDescriptionTv.setVisibility(View.GONE);
            } else {
                //replace comma+space with a newline so accessibility
                //descriptions are displayed below each other instead
                //of inline.
                description = description.replace(", ", "\n");
                ((TextView) accessibilityDescriptionTv).setText(description);
                accessibilityDescriptionTv.setVisibility(View.VISIBLE);
            }
        } else {
            accessibilityDescriptionTv.setVisibility(View.GONE);
        }

        // The site plan needs a campus id, so without one its tile is hidden and gets no click
        // listener.
        if (TextUtils.isEmpty(mRoom.getCampusId())) {
            view.findViewById(R.id.flSiteplan).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.flSiteplan).setOnClickListener(this);
        }
        view.findViewById(R.id.flProblem).setOnClickListener(this);

        View flMap = view.findViewById(R.id.flMap);
        View flNavi = view.findViewById(R.id.flNavi);

        // Map and AR navigation both need the room's location, so they appear or disappear
        // together.
        if (mRoom.getLocation() != null) {
            flMap.setOnClickListener(this);
            flMap.setVisibility(View.VISIBLE);

            flNavi.setOnClickListener(this);
            flNavi.setVisibility(View.VISIBLE);

        } else {
            // hide map
            flMap.setVisibility(View.GONE);
            flNavi.setVisibility(View.GONE);
        }

        setRoomOccupancies(view);


        // The content becomes visible only here, so until a room is resolved the loading indicator
        // stays on screen.
        view.findViewById(R.id.llContainer).setVisibility(View.VISIBLE);
        view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
    }

    /**
     * Takes the occupancies for mRoomId from RoomsUtil and hides the whole occupancy section when
     * there are none. Otherwise it hands them to the timeline view and adds one row per occupancy
     * to the collapsible list. The section becomes clickable only when it has entries.
     */
    private void setRoomOccupancies(View v) {
        RoomOccupancyResponse roomOccupancies = RoomsUtil.getInstance(getActivity()).getRoomOccupancyResponse();
        if (v == null)
            return;

        View occupancyContainer = v.findViewById(R.id.rlOccupancyContainer);
        if (roomOccupancies == null) {
            occupancyContainer.setVisibility(View.GONE);
            return;
        }
        ArrayList<RoomOccupancyResponse.Occupancy> occupancies = roomOccupancies.getOccupanciesByRoomId(mRoomId);

        if (occupancies == null || occupancies.isEmpty()) {
            occupancyContainer.setVisibility(View.GONE);
            return;
        }

        Context context = v.getContext();

        OccupancyTimeline occupancyTimeline = v.findViewById(R.id.occupancyTimeline);
        occupancyTimeline.setRoomOccupancies(occupancies);

        // add occupancy times
        for (RoomOccupancyResponse.Occupancy occupancy : occupancies) {
            // Inflated against the list container so that container's layout params apply, then
            // added by hand below.
            ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.snippet_timetable, mLlOccupancyTimeContainer, false);
            TextView time = container.findViewById(androidx.media.R.id.time);
            TextView title = container.findViewById(androidx.media.R.id.title);

            // Rows without a title show only the time.
            if (!TextUtils.isEmpty(occupancy.getTitle())) {
                title.setText(occupancy.getTitle());
            } else {
                title.setVisibility(View.GONE);

            }

            time.setText(getString(R.string.period_of_time, occupancy.getStartTime(), occupancy.getEndTime()));

            mLlOccupancyTimeContainer.addView(container);
        }

        occupancyContainer.setOnClickListener(this);

    }

    /**
     * Toggles on the current visibility: GONE means expand, anything else collapse. The arrow
     * turns to 180 degrees when open and back to 0 when closed, over 150 ms like the height
     * animations.
     */
    private void toggleTimeContainer() {

        if (mLlOccupancyTimeContainer == null) {
            return;
        }

        mIvMore.animate().setDuration(150L);

        if (mLlOccupancyTimeContainer.getVisibility() == View.GONE) {
            expand(mLlOccupancyTimeContainer);
            mIvMore.animate().rotation(180.0f);
        } else {
            collapse(mLlOccupancyTimeContainer);
            mIvMore.animate().rotation(0.0f);

        }
    }

    /**
     * Measures the view's full height, sets its height to 0, makes it visible, then grows it
     * linearly over 150 ms; for a target of 300 px, an interpolatedTime of 0.5 gives 150 px.
     */
    private void expand(final View view) {

        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // On the last frame the height goes back to WRAP_CONTENT instead of the measured
                // number, so the list can still resize with its content afterwards.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(150);
        view.startAnimation(animation);
    }

    /**
     * Shrinks the view from its current measured height toward 0 over 150 ms and hides it at the
     * end; from 300 px, an interpolatedTime of 0.25 gives 300 - 75 = 225 px.
     */
    private void collapse(final View view) {
        final int initialHeight = view.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                // Only the final frame sets GONE and the height keeps its last animated value;
                // expand overwrites it with 0 before showing the view again.
                if (interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }else{
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(150);
        view.startAnimation(animation);
    }

    /**
     * Method to find the room with the same id. Compares the ids of each room.
     *
     * @param rooms The list of rooms to compare.
     * @return The room if found, else null
     */
    private Room findRoom(ArrayList<Room> rooms) {
        Room room = null;

        if (rooms == null || rooms.isEmpty()) {
            return null;
        }

        for (Room r : rooms) {
            // The first room with an equal id wins; any later duplicates are ignored.
            if (r.getId().equals(mRoomId)) {
                room = r;
                break;
            }
        }
        return room;

    }

    /**
     * Searches the rooms of each Accessibility group for the first one whose id equals mRoomId,
     * and the found flag carries the inner break out to the outer loop. Returns null for a null or
     * empty list or when no room matches.
     */
    private Room findAccessibleRoom(List<Accessibility> accessibilities) {
        Room room = null;

        if (accessibilities == null || accessibilities.isEmpty()) {
            return null;
        }

        for (Accessibility a : accessibilities) {
            boolean found = false;
            for (AccessibilityRoom r : a.getRooms()) {
                if (r.getId().equals(mRoomId)) {
                    room = r;
                    found = true;
                    break;
                }
            }

            if (found) {
                break;
            }
        }
        return room;

    }

    /**
     * Shared by the missing-room and failed-request paths; finishing the activity closes this
     * screen together with the fragment.
     */
    private void finishRoomNotFound(Activity activity) {

        // if no room detail can be shown, display
        // message and close detail view
        Toast.makeText(activity, R.string.lh_id_not_found, Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    /**
     * Returns true only when camera and fine location are both already granted. Otherwise it
     * requests just the missing ones and returns false, and onRequestPermissionsResult opens the
     * AR screen once all of them are granted. Returns false without asking when the fragment is
     * detached.
     */
    private boolean checkArPermissions() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        boolean camAllowed = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean locationAllowed = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        ArrayList<String> requestList = new ArrayList<>(2);
        if (!camAllowed) {
            requestList.add(Manifest.permission.CAMERA);
        }
        if (!locationAllowed) {
            requestList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!requestList.isEmpty()) {
            String[] requests = new String[requestList.size()];
            requestList.toArray(requests);

            requestPermissions(requests, REQUEST_AR_PERMISSIONS);
        }

        return camAllowed && locationAllowed;
    }

    private void showArActivity() {
        Intent navIntent = new Intent(getActivity(), HallFinderArActivity.class);
        navIntent.putExtra("room", mRoom);
        startActivity(navIntent);
    }

    /**
     * The map needs only fine location; same pattern as checkArPermissions, with the answer routed
     * through REQUEST_MAP_PERMISSIONS.
     */
    private boolean checkMapPermission() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        boolean locationAllowed = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (!locationAllowed) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_MAP_PERMISSIONS);
        }

        return locationAllowed;
    }

    private void showMap() {
        Intent mapIntent = new Intent(getActivity(), MapsActivity.class);
        mapIntent.putExtra("room", mRoom);
        startActivity(mapIntent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // open the siteplan activity
            case R.id.flSiteplan:

                Intent i = new Intent(getActivity(), HallFinderMapActivity.class);
                i.putExtra("room", mRoom);
                startActivity(i);
                break;

            // open the location in the map
            case R.id.flMap:

                if (checkMapPermission()) {
                    showMap();
                }

                break;

            // open the mailto intent
            case R.id.flProblem:
                IntentUtil.startMailIntent(getActivity(), getString(R.string.lh_problem_mail), getString(R.string.lh_problem_mail_subject, mRoomId));
                break;

            // start the ar activity
            case R.id.flNavi:

                // Camera presence is checked before permissions, so a device without a camera gets
                // a message and is never asked for them.
                if (!CameraUtil.getInstance().isCameraAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.lh_navigate_not_available, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (checkArPermissions()) {
                    showArActivity();
                }
                break;

            // This click is registered only when the room has occupancies.
            case R.id.rlOccupancyContainer:
                toggleTimeContainer();
                break;

        }

    }

    /**
     * onViewCreated passes stored data here. A RoomsResponse or AccessibilityResponse is searched
     * for mRoomId and, on a miss, the matching list is fetched, while a null response is fetched
     * straight away, choosing the list by the kind of id. Each fetch passes the stored
     * last-modified value, "0" when none is stored, with this fragment as error listener. Does
     * nothing when detached.
     */
    public void onFinished(Object response) {

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // load shared preference for last modified dates
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        // if a response exists, look up the room in it
        if (response != null) {
            Room room = null;

            if (response instanceof RoomsResponse) {
                RoomsResponse rsp = (RoomsResponse) response;
                room = findRoom(rsp.getRooms());

                // A stored list without this room may be out of date, so a fresh list is requested
                // and its listener then binds the room or closes the screen.
                if (room == null) {
                    // query rooms if no room can be found
                    String lastModified = prefs.getString("prefLastModifiedRooms", "0");
                    ServiceInterface.getInstance(activity).getRooms(new RoomResponseListener(), this, lastModified);

                }
            } else if (response instanceof AccessibilityResponse) {
                AccessibilityResponse rsp = (AccessibilityResponse) response;
                room = findAccessibleRoom(rsp.accessibility);

                if (room == null) {
                    // query accessibility rooms if no room can be found
                    String lastModified = prefs.getString("prefLastModifiedAccessibility", "0");
                    ServiceInterface.getInstance(activity).getAccessibleRooms(new AccessibilityResponseListener(), this,
                            lastModified);

                }

            }

            if (room != null) {
                initWithRoom(getView(), room, activity);
            }

        } else {
            // no room data is stored, load from online resource
            String lastModified;
            if (AccessibilityRoom.isAccessibilityRoom(mRoomId)) {
                lastModified = prefs.getString("prefLastModifiedAccessibility", "0");
                ServiceInterface.getInstance(activity).getAccessibleRooms(new AccessibilityResponseListener(),
                        this, lastModified);
            } else {
                lastModified = prefs.getString("prefLastModifiedRooms", "0");
                ServiceInterface.getInstance(activity).getRooms(new RoomResponseListener(),
                        this, lastModified);
            }
        }
    }

    /**
     * Any request error takes the not-found path and closes the screen.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            finishRoomNotFound(activity);
        }
    }

    @Override
    protected boolean hasShareMenuItem() {
        // True once a room is resolved; shareContent reads mRoom directly, so sharing is offered
        // only after that.
        return mRoom != null;
    }

    @Override
    protected void shareContent() {

        if (getContext() == null) {
            return;
        }

        // The body puts the name and campus each on its own line, then a blank line, then the
        // share URL. With name "A" and campus "B" it reads "A\nB\n\n" plus the URL, and with
        // neither it is just the URL.
        String body = "";

        if (!TextUtils.isEmpty(mRoom.getRoomName())) {
            body += mRoom.getRoomName() + "\n";
        }

        if (!TextUtils.isEmpty(mRoom.getCampusName())) {
            body += mRoom.getCampusName() + "\n";
        }

        if (!TextUtils.isEmpty(body)) {
            body += "\n";
        }

        body += ShareUtil.getShareUrlForRoom(mRoom);

        String title = getString(R.string.share_title_room);

        IntentUtil.startShareIntent(getContext(), title, body);
    }

    @Override
    protected String getTitle() {
        return mTitle;
    }

    /**
     * Wrapper class for a request listener for room data.
     */
    private class RoomResponseListener implements Response.Listener<RoomsResponse> {
        private RoomResponseListener() {
        }

        /**
         * Caches the fetched list's JSON and last-modified value in preferences, where
         * onViewCreated later looks for this room. It then binds the room, or closes the screen
         * when the room is not in the list.
         */
        @Override
        public void onResponse(RoomsResponse rsp, int code) {

            FragmentActivity activity = getActivity();
            Room room = findRoom(rsp.getRooms());

            if (activity == null) {
                return;
            }

            // write room to preferences
            SharedPreferencesUtil.writeString(activity, "prefLastModifiedRooms", rsp.getLastModified());
            SharedPreferencesUtil.writeString(activity, "prefRoomsJson", rsp.toJson());

            if (room != null) {
                initWithRoom(getView(), room, activity);
            } else {
                finishRoomNotFound(activity);
            }
        }
    }

    /**
     * Same flow as RoomResponseListener for accessibility rooms, under their own preference keys;
     * a null response leaves the preferences unchanged and closes the screen.
     */
    private class AccessibilityResponseListener implements Response.Listener<AccessibilityResponse> {
        private AccessibilityResponseListener() {
        }

        @Override
        public void onResponse(AccessibilityResponse rsp, int code) {

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            Room room = null;
            if (rsp != null) {
                room = findAccessibleRoom(rsp.accessibility);

                // write room to preferences
                SharedPreferencesUtil.writeString(activity, "prefLastModifiedAccessibility", rsp.getLastModified());
                SharedPreferencesUtil.writeString(activity, "prefRoomAccessibilityJson", rsp.toJson());
            }

            if (room != null) {
                initWithRoom(getView(), room, activity);
            } else {
                finishRoomNotFound(activity);
            }
        }
    }
}
