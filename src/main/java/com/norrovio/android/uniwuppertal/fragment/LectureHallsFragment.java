/*
 * A screen fragment that lists campus rooms in a tabbed ViewPager and narrows them by search text
 * and, optionally, by a free time window. Room, building and accessibility data come from the
 * shared RoomsUtil through listener callbacks, and the pager is built only once all three lists
 * report loaded. Typing reruns performFiltering(false). Opening the filter panel or changing date,
 * time or duration goes through filterByDate, which collects the room IDs occupied between mStart
 * and mEnd and then runs performFiltering(true). Results are pushed to the pager's pages through
 * the listeners the adapter exposes, and the RoomsUtil listeners added in onCreateView are removed
 * in onDestroy.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.datetimepicker.time.RadialPickerLayout;
import com.android.datetimepicker.time.TimePickerDialog;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.adapter.LectureHallViewPagerAdapter;
import com.norrovio.android.uniwuppertal.dialog.DurationPickerDialog;
import com.norrovio.android.uniwuppertal.model.Accessibility;
import com.norrovio.android.uniwuppertal.model.AccessibilityRoom;
import com.norrovio.android.uniwuppertal.model.BuildingResponse;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.model.RoomOccupancyResponse;
import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.google.android.material.tabs.TabLayout;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Acts as the single receiver for data-load callbacks, search-field edits, picker results and page
 * changes, so all filter state lives in the fields below.
 */
