/*
 * Shows the user's schedule as a week of seven day tabs above a ViewPager of day pages. The user
 * changes week by swiping past the first or last page, by flinging across the tabs, or by picking
 * a date within a computed semester window. onCreate builds the week around today. loadData then
 * either shows a settings hint or requests schedules, possibly after a relogin. Pages are built
 * only once both the schedules response and the shared room list are present, and whichever
 * arrives last calls setData. mCurrentSelectedDate drives every week rebuild, and tab highlight,
 * pager position and that date are kept in step.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.adapter.SchedulesViewPagerAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.interfaces.LoginForWuselSettings;
import com.norrovio.android.uniwuppertal.interfaces.WuselSettings;
import com.norrovio.android.uniwuppertal.interfaces.WuselSettingsErrorListener;
import com.norrovio.android.uniwuppertal.model.Room;
import com.norrovio.android.uniwuppertal.model.SchedulesResponse;
import com.norrovio.android.uniwuppertal.model.SettingsResponse;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.norrovio.android.uniwuppertal.util.SettingsUtil;

import de.uniwuppertal.campusapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class ScheduleActivity extends BaseActivity implements Response.Listener<SchedulesResponse>,
                                                              Response.ErrorListener,
                                                              ViewPager.OnPageChangeListener,
                                                              View.OnClickListener,
                                                              DatePickerDialog.OnDateSetListener,
                                                              RoomsUtil.RoomListener,
                                                              GestureDetector.OnGestureListener,
                                                              SwipeRefreshLayout.OnRefreshListener,
                                                              WuselSettings {

    /**
     * Date label views in the same order as the tabs added in onCreate, so index i of this array
     * and of mTabs refer to the same day.
     */
    private static final int[] DATE_TEXT_VIEW_IDS = new int[] {
            R.id.tvDateMonday, R.id.tvDateTuesday, R.id.tvDateWednesday, R.id.tvDateThursday,
            R.id.tvDateFriday, R.id.tvDateSaturday, R.id.tvDateSunday
    };

    /**
     * Renders tab labels as two-digit day and two-digit month, each followed by a dot, with no
     * year.
     */
    private static final SimpleDateFormat TAB_DATE_FORMAT = new SimpleDateFormat("dd.MM.", Locale.GERMAN);

    private SchedulesViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private View mContainer;
    private View mProgress;
    private View mErrorContainer;
    private ArrayList<LinearLayout> mTabs;
    private SchedulesResponse mSchedulesResponse;

    /**
     * Index into mTabs of the highlighted tab; -1 means none yet, so the first selectTab call has
     * nothing to deselect.
     */
    private int mCurrentSelectedTab = -1;
    /**
     * Pixel width of each day tab, set by calculateTabWidth and reused for the pager's page margin
     * in setData.
     */
    private int mTabWidth;

    /**
     * Day the shown week is built around; week navigation shifts it by seven days, and tab clicks
     * and the date picker overwrite it.
     */
    private Calendar mCurrentSelectedDate;
    /**
     * Bounds handed to the date picker, derived from the current date by getSemesterIds.
     */
    private Calendar mMinDate;
    private Calendar mMaxDate;

    /**
     * Seven calendars at midnight, one per tab, starting at the day getWeekForDay treats as the
     * week's first; rebuilt in place on each week change and passed to the adapter.
     */
    private ArrayList<Calendar> mWeek = new ArrayList<>(7);

    /**
     * Rendering needs both this flag and mSchedulesResponse; onResponse and onRoomListLoaded each
     * check the other before calling setData.
     */
    private boolean mRoomListLoaded = false;
    /**
     * True while the pager is dragged or settling; onPageScrolled uses it to tell an edge
     * overscroll by the user from programmatic movement.
     */
    private boolean mIsUserScroll = false;
    /**
     * Previous positionOffsetPixels; reset to -1 when the pager goes idle, so a single zero offset
     * at the start of a drag cannot trigger a week change.
     */
    private int mLastPositionPixelOffset;

    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Counts schedule requests since creation or the last pull-to-refresh; only the first one is
     * sent with the WuselSettingsErrorListener wrapper.
     */
    private int mRequestTries = 0;

    private GestureDetectorCompat mDetector;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_schedule );
        findViewById( R.id.flRoot ).setBackgroundResource( ((UniApplication) getApplication()).getRandomBlurredBackgroundResource() );

        setSupportActionBar(findViewById(R.id.toolbar));
        setToolbarTitle(R.string.schedule_title);
        ActionBarUtil.initActionBar(getSupportActionBar());

        RoomsUtil roomsUtil = RoomsUtil.getInstance(this);
        roomsUtil.addRoomListener(this);
        // The room list may already be loaded in the shared RoomsUtil instance; if not,
        // onRoomListLoaded sets the flag later.
        mRoomListLoaded = roomsUtil.isRoomListLoaded();

        mContainer = findViewById( R.id.container );
        mErrorContainer = findViewById(R.id.containerError);

        mSwipeRefresh = findViewById(R.id.swipeRefreshLayout);
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.keycolor));
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setEnabled(true);
        // The refresh spinner doubles as the initial loading indicator; onResponse and
        // onErrorResponse stop it only if it is still spinning.
        mSwipeRefresh.setRefreshing(true);

        mViewPager = findViewById( R.id.viewPager );
        mViewPager.addOnPageChangeListener(this);
        mProgress = findViewById( R.id.pbLoading );

        mDetector = new GestureDetectorCompat(this, this);

        mTabs = new ArrayList<>();
        mTabs.add(findViewById(R.id.llMonday));
        mTabs.add(findViewById(R.id.llTuesday));
        mTabs.add(findViewById(R.id.llWednesday));
        mTabs.add(findViewById(R.id.llThursday));
        mTabs.add(findViewById(R.id.llFriday));
        mTabs.add(findViewById(R.id.llSaturday));
        mTabs.add(findViewById(R.id.llSunday));

        findViewById(R.id.tvGoToSettings).setOnClickListener(this);

        // Starts from now; getWeekForDay works on clones, so this calendar keeps the selected day
        // and time of day.
        mCurrentSelectedDate = new GregorianCalendar(Locale.GERMAN);

        // Despite the name, this only fills mMinDate and mMaxDate; no ids are stored.
        getSemesterIds();

        // DAY_OF_WEEK minus the calendar's first-weekday constant gives the tab index; with Monday
        // (2) first, a Wednesday (4) gives tab 2.
        int weekDiff = mCurrentSelectedDate.getFirstDayOfWeek();
        int currentWeekDay = mCurrentSelectedDate.get(Calendar.DAY_OF_WEEK) - weekDiff;

        getWeekForDay((Calendar) mCurrentSelectedDate.clone());

        // Order matters: the width must be known before setTabsWidth applies it, and mWeek must be
        // filled before setTabDates reads it.
        calculateTabWidth();
        setTabsWidth();
        setTabDates();

        // Sunday comes before the first day of the week and is shown as the last tab
        selectTab(currentWeekDay < 0 ? 6 : currentWeekDay);

        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate(R.menu.schedule_menu, menu);

        MenuItem item = menu.findItem(R.id.action_date);
        // The date action appears only after a schedules response; setData calls
        // invalidateOptionsMenu so this runs again.
        item.setVisible(mSchedulesResponse != null);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch( item.getItemId() ) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_date:
                showDatePicker();
                break;
        }

        // Returns true for every item, so unhandled items are also reported as consumed.
        return true;
    }

    @Override
    protected void onDestroy() {
        // With mViewPager null, setData returns early if a response arrives after destruction.
        mContainer = null;
        mViewPager = null;
        mTabs = null;

        // Unregisters so the shared RoomsUtil stops calling onRoomListLoaded on this activity.
        RoomsUtil.getInstance(this).removeRoomListener(this);

        super.onDestroy();
    }

    private void loadData() {
        // Pull-to-refresh stays disabled until a response or error arrives or the settings hint
        // shows.
        mSwipeRefresh.setEnabled(false);

        // Settings are looked up per matriculation number; a null result or a disabled schedule
        // flag stops loading, and the hint text then depends on whether the user is logged in.
        SettingsResponse.Settings settings = SettingsUtil.getSavedSettings(this,
                ServiceInterface.getMatriculationNumber(this));
        if (settings == null || !settings.isSchedule()) {
            showGoToSettings(!ServiceInterface.isAuthenticated(this));
            return;
        }

        if (!ServiceInterface.isAuthenticated(this)) {
            // When not logged in, a relogin is tried only if the key store is supported and holds
            // a password. The relogin gets this activity as its WuselSettings, which this class
            // implements through sendSettingsRequest and showGoToSettings.
            if (CommonConstants.KEY_STORE_SUPPORTED && KeyStoreHelper.hasPassword(this)) {
                LoginForWuselSettings login = new LoginForWuselSettings(this);
                login.relogin(this);
            } else {
                showGoToSettings(true);
                return;
            }
        } else {
            sendSettingsRequest();
        }
    }

    /**
     * Finds the semester window around today and hands calcMinMaxDates two ids, each a four-digit
     * year followed by 1 or 2.
     */
    private void getSemesterIds() {
        Calendar now = new GregorianCalendar(Locale.GERMAN);

        Calendar minDate = new GregorianCalendar(Locale.GERMAN);
        minDate.set(Calendar.DATE, 1);
        minDate.set(Calendar.MONTH, Calendar.APRIL);
        minDate.set(Calendar.YEAR, now.get(Calendar.YEAR));
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);
        minDate.set(Calendar.MILLISECOND, 0);

        Calendar maxDate = new GregorianCalendar(Locale.GERMAN);
        maxDate.set(Calendar.DATE, 30);
        maxDate.set(Calendar.MONTH, Calendar.SEPTEMBER);
        maxDate.set(Calendar.YEAR, now.get(Calendar.YEAR));
        maxDate.set(Calendar.HOUR_OF_DAY, 0);
        maxDate.set(Calendar.MINUTE, 0);
        maxDate.set(Calendar.SECOND, 0);
        maxDate.set(Calendar.MILLISECOND, 0);

        String minSemesterId;
        String maxSemesterId;

        // Summer runs from midnight on April 1 to midnight at the start of September 30 of the
        // current year; now carries its time of day, so later moments on September 30 fall
        // outside.
        boolean isSummerSemester = now.compareTo(minDate) >= 0
                && now.compareTo(maxDate) <= 0;

        // Traced through calcMinMaxDates for year Y: in summer the window is October 1 of Y-1 to
        // March 31 of Y+1; before April it is April 1 of Y-1 to September 30 of Y; after September
        // it is April 1 of Y to September 30 of Y+1.
        if (isSummerSemester) {
            minSemesterId = (now.get(Calendar.YEAR) - 1) + "2";
            maxSemesterId = now.get(Calendar.YEAR) + "2";
        } else {
            if (now.before(minDate)) {
                minSemesterId = (now.get(Calendar.YEAR) - 1) + "1";
                maxSemesterId = now.get(Calendar.YEAR) + "1";
            } else {
                minSemesterId = now.get(Calendar.YEAR) + "1";
                maxSemesterId = (now.get(Calendar.YEAR) + 1) + "1";
            }
        }

        calcMinMaxDates(minSemesterId, maxSemesterId);
    }

    /**
     * Suffix 1 maps the minimum to April 1 and the maximum to September 30 of the id's year.
     * Suffix 2 maps the minimum to October 1 of that year and the maximum to March 31 of the next
     * year. The year is read from the first four characters, so ids must start with a four-digit
     * year.
     */
    private void calcMinMaxDates(String minSemesterId, String maxSemesterId) {
        mMinDate = new GregorianCalendar(Locale.GERMAN);
        mMaxDate = new GregorianCalendar(Locale.GERMAN);

        if (minSemesterId.endsWith("1")) {
            mMinDate.set(Integer.parseInt(minSemesterId.substring(0, 4)), Calendar.APRIL, 1, 0, 0, 0);
        } else {
            mMinDate.set(Integer.parseInt(minSemesterId.substring(0, 4)), Calendar.OCTOBER, 1, 0, 0, 0);
        }

        if (maxSemesterId.endsWith("1")) {
            mMaxDate.set(Integer.parseInt(maxSemesterId.substring(0, 4)), Calendar.SEPTEMBER, 30, 0, 0, 0);
        } else {
            mMaxDate.set(Integer.parseInt(maxSemesterId.substring(0, 4)) + 1, Calendar.MARCH, 31, 0, 0, 0);
        }
    }

    private void calculateTabWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen width minus the six dividers between seven tabs is split evenly with integer
        // division; for 1080 px and a 2 px divider, (1080 - 12) / 7 = 152 px.
        mTabWidth = (displaymetrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.divider_height) * 6) / 7;
    }

    private void setTabsWidth() {
        for (int i = 0; i < mTabs.size(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTabs.get(i).getLayoutParams();
            params.width = mTabWidth;
            mTabs.get(i).setLayoutParams(params);

            mTabs.get(i).setOnClickListener(this);
            // Tab touches also go to the gesture detector for fling detection; returning false
            // leaves the event unconsumed, so the click listener still fires.
            mTabs.get(i).setOnTouchListener((v, event) -> {
                mDetector.onTouchEvent(event);
                return false;
            });
        }
    }

    private void setTabDates() {
        for (int i = 0; i < mTabs.size(); i++) {
            ((TextView) mTabs.get(i).findViewById(DATE_TEXT_VIEW_IDS[i]))
                    .setText(TAB_DATE_FORMAT.format(mWeek.get(i).getTime()));
        }
    }

    /**
     * Fills mWeek with seven consecutive midnights starting at the week's first day. It mutates
     * the passed calendar, so callers pass a clone.
     */
    private void getWeekForDay( Calendar day ) {
        mWeek.clear();

        int weekDiff = day.getFirstDayOfWeek();
        int currentWeekDay = day.get(Calendar.DAY_OF_WEEK);

        int minus;
        // Sunday steps back six days so it ends the week rather than starting one; otherwise the
        // step is the first weekday minus today, e.g. Monday (2) minus Thursday (5) = -3.
        if (currentWeekDay == Calendar.SUNDAY) {
            minus = -6;
        } else {
            minus = weekDiff - currentWeekDay;
        }

        day.add(Calendar.DATE, minus);

        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);

        for (int i = 0; i < 7; i++) {
            // Each entry is its own calendar, so advancing day afterwards leaves earlier entries
            // unchanged.
            Calendar calendar = new GregorianCalendar();
            calendar.setTimeInMillis(day.getTimeInMillis());
            mWeek.add(calendar);

            day.add(Calendar.DATE, 1);
        }
    }

    private void selectTab( int index ) {
        // Repeated or out-of-range indexes are ignored; the new tab is highlighted before the old
        // one is cleared.
        if (index == mCurrentSelectedTab || index >= mTabs.size()) {
            return;
        }

        mTabs.get(index).setSelected(true);

        if (mCurrentSelectedTab >= 0) {
            mTabs.get(mCurrentSelectedTab).setSelected(false);
        }

        mCurrentSelectedTab = index;
    }

    /**
     * Builds a fresh adapter from the response and the current week, then reveals the pager on the
     * selected tab and hides the progress and error views.
     */
    private void setData() {
        if (mViewPager == null) {
            return;
        }

        // Two tab widths plus one divider, passed to the adapter as its page margin.
        int pageMargin = mTabWidth * 2 + getResources().getDimensionPixelSize(R.dimen.divider_height);

        mErrorContainer.setVisibility(View.GONE);

        mAdapter = new SchedulesViewPagerAdapter(getSupportFragmentManager(), mSchedulesResponse, mWeek, pageMargin);
        mViewPager.setAdapter(mAdapter);

        mViewPager.setCurrentItem(mCurrentSelectedTab, false);
        mContainer.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);

        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the week around mCurrentSelectedDate and moves tabs and pager to the given index
     * without animation; it uses mAdapter, so setData must have run first.
     */
    private void updateData(int selectTab) {
        getWeekForDay((Calendar) mCurrentSelectedDate.clone());

        setTabDates();

        mAdapter.updateData(mWeek);

        selectTab( selectTab );
        mViewPager.setCurrentItem(selectTab, false);
    }

    private void showDatePicker() {
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this, mCurrentSelectedDate.get(Calendar.YEAR), mCurrentSelectedDate.get(Calendar.MONTH),
                mCurrentSelectedDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setMinDate(mMinDate);
        datePickerDialog.setMaxDate(mMaxDate);
        // The upper year is raised by one when both bounds fall in the same year.
        datePickerDialog.setYearRange(mMinDate.get(Calendar.YEAR),
                mMaxDate.get(Calendar.YEAR) + (mMinDate.get(Calendar.YEAR) == mMaxDate.get(Calendar.YEAR) ? 1 : 0));
        datePickerDialog.show(getFragmentManager(), "scheduleDatePickerDialog");
    }

    /**
     * The date moves forward seven days at once. The container slides out to the left, the week is
     * rebuilt when that animation ends, and the new week slides in from the right. selectTab is
     * the tab shown afterwards.
     */
    private void showNextWeek(int selectTab) {
        mCurrentSelectedDate.add(Calendar.DATE, 7);

        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(mContainer, "translationX", 0, -mContainer.getWidth());
        final ObjectAnimator inAnimator = ObjectAnimator.ofFloat(mContainer, "translationX", mContainer.getWidth(), 0);

        outAnimator.addListener( new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd( Animator animation ) {
                updateData(selectTab);
                inAnimator.start();
            }
        } );

        outAnimator.start();
    }

    /**
     * Mirror of showNextWeek: the date moves seven days back, and the container slides out to the
     * right and back in from the left.
     */
    private void showPreviousWeek(int selectTab) {
        mCurrentSelectedDate.add(Calendar.DATE, -7);

        ObjectAnimator outAnimator = ObjectAnimator.ofFloat(mContainer, "translationX", 0, mContainer.getWidth());
        final ObjectAnimator inAnimator = ObjectAnimator.ofFloat(mContainer, "translationX", -mContainer.getWidth(), 0);

        outAnimator.addListener( new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd( Animator animation ) {
                updateData(selectTab);
                inAnimator.start();
            }
        } );

        outAnimator.start();
    }

    @Override
    public void sendSettingsRequest() {
        // Only the first request after creation or a refresh goes through
        // WuselSettingsErrorListener, which receives this activity in all three arguments; later
        // tries report errors straight to onErrorResponse.
        mRequestTries++;

        if (mRequestTries == 1) {
            ServiceInterface.getInstance(this).getSchedules(this, new WuselSettingsErrorListener(this, this, this));
        } else {
            ServiceInterface.getInstance(this).getSchedules(this, this);
        }
    }

    @Override
    public void showGoToSettings(boolean goToSettings) {
        // Ends the loading state and re-enables pull-to-refresh so the user can retry.
        mProgress.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(false);
        mSwipeRefresh.setEnabled(true);

        TextView tvErrorText = findViewById(R.id.tvErrorText);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.keycolor));
        String replacementText = getString(R.string.my_study_go_to_settings_placeholder);
        // goToSettings picks between two string resources. Both are formatted with the placeholder
        // text, and the first occurrence of that text is then tinted in the key color.
        String errorText = getString(goToSettings ? R.string.my_study_go_to_settings
                : R.string.my_study_activate_setting, replacementText);
        int startIndex = errorText.indexOf(replacementText);
        int endIndex = startIndex + replacementText.length();

        Spannable spannable = new SpannableString(errorText);
        spannable.setSpan(foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        TextView tvGoToSettings = findViewById(R.id.tvGoToSettings);
        tvGoToSettings.setText(spannable);
        tvGoToSettings.setVisibility(View.VISIBLE);

        // The generic error text is hidden, so only the tappable settings hint shows inside the
        // error container.
        tvErrorText.setVisibility(View.GONE);
        mErrorContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorResponse( VolleyError error ) {
        mProgress.setVisibility(View.GONE);

        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.setEnabled(true);
        }

        TextView tvErrorText = findViewById(R.id.tvErrorText);

        if (error != null) {
            // Order matters: any error without a network response counts as a lost connection, so
            // a timeout lacking a response also shows the no-connection text.
            if (error instanceof NetworkError || error instanceof RedirectError || error.networkResponse == null) {
                tvErrorText.setText(R.string.error_no_connection);
                tvErrorText.setVisibility(View.VISIBLE);
                findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
                mErrorContainer.setVisibility(View.VISIBLE);
            } else if (error instanceof ServerError || error instanceof ParseError || error instanceof TimeoutError) {
                tvErrorText.setText(R.string.error_server_error);
                tvErrorText.setVisibility(View.VISIBLE);
                findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
                mErrorContainer.setVisibility(View.VISIBLE);
            } else if (error instanceof AuthFailureError) {
                showGoToSettings(true);
                ServiceInterface.setAuthentication(this, "", null);
            } else {
                tvErrorText.setText(R.string.error_unknown);
                tvErrorText.setVisibility(View.VISIBLE);
                findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
                mErrorContainer.setVisibility(View.VISIBLE);
            }
        } else {
            tvErrorText.setText(R.string.error_unknown);
            tvErrorText.setVisibility(View.VISIBLE);
            findViewById(R.id.tvGoToSettings).setVisibility(View.GONE);
            mErrorContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse( SchedulesResponse response, int statusCode ) {
        // Stored even when it is not rendered yet, so onRoomListLoaded can render it later.
        mSchedulesResponse = response;

        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.setEnabled(true);
        }

        // Rendering waits for the room list; onRoomListLoaded calls setData once it arrives.
        if (isFinishing() || !mRoomListLoaded) {
            return;
        }

        setData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // An overscroll at either end shows up as two consecutive zero offsets during a user drag.
        // At page 0 the previous week opens on tab 6, and at any other page the next week opens on
        // tab 0. The flag is cleared first, so one drag triggers at most one week change.
        if (mIsUserScroll && positionOffsetPixels == 0 && mLastPositionPixelOffset == 0) {
            mIsUserScroll = false;

            if (position == 0) {
                showPreviousWeek(6);
            } else {
                showNextWeek(0);
            }
        }

        mLastPositionPixelOffset = positionOffsetPixels;
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with the pager and clears the drag flag.
        selectTab(position);
        mIsUserScroll = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Dragging and settling both count as user scrolling.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            mIsUserScroll = true;
        } else {
            mIsUserScroll = false;
            mLastPositionPixelOffset = -1;
        }
    }

    @Override
    public void onClick(View v) {
        // The default 0 covers the Monday tab, whose id falls through to the default branch.
        int selectTab = 0;

        switch (v.getId()) {
            case R.id.llTuesday:
                selectTab = 1;
                break;
            case R.id.llWednesday:
                selectTab = 2;
                break;
            case R.id.llThursday:
                selectTab = 3;
                break;
            case R.id.llFriday:
                selectTab = 4;
                break;
            case R.id.llSaturday:
                selectTab = 5;
                break;
            case R.id.llSunday:
                selectTab = 6;
                break;
            // Returns to the caller with the goToSettings extra; the code after the switch still
            // runs for this view and selects tab 0.
            case R.id.tvGoToSettings :
                Intent intent = new Intent();
                intent.putExtra("goToSettings", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }

        selectTab( selectTab );
        mViewPager.setCurrentItem(selectTab, true);
        // Syncs the selected date to the tapped day, so later week moves and the date picker start
        // from it.
        mCurrentSelectedDate.setTimeInMillis(mWeek.get(selectTab).getTimeInMillis());
    }

    @Override
    public void onDateSet( DatePickerDialog datePickerDialog, int year, int month, int day ) {
        mCurrentSelectedDate.set(year, month, day, 0, 0, 0);

        int weekDiff = mCurrentSelectedDate.getFirstDayOfWeek();
        // Same tab-index rule as onCreate: a negative difference is Sunday, which maps to the last
        // tab.
        int currentWeekDay = mCurrentSelectedDate.get(Calendar.DAY_OF_WEEK) - weekDiff;

        updateData(currentWeekDay < 0 ? 6 : currentWeekDay);
    }

    @Override
    public void onRoomListLoaded( ArrayList<Room> roomsList ) {
        // Renders at once if the schedules have already arrived; otherwise onResponse renders
        // later.
        mRoomListLoaded = true;

        if (isFinishing() || mSchedulesResponse == null) {
            return;
        }

        setData();
    }

    /**
     * The remaining gesture callbacks consume nothing; only onFling acts.
     */
    @Override
    public boolean onDown( MotionEvent e ) {
        return false;
    }

    @Override
    public void onShowPress( MotionEvent e ) {

    }

    @Override
    public boolean onSingleTapUp( MotionEvent e ) {
        return false;
    }

    @Override
    public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
        return false;
    }

    @Override
    public void onLongPress( MotionEvent e ) {

    }

    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
        float deltaY = e2.getY() - e1.getY();
        float deltaX = e2.getX() - e1.getX();
        // Only mostly horizontal flings count: a positive velocity goes to the previous week and a
        // negative one to the next, keeping the same weekday tab.
        boolean onXAxis = Math.abs( deltaX ) > Math.abs( deltaY );

        if (onXAxis) {
            if (velocityX > 0) {
                showPreviousWeek(mCurrentSelectedTab);
            } else {
                showNextWeek(mCurrentSelectedTab);
            }
        }

        return false;
    }

    @Override
    public void onRefresh() {
        // Resetting the counter makes the refresh's first request use the
        // WuselSettingsErrorListener again.
        mRequestTries = 0;
        loadData();
    }

}
