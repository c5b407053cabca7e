/*
 * Loads canteen menus from the backend and shows one pager page per canteen for a selected date,
 * with back/forward arrows, a date picker and pull-to-refresh. onCreateView must run first,
 * because it sets up the pager and refresh layout that later callbacks use. It then sends the
 * request with the stored last-modified stamp. onResponse keeps and persists the result.
 * onErrorResponse falls back to the last persisted result. Both paths end in showMenus, which
 * rebuilds the pager, title and options menu from the shared state: the selected date, the
 * response and the current page.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.BaseActivity;
import com.norrovio.android.uniwuppertal.adapter.MenuOverviewViewPagerAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.dialog.MenuDatePickerDialog;
import com.norrovio.android.uniwuppertal.model.MenuResponse;
import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This class is the top-level fragment for the menu sections.
 * It shows one page per canteen for the selected date.
 *
 */
public class MenuOverviewFragment extends BaseFragment implements
        DatePickerDialog.OnDateSetListener, ViewPager.OnPageChangeListener, Response.Listener<MenuResponse>,
        Response.ErrorListener, MenuDatePickerDialog.OnMenuDatePickedListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Title format for dates other than today or tomorrow: the German weekday abbreviation
     * followed by day and month with trailing dots, and no year.
     */
    private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("EEE, dd.MM.", Locale.GERMAN);

    /**
     * ID of the date-picker item, which is added in code rather than from the menu resource;
     * onPrepareOptionsMenu and onOptionsItemSelected look it up by this value.
     */
    private static final int MENU_DATEPICKER_ID = 1338;

    private ViewPager mViewPager;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Starts at construction time, and the first onCreateView may move it to the next working day.
     * Only the date part matters to the UI; the time of day is carried along.
     */
    private long mCurrentSelectedDate = System.currentTimeMillis();
    /**
     * Latest menu data, from the network or from local storage; null until the first callback.
     * showMenus and onPrepareOptionsMenu treat null as nothing to show.
     */
    private MenuResponse mMenuResponse;
    /**
     * Index of the canteen page last reported by onPageSelected; the arrow items step relative to
     * it, and showMenus restores it after rebuilding the adapter.
     */
    private int mCurrentPosition;
    /**
     * Title derived from the selected date; it stays null until setActionBarTitle runs, and
     * getTitle falls back to the drawer label until then.
     */
    private String mTitle = null;


    /**
     * {@inheritDoc}
     */
    @Override
    protected String getTitle() {
        if (mTitle == null) {
            return getString(R.string.drawer_menu);
        }
        return mTitle;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Activity activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_menu_overview, container,
                false);

        // from 15:00 on, show the menu of the next working day; a rebuilt view (mViewPager already
        // set) keeps the date chosen before
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(mCurrentSelectedDate);
        // Worked cases: Friday at 16:00 moves to Monday (+3), Saturday at 15:30 moves to Monday
        // (+2), and Thursday or Sunday afternoon moves one day ahead. Before 15:00 the date stays
        // as it is, weekends included, and the time of day is kept in every case.
        if (mViewPager == null && calendar.get(Calendar.HOUR_OF_DAY) >= 15) {
            int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            switch (currentDayOfWeek) {
                case Calendar.FRIDAY:
                    // set date to next monday
                    calendar.add(Calendar.DAY_OF_MONTH, 3);
                    break;
                case Calendar.SATURDAY:
                    // skip sunday
                    calendar.add(Calendar.DAY_OF_MONTH, 2);
                    break;
                default:
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            mCurrentSelectedDate = calendar.getTimeInMillis();
        }

        mViewPager = rootView.findViewById(R.id.viewPager);
        mViewPager.addOnPageChangeListener(this);
        mSwipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefresh.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.keycolor));
        mSwipeRefresh.setOnRefreshListener(this);
        // Pull-to-refresh stays off until onResponse or onErrorResponse turns it on, so the user
        // cannot pull while the first request is pending.
        mSwipeRefresh.setEnabled(false);

        if (activity != null) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    activity.getPackageName(), Context.MODE_PRIVATE);
            ServiceInterface serviceInterface = ServiceInterface.getInstance(activity);
            // The fragment is both the success and the error listener. The saved last-modified
            // stamp goes with the request, or "0" if none has been stored yet; onResponse later
            // writes the new stamp under the same key.
            serviceInterface.getMenus(
                    this,
                    this,
                    sharedPreferences.getString("prefLastModifiedMenus", "0")
            );
        }

        // Without this call, the callbacks that build, prepare and handle the options menu do not
        // run for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // detail_menu supplies the back and forward items; the date picker item is appended after
        // it, so all three exist when onPrepareOptionsMenu looks them up.
        inflater.inflate(R.menu.detail_menu, menu);
        if (menu != null) {
            menu.add(0,
                    MENU_DATEPICKER_ID,
                    0,
                    R.string.ac_date_picker)
                    .setIcon(R.drawable.ic_date_picker)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItemBack = menu.findItem(R.id.menu_back);
        MenuItem menuItemForward = menu.findItem(R.id.menu_forward);
        MenuItem menuItemDatePicker = menu.findItem(MENU_DATEPICKER_ID);

        // Until there is a pager and a response with at least one canteen, all three items are
        // hidden, which also keeps showDatePicker from being reachable without data.
        if (mViewPager == null || mMenuResponse == null
                || mMenuResponse.getCanteens() == null
                || mMenuResponse.getCanteens().isEmpty()) {
            menuItemBack.setVisible(false);
            menuItemForward.setVisible(false);
            menuItemDatePicker.setVisible(false);
        } else {
            menuItemDatePicker.setVisible(true);
            // If the selected date has no menus, the arrows are hidden but the picker stays
            // visible, so the user can still move to a date that has menus.
            if (!mMenuResponse.hasMenusOnSpecificDay(mCurrentSelectedDate) || mViewPager.getAdapter() == null) {
                menuItemBack.setVisible(false);
                menuItemForward.setVisible(false);
            } else {
                // Example with 3 pages: position 0 disables back and enables forward, position 1
                // enables both, and position 2 enables back and disables forward. A single page
                // disables both arrows through the nested check.
                if (mCurrentPosition == 0) {
                    menuItemBack.setEnabled(false);
                    if (mCurrentPosition == mViewPager.getAdapter().getCount() - 1) {
                        menuItemForward.setEnabled(false);
                    } else {
                        menuItemForward.setEnabled(true);
                    }
                } else if (mCurrentPosition == mViewPager.getAdapter().getCount() - 1) {
                    menuItemBack.setEnabled(true);
                    menuItemForward.setEnabled(false);
                } else {
                    menuItemBack.setEnabled(true);
                    menuItemForward.setEnabled(true);
                }
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case MENU_DATEPICKER_ID:
                showDatePicker();
                return true;
            case R.id.menu_back:
                // The page change reaches onPageSelected, which updates mCurrentPosition and
                // refreshes the arrow states.
                mViewPager.setCurrentItem(mCurrentPosition - 1, true);
                return true;
            case R.id.menu_forward:
                mViewPager.setCurrentItem(mCurrentPosition + 1, true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows the canteen menus or the "no menu" view
     * according to the current menu response.
     */
    private void showMenus() {
        // Does nothing while the view is gone or the response has no canteens, so a response that
        // arrives after the view is destroyed changes no UI.
        View rootView = getView();
        Activity activity = getActivity();
        if (rootView != null && mMenuResponse != null
                && mMenuResponse.getCanteens() != null
                && !mMenuResponse.getCanteens().isEmpty()) {
            // only show the viewpager if there is at least 1 menu for the selected date
            if (mMenuResponse.hasMenusOnSpecificDay(mCurrentSelectedDate)) {
                // A new adapter is built on every call because the pages depend on
                // mCurrentSelectedDate, which may have changed since the last call.
                MenuOverviewViewPagerAdapter adapter = new MenuOverviewViewPagerAdapter(
                        getChildFragmentManager(),
                        mMenuResponse.getCanteens(),
                        mCurrentSelectedDate);
                mViewPager.setAdapter(adapter);
                mViewPager.setCurrentItem(mCurrentPosition, true);
                // Only select the favorite canteen while on the first page
                if (mCurrentPosition == 0) {
                    String favoriteCanteen = "";
                    // search for the position of the favorite element
                    if (activity != null) {
                        favoriteCanteen = activity.getSharedPreferences(activity.getPackageName(),
                                Context.MODE_PRIVATE).getString("prefFavoriteMensa", "");
                    }
                    int selectedCanteenIndex = 0;
                    for (int i = 0; i < mMenuResponse.getCanteenNames().size(); i++) {
                        if (favoriteCanteen.equals(mMenuResponse.getCanteenNames().get(i))) {
                            selectedCanteenIndex = i;
                            break;
                        }
                    }
                    mViewPager.setCurrentItem(selectedCanteenIndex);
                }
                rootView.findViewById(R.id.tvNoMenu).setVisibility(View.GONE);
                rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                mViewPager.setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
                mViewPager.setVisibility(View.GONE);
                rootView.findViewById(R.id.tvNoMenu).setVisibility(View.VISIBLE);
            }
            // Both branches end here, so the title and the arrow and picker visibility always
            // follow the date just shown.
            setActionBarTitle();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Sets the title of the action bar according to the selected date
     */
    private void setActionBarTitle() {

        // The title is set only when the host is a BaseActivity. Today and tomorrow are judged
        // against the current clock on each call, so the same date can read as "tomorrow" and
        // later as "today".
        if (getActivity() instanceof BaseActivity) {
            if (DateUtil.isSameDay(System.currentTimeMillis(), mCurrentSelectedDate)) {
                mTitle = getString(R.string.canteen_menu_today);
            } else if (DateUtil.isNextDay(System.currentTimeMillis(), mCurrentSelectedDate)) {
                mTitle = getString(R.string.canteen_menu_tomorrow);
            } else {
                mTitle = sSimpleDateFormat.format(mCurrentSelectedDate);
            }
            ((BaseActivity) getActivity()).setToolbarTitle(getTitle());
        }
    }

    private void showDatePicker() {

        // The selected date is clamped into the range the response covers before the dialog opens.
        // The field itself is changed, even if the user then cancels.
        if (mCurrentSelectedDate < mMenuResponse.getMinDate()) {
            mCurrentSelectedDate = mMenuResponse.getMinDate();
        } else if (mCurrentSelectedDate > mMenuResponse.getMaxDate()) {
            mCurrentSelectedDate = mMenuResponse.getMaxDate();
        }

        // Load Calendar (selected date) and set its data
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCurrentSelectedDate);

        // now create datepickerdialog with selected date
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        // Calculate min date and overwrite if it is in the history
        Calendar minDate = Calendar.getInstance();
        // The lower bound is the later of the backend minimum and now, so past days are not
        // offered even when the data still covers them.
        minDate.setTimeInMillis(Math.max(mMenuResponse.getMinDate(), System.currentTimeMillis()));
        datePickerDialog.setMinDate(minDate);

        // set max date as received from backend
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTimeInMillis(mMenuResponse.getMaxDate());
        datePickerDialog.setMaxDate(maxDate);

        // If the minimum and maximum fall in the same year Y, the year range is Y to Y+1.
        // Otherwise it is exactly the minimum year to the maximum year.
        datePickerDialog.setYearRange(minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR) +
                (minDate.get(Calendar.YEAR) != maxDate.get(Calendar.YEAR) ? 0 : 1));
        if (getActivity() != null) {
            datePickerDialog.show(getActivity().getFragmentManager(), "menuDatePickerDialog");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int position) {
        // Tracked here, rather than read from the pager on demand, so that the arrow handlers and
        // showMenus share one position.
        mCurrentPosition = position;
        if (getActivity() != null) {
            // reinitialize the options menu
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // Pull-to-refresh is allowed only while the pager is idle, so a horizontal swipe between
        // canteens does not also start a refresh.
        mSwipeRefresh.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }

    @Override
    public void onDatePicked(long date) {
        // Shared entry for every date change: set the date, then rebuild the pager, title and menu
        // from the stored response without a new request.
        mCurrentSelectedDate = date;
        showMenus();
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

        // The calendar starts at the current moment and only year, month and day are replaced, so
        // the current time of day is carried into the selected date.
        Calendar calendar = Calendar.getInstance(Locale.GERMANY);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        onDatePicked(calendar.getTimeInMillis());
    }

    @Override
    public void onResponse(MenuResponse menuResponse, int code) {
        // A response that arrives after the fragment is detached is dropped before it touches any
        // view.
        if (getActivity() == null) {
            return;
        }

        // The first answer turns pull-to-refresh on, and a running refresh spinner is stopped
        // before the new data is shown.
        mSwipeRefresh.setEnabled(true);
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
        mMenuResponse = menuResponse;
        showMenus();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The response is stored under "menues" together with its last-modified value for the
            // "prefLastModifiedMenus" key, which the next request reads back and onErrorResponse
            // uses as its fallback.
            LocalPersistence.writeObject(
                    activity,
                    "menues",
                    menuResponse,
                    "prefLastModifiedMenus",
                    menuResponse.getLastModified()
            );
        }
    }

    /**
     * Common display path for a response that may be missing: a non-null response is shown like
     * fresh data, while null shows the error view.
     */
    public void onFinished(MenuResponse response, VolleyError error) {
        if (response != null) {
            mMenuResponse = response;
            showMenus();
        } else {
            showErrorView(error);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() == null) {
            return;
        }
        mSwipeRefresh.setEnabled(true);
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
        // On a network failure the last persisted response is shown instead. If nothing was
        // persisted, onFinished shows the error view with a null error.
        MenuResponse response = LocalPersistence.readObject(getActivity(),
                "menues", MenuResponse.class);
        // check if there is any menu data available.
        onFinished(response, null);
    }

    @Override
    public void onRefresh() {
        // The error view is hidden first so the pager or no-menu view can replace it. The request
        // is then repeated exactly as in onCreateView.
        hideErrorView();
        if (getActivity() == null) {
            return;
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        ServiceInterface serviceInterface = ServiceInterface.getInstance(getActivity());
        serviceInterface.getMenus(
                this,
                this,
                sharedPreferences.getString("prefLastModifiedMenus", "0")
        );
    }
}