public class LectureHallsFragment extends BaseFragment implements
        RoomsUtil.RoomListener,
        RoomsUtil.RoomOccupancyListener,
        RoomsUtil.BuildingListener,
        TextWatcher,
        View.OnClickListener,
        DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener,
        DurationPickerDialog.DurationPickerDialogListener,
        ViewPager.OnPageChangeListener,
        View.OnFocusChangeListener,
        RoomsUtil.AccessibilityRoomListener {
    /**
     * Tab index of the plans page, which gets an empty options menu and no search field.
     */
    private static final int POSITION_PLANS = 3;
    /**
     * Tab index of the accessibility page, where the time filter is disabled and the filter panel
     * is hidden.
     */
    private static final int POSITION_ACCESSIBILITY = 4;
    /* UI */
    private ViewPager mViewPager;
    private EditText mEtSearch;
    private TextView mTvDate;
    private TextView mTvTime;
    private TextView mTvDuration;
    private View mFilterSettingsView;
    /* Utils */
    private Calendar mStart;
    private Calendar mEnd;
    private long mDuration;
    private String mSearchString;
    /**
     * Room IDs busy in the current window, replaced by each filterByDate call and cleared by the
     * reset menu item.
     */
    private ArrayList<String> mOccupiedRooms;
    /**
     * Once true, rooms must also pass the DIN and occupancy checks in performFiltering; only the
     * reset menu item sets it back to false.
     */
    private boolean mIsFiltered = false;
    /**
     * Records whether the last filtering run came from the time filter, because the map page's
     * listener is only notified in that case.
     */
    private boolean mWasFilteredByDate;
    /**
     * Stays null until occupancy data arrives; the filter menu item is disabled while it is null,
     * and filterByDate dereferences it.
     */
    private RoomOccupancyResponse mRoomOccupancyResponse;
    private RoomsUtil mRoomsUtil;
    /* Data */
    private LectureHallViewPagerAdapter mViewPagerAdapter;
    private ArrayList<Room> mFullRoomList;
    /**
     * Created once in onCreateView and then only cleared and refilled, so listeners receive the
     * same list object on every update.
     */
    private ArrayList<Room> mFilteredRoomList;
    private ArrayList<BuildingResponse.Building> mBuildingList;
    private ArrayList<Accessibility> mFullAccessibilityList;
    /**
     * Holds copies of accessibility groups that contain only the matching rooms, while
     * mFullAccessibilityList keeps the originals.
     */
    private ArrayList<Accessibility> mFilteredAccessibilityList;

    public static LectureHallsFragment newInstance() {
        return new LectureHallsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        View v = inflater.inflate(R.layout.fragment_lecture_halls, container, false);
        mFullRoomList = new ArrayList<>();
        mFilteredRoomList = new ArrayList<>();
        mOccupiedRooms = new ArrayList<>();
        mBuildingList = new ArrayList<>();
        mFullAccessibilityList = new ArrayList<>();
        mFilteredAccessibilityList = new ArrayList<>();
        mViewPager = v.findViewById(R.id.viewPager);
        mEtSearch = v.findViewById(R.id.etSearch);
        mEtSearch.addTextChangedListener(this);
        mEtSearch.setOnFocusChangeListener(this);
        // Done closes the keyboard and consumes the action; any other IME action returns false so
        // default handling still runs.
        mEtSearch.setOnEditorActionListener((textView, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
                handled = true;
            }
            return handled;
        });
        mTvDate = v.findViewById(R.id.tvDate);
        mTvTime = v.findViewById(R.id.tvTime);
        mTvDuration = v.findViewById(R.id.tvDuration);
        // Default window of 30 minutes, 30 × 60 × 1000 = 1,800,000 ms, matching the "0:30" label
        // set below.
        mDuration = 30 * 60 * 1000;
        mStart = new GregorianCalendar();
        mEnd = new GregorianCalendar();
        mEnd.setTimeInMillis(mStart.getTimeInMillis() + mDuration);
        mTvDate.setText(DateUtil.getLongDateFormatWithoutTime(getContext(), mStart.getTime()));
        mTvTime.setText(DateUtil.getShortTimeFormat(getContext(), mStart.getTime()));
        // showDurationPicker parses this label as hours and minutes split on ':', so it must stay
        // in h:mm form.
        mTvDuration.setText("0:30");
        mFilterSettingsView = v.findViewById(R.id.llFilterSettings);
        mTvDate.setOnClickListener(this);
        mTvTime.setOnClickListener(this);
        mTvDuration.setOnClickListener(this);
        // Listeners are registered on the shared instance here and must be removed in onDestroy,
        // or the fragment stays reachable from RoomsUtil.
        mRoomsUtil = RoomsUtil.getInstance(activity);
        mRoomsUtil.addRoomListener(this);
        mRoomsUtil.addRoomOccupancyListener(this);
        mRoomsUtil.addBuildingListener(this);
        mRoomsUtil.addAccessibilityRoomListener(this);
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers the case where RoomsUtil already holds all three lists when the view is created;
        // otherwise the load callbacks build the pager.
        if (mRoomsUtil.isRoomListLoaded() && mRoomsUtil.isBuildingListLoaded() && mRoomsUtil.isAccessibilityRoomListLoaded()) {
            initViewPager(mRoomsUtil.getRooms(), mRoomsUtil.getBuildings(), mRoomsUtil.getAccessibility());
        }
        // Keeps occupancy data that is already available and refreshes the menu so the filter item
        // can become enabled.
        if (mRoomsUtil.isOccupancyListLoaded()) {
            mRoomOccupancyResponse = mRoomsUtil.getRoomOccupancyResponse();
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On the plans tab the menu is cleared instead of inflated, which onPrepareOptionsMenu
        // detects through an empty menu.
        if (mViewPager.getCurrentItem() == POSITION_PLANS) {
            menu.clear();
        } else {
            inflater.inflate(R.menu.lecture_hall_menu, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // An empty menu means the plans tab, so there are no items to adjust.
        if (menu.size() > 0) {
            final boolean isAccessibilityPage = mViewPager.getCurrentItem() == POSITION_ACCESSIBILITY;
            MenuItem filterReset = menu.findItem(R.id.menu_filter_reset);
            if (filterReset != null) {
                filterReset.setVisible(mIsFiltered && !isAccessibilityPage);
            }
            MenuItem filter = menu.findItem(R.id.menu_filter);
            if (filter != null) {
                // Enabled only off the accessibility tab and once occupancy data exists, because
                // filterByDate reads mRoomOccupancyResponse.
                filter.setEnabled(!isAccessibilityPage && mRoomOccupancyResponse != null);
                if (mIsFiltered && !isAccessibilityPage) {
                    filter.setIcon(R.drawable.ic_filter_active);
                } else {
                    filter.setIcon(R.drawable.menu_filter_selector);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skips all handling when the view is gone, since the panel and pager are part of it.
        if (getView() != null) {
            hideKeyboard();
            mViewPager.requestFocus();
            if (item.getItemId() == R.id.menu_filter) {
                // Toggles the filter panel; opening it applies the time filter at once using the
                // current date, time and duration.
                if (mFilterSettingsView.getVisibility() == View.GONE) {
                    mFilterSettingsView.setVisibility(View.VISIBLE);
                    filterByDate();
                } else {
                    mFilterSettingsView.setVisibility(View.GONE);
                }
            } else if (item.getItemId() == R.id.menu_filter_reset) {
                // Drops the time restriction, then refilters with the date flag set so the map
                // page also receives the unrestricted list.
                mOccupiedRooms.clear();
                mIsFiltered = false;
                Activity activity = getActivity();
                if (activity != null) {
                    activity.invalidateOptionsMenu();
                }
                performFiltering(true);
                mFilterSettingsView.setVisibility(View.GONE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_campus_navi);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared RoomsUtil so no further load callbacks reach this destroyed
        // fragment.
        mRoomsUtil.removeRoomListener(this);
        mRoomsUtil.removeRoomOccupancyListener(this);
        mRoomsUtil.removeBuildingListener(this);
        mRoomsUtil.removeAccessibilityRoomListener(this);

        mEtSearch = null;
        mViewPagerAdapter = null;
    }

    /**
     * Stores the loaded lists, seeds the filtered lists with everything, then builds the adapter
     * and tabs after a 150 ms delay on the main thread. The delayed block checks for a null
     * activity, because the fragment may detach during the delay. The off-screen limit of 2 keeps
     * up to two pages on each side of the current one alive. The loading indicator is hidden and
     * the pager container shown only inside that block.
     */
    private void initViewPager(ArrayList<Room> roomList,
                               ArrayList<BuildingResponse.Building> buildingList,
                               ArrayList<Accessibility> accessibility) {
        View v = this.getView();
        if (v != null) {
            mFullRoomList = roomList;
            mFilteredRoomList.clear();
            mFilteredRoomList.addAll(roomList);
            mBuildingList = buildingList;
            mFullAccessibilityList = accessibility;
            mFilteredAccessibilityList.clear();
            mFilteredAccessibilityList.addAll(accessibility);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                FragmentActivity fragmentActivity = getActivity();
                if (fragmentActivity != null) {
                    mViewPagerAdapter = new LectureHallViewPagerAdapter(
                            fragmentActivity, getChildFragmentManager());
                    mViewPager.setAdapter(mViewPagerAdapter);
                    mViewPager.setOffscreenPageLimit(2);
                    mViewPager.addOnPageChangeListener(this);
                    TabLayout tabLayout = v.findViewById(R.id.tabs);
                    tabLayout.setupWithViewPager(mViewPager);
                    v.findViewById(R.id.containerViewPager).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                }
            }, 150);
        }
    }

    /**
     * Hides the soft keyboard using the search field's window token, then moves focus to the root
     * view; nothing happens when the activity or view is gone.
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        View v = getView();
        if (activity != null && v != null) {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
                v.requestFocus();
            }
        }
    }

    /**
     * The picker starts on mStart's date, and earlier days are blocked by using the current date
     * as the minimum.
     */
    private void showDatePicker() {
        Activity activity = getActivity();
        if (activity != null) {
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    this, mStart.get(Calendar.YEAR), mStart.get(Calendar.MONTH), mStart.get(Calendar.DAY_OF_MONTH));
            dpd.setMinDate(new GregorianCalendar());
            dpd.show(activity.getFragmentManager(), "roomDatePickerDialog");
        }
    }

    /**
     * The picker starts at mStart's hour and minute; the true argument asks for 24-hour mode.
     */
    private void showTimePicker() {
        Activity activity = getActivity();
        if (activity != null) {
            TimePickerDialog.newInstance(
                    this, mStart.get(Calendar.HOUR_OF_DAY), mStart.get(Calendar.MINUTE), true)
                    .show(activity.getFragmentManager(), "roomTimePickerDialog");
        }
    }

    private void showDurationPicker() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Reads the duration back from its label, for example "1:45" gives hour 1 and minute
            // 45.
            String[] durationParts = mTvDuration.getText().toString().split(":");
            final int hour = Integer.parseInt(durationParts[0]);
            final int minute = Integer.parseInt(durationParts[1]);
            DurationPickerDialog
                    .newInstance(this, hour, minute)
                    .show(activity.getSupportFragmentManager(), "roomDurationPickerDialog");
        }
    }

    /**
     * Marks the time filter active, refreshes the menu icons, fetches the room IDs occupied
     * between mStart and mEnd, and refilters. It needs a non-null mRoomOccupancyResponse, which
     * the menu guard ensures for the filter item.
     */
    private void filterByDate() {
        mIsFiltered = true;
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        mOccupiedRooms = mRoomOccupancyResponse.getOccupiedRoomIds(mStart, mEnd);
        performFiltering(true);
    }

    /**
     * Rebuilds both filtered lists from the full lists using the lowercased search text, then
     * notifies the pages. For example, with search "hs", "HS 14" matches and "Seminar 3" does not.
     * If the time filter is on and HS 14's ID is in mOccupiedRooms, HS 14 is dropped as well.
     */
    private void performFiltering(boolean filterByDate) {
        mWasFilteredByDate = filterByDate;
        mSearchString = mEtSearch.getText().toString().toLowerCase();
        mFilteredRoomList.clear();
        mFilteredAccessibilityList.clear();
        if (!TextUtils.isEmpty(mSearchString)) {
            final int roomListSize = mFullRoomList.size();
            for (int i = 0; i < roomListSize; i++) {
                Room room = mFullRoomList.get(i);
                if (room.getRoomName().toLowerCase().contains(mSearchString)) {
                    // With the time filter on, a name match is kept only if the room's DIN starts
                    // with "5" and its ID is not occupied.
                    if (!mIsFiltered || (room.getDin().startsWith("5") && !mOccupiedRooms.contains(room.getId()))) {
                        mFilteredRoomList.add(room);
                    }
                }
            }
            final int accessibilityListSize = mFullAccessibilityList.size();
            for (int i = 0; i < accessibilityListSize; i++) {
                // Each accessibility group is copied lazily on its first matching room, so groups
                // without matches are left out entirely.
                Accessibility filteredAccessibility = null;
                ArrayList<AccessibilityRoom> roomList = mFullAccessibilityList.get(i).getRooms();
                final int roomsSize = roomList.size();
                for (int j = 0; j < roomsSize; j++) {
                    AccessibilityRoom room = roomList.get(j);
                    if (room.getRoomName().toLowerCase().contains(mSearchString)) {
                        if (filteredAccessibility == null) {
                            filteredAccessibility = new Accessibility(mFullAccessibilityList.get(i));
                        }
                        filteredAccessibility.addRoom(room);
                    }
                }
                if (filteredAccessibility != null && filteredAccessibility.hasRooms()) {
                    mFilteredAccessibilityList.add(filteredAccessibility);
                }
            }
        } else {
            // With no search text and the time filter on, rooms must also have a non-empty getName
            // value in addition to the DIN and occupancy checks.
            for (Room room : mFullRoomList) {
                if (!mIsFiltered ||
                        (room.getDin().startsWith("5")
                                && !TextUtils.isEmpty(room.getName())
                                && !mOccupiedRooms.contains(room.getId()))) {
                    mFilteredRoomList.add(room);
                }
            }
            // Accessibility groups are never narrowed by the time filter, only by search text.
            mFilteredAccessibilityList.addAll(mFullAccessibilityList);
        }
        // Before the adapter exists there are no pages to notify; the filtered lists are still
        // kept for later.
        if (mViewPagerAdapter != null) {
            SparseArray<FilterChangedListener> filterChangedListeners =
                    mViewPagerAdapter.getFilterChangedListeners();
            for (int i = 0; i < filterChangedListeners.size(); i++) {
                // Each page registered in the adapter's SparseArray receives the new list, looked
                // up by its key.
                filterChangedListeners.get(filterChangedListeners.keyAt(i)).onFilterChanged(mFilteredRoomList, mSearchString);
            }
            // The map page is only updated on runs started from the time filter or the reset
            // action, not on typing.
            if (mWasFilteredByDate && mViewPagerAdapter.getMapFilterChangedListener() != null) {
                mViewPagerAdapter.getMapFilterChangedListener().onFilterChanged(mFilteredRoomList, mSearchString);
            }
            if (mViewPagerAdapter.getAccessibilityFilterChangedListener() != null) {
                mViewPagerAdapter.getAccessibilityFilterChangedListener().onFilterChanged(mFilteredAccessibilityList, mSearchString);
            }
        }
    }

    /* --- TextWatcher --- */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit reruns the search without the date flag, so the map listener is skipped for
        // text changes.
        performFiltering(false);
    }
    /* --- View.OnClickListener --- */

    @Override
    public void onClick(View v) {
        // Each of the three filter labels opens its matching picker; other views are ignored.
        switch (v.getId()) {
            case R.id.tvDate:
                showDatePicker();
                break;
            case R.id.tvTime:
                showTimePicker();
                break;
            case R.id.tvDuration:
                showDurationPicker();
                break;
        }
    }

    /* --- DatePickerDialog.OnDateSetListener --- */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // Changes only year, month and day, keeping the chosen time, then recomputes the end and
        // reapplies the time filter.
        mStart.set(year, monthOfYear, dayOfMonth);
        mEnd.setTimeInMillis(mStart.getTimeInMillis() + mDuration);
        mTvDate.setText(DateUtil.getLongDateFormatWithoutTime(getContext(), mStart.getTime()));
        filterByDate();
    }

    /* --- TimePickerDialog.OnTimeSetListener --- */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Changes only hour and minute on mStart, keeping the date, before recomputing the end and
        // filtering.
        mStart.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mStart.set(Calendar.MINUTE, minute);
        mEnd.setTimeInMillis(mStart.getTimeInMillis() + mDuration);
        mTvTime.setText(DateUtil.getShortTimeFormat(getContext(), mStart.getTime()));
        filterByDate();
    }

    @Override
    public void onDurationPicked(int newHour, int newMinute) {
        mTvDuration.setText(getString(R.string.hour_minute, newHour, newMinute));
        // For example, 1 h 45 min gives (60 + 45) × 60 × 1000 = 6,300,000 ms.
        mDuration = (newHour * 60 + newMinute) * 60 * 1000;
        mEnd.setTimeInMillis(mStart.getTimeInMillis() + mDuration);
        filterByDate();
    }

    /* --- ViewPager.OnPageChangeListener --- */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll callback so the keyboard closes as soon as the user swipes.
        hideKeyboard();
    }

    @Override
    public void onPageSelected(int position) {
        // Rebuilds the menu for the new tab, because the plans tab clears it and the accessibility
        // tab disables filtering.
        Activity activity = getActivity();
        if (activity != null) {
            activity.invalidateOptionsMenu();
        }
        hideKeyboard();
        boolean tabIsNotPlans = position != POSITION_PLANS;
        boolean tabIsNotAccessibility = position != POSITION_ACCESSIBILITY;
        showSearch(tabIsNotPlans);
        // The filter panel is shown only while a time filter is active and the accessibility tab
        // is not selected.
        mFilterSettingsView.setVisibility(tabIsNotAccessibility && mIsFiltered ? View.VISIBLE : View.GONE);
        if (mViewPagerAdapter != null) {
            SparseArray<FilterChangedListener> filterChangedListeners =
                    mViewPagerAdapter.getFilterChangedListeners();
            // Resends the current results so pages created or reshown by the swipe show the same
            // filtered state.
            for (int i = 0; i < filterChangedListeners.size(); i++) {
                filterChangedListeners.get(filterChangedListeners.keyAt(i)).onFilterChanged(mFilteredRoomList, mSearchString);
            }
            if (mWasFilteredByDate && mViewPagerAdapter.getMapFilterChangedListener() != null) {
                mViewPagerAdapter.getMapFilterChangedListener().onFilterChanged(mFilteredRoomList, mSearchString);
            }
            if (mViewPagerAdapter.getAccessibilityFilterChangedListener() != null) {
                mViewPagerAdapter.getAccessibilityFilterChangedListener().onFilterChanged(mFilteredAccessibilityList, mSearchString);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showSearch(boolean visible) {
        mEtSearch.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /* --- View.OnFocusChangeListener --- */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On focus loss, or when the view is gone, the hint comes back and the map page gets the
        // filtered rooms with an empty search string. On focus gain, the filter panel is hidden
        // and the hint is cleared.
        View rootView = getView();
        if (!hasFocus || rootView == null) {
            ((EditText) v).setHint(R.string.lib_search);
            // The adapter is only created once all data has been loaded
            if (mViewPagerAdapter != null) {
                FilterChangedListener mapFilterChangedListener = mViewPagerAdapter.getMapFilterChangedListener();
                if (mapFilterChangedListener != null) {
                    mapFilterChangedListener.onFilterChanged(mFilteredRoomList, "");
                }
            }
        } else {
            mFilterSettingsView.setVisibility(View.GONE);
            ((EditText) v).setHint("");
        }
    }

    /* --- RoomListener --- */
    @Override
    public void onRoomListLoaded(ArrayList<Room> rooms) {
        // Each of the three load callbacks stores its list and builds the pager only when
        // RoomsUtil reports all three loaded, so the last one to arrive triggers it.
        mFullRoomList = rooms;
        if (mRoomsUtil.isBuildingListLoaded() && mRoomsUtil.isRoomListLoaded()
                && mRoomsUtil.isAccessibilityRoomListLoaded()) {
            initViewPager(rooms, mBuildingList, mRoomsUtil.getAccessibility());
        }
    }

    /* --- RoomOccupancyListener --- */
    @Override
    public void onRoomOccupanciesLoaded(RoomOccupancyResponse response) {
        // The response may be null; the menu is only refreshed for a non-null one, since that
        // enables the filter item.
        mRoomOccupancyResponse = response;
        Activity activity = getActivity();
        if (activity != null && response != null) {
            activity.invalidateOptionsMenu();
        }
    }

    /**
     * Load errors are ignored here, so the filter item simply stays disabled.
     */
    @Override
    public void onRoomOccupanciesError(VolleyError volleyError) {

    }

    /* --- BuildingListener --- */
    @Override
    public void onBuildingsLoaded(ArrayList<BuildingResponse.Building> buildings) {
        // The building list is stored even before the others arrive, so a later callback can pass
        // it to initViewPager.
        mBuildingList = buildings;
        if (mRoomsUtil.isRoomListLoaded() && mRoomsUtil.isBuildingListLoaded() && mRoomsUtil.isAccessibilityRoomListLoaded()) {
            initViewPager(mRoomsUtil.getRooms(), buildings, mRoomsUtil.getAccessibility());
        }
    }

    @Override
    public void onAccessibilityRoomsLoaded(List<Accessibility> accessibility) {
        // The cast requires RoomsUtil to deliver an ArrayList; any other List type throws
        // ClassCastException here.
        mFullAccessibilityList = (ArrayList<Accessibility>) accessibility;
        if (mRoomsUtil.isBuildingListLoaded() && mRoomsUtil.isRoomListLoaded() && mRoomsUtil.isAccessibilityRoomListLoaded()) {
            initViewPager(mRoomsUtil.getRooms(), mBuildingList, mRoomsUtil.getAccessibility());
        }
    }

    /**
     * Implemented by pages that receive the filtered room list and the current search text from
     * performFiltering and onPageSelected.
     */
    public interface FilterChangedListener {
        void onFilterChanged(ArrayList<Room> filteredRooms, String searchString);
    }

    /**
     * Used by the accessibility page, which receives the filtered groups in place of rooms.
     */
    public interface AccessibilityFilterChangedListener {
        void onFilterChanged(ArrayList<Accessibility> filteredRooms, String searchString);
    }
}
