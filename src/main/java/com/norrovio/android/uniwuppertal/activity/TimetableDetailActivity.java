/*
 * Shows a swipeable pager of campus timetables and keeps it current by fetching the timetable
 * again. The first pages are built from the "timetableItems" extra in getPagingAdapter. Fetches
 * start on creation, on page selection, on pull-to-refresh and from a repeating 30-second timer,
 * and all of them go through startUpdate, which allows one request at a time through mIsUpdating.
 * Both the response and the error callback clear that flag and stop the refresh spinner. The timer
 * runs on a shared main-thread handler and holds the activity only weakly, so it stops once the
 * activity is collected or marked destroyed.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.adapter.TimetableViewPagerAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;

import de.uniwuppertal.campusapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TimetableDetailActivity extends AbstractViewPagerActivity implements SwipeRefreshLayout.OnRefreshListener,
        Response.Listener<TimetableResponse>, Response.ErrorListener {

    /**
     * Delay in milliseconds between automatic refreshes, so 30000 gives one fetch every 30
     * seconds.
     */
    private static final int UPDATE_INTERVAL = 30000;
    /**
     * Static and bound to the main looper, so queued UpdateRunnables run on the UI thread; every
     * instance of this activity shares this one handler.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    private TimetableViewPagerAdapter mAdapter;

    /**
     * Set by startUpdate and cleared by both response callbacks; while it is true, further update
     * requests are dropped rather than queued.
     */
    private boolean mIsUpdating = false;
    /**
     * Read by UpdateRunnable so the repeating refresh chain ends after onDestroy.
     */
    private boolean mIsDestroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeRefreshLayout.setEnabled(true);
        // A pull-to-refresh gesture calls onRefresh, which goes through the same single-request
        // guard as the timer.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mIsDestroyed = false;
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.drawer_timetable);
        }
        // Fetches once right away; autoRefresh then schedules the next fetch 30 seconds later.
        startUpdate();
        autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroyed = true;
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        invalidateOptionsMenu();
        // Each page change asks for a fetch, but if one is already pending the call is ignored and
        // the page waits for that result.
        startUpdate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // Pull-to-refresh is enabled only while the pager is idle, so a vertical pull cannot start
        // while pages are being dragged or are settling.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    @Override
    protected FragmentStatePagerAdapter getPagingAdapter(Bundle args) {
        // Builds a new adapter only from the extras; a missing "timetableItems" entry gives an
        // empty list.
        if (args != null) {
            @SuppressWarnings("unchecked")
            ArrayList<TimetableResponse.Campus> campuses = (ArrayList<TimetableResponse.Campus>) args
                    .getSerializable("timetableItems");
            if (campuses == null) {
                campuses = new ArrayList<>();
            }
            mAdapter = new TimetableViewPagerAdapter(getSupportFragmentManager(), campuses);
        }
        // When args is null, this returns whichever adapter was built earlier, which may be null.
        return mAdapter;
    }

    @Override
    public void onRefresh() {
        startUpdate();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the spinner stops and the guard clears, but the pages keep their current
        // data.
        mSwipeRefreshLayout.setRefreshing(false);
        mIsUpdating = false;
    }

    @Override
    public void onResponse(TimetableResponse response, int statusCode) {
        // Results are applied only once the visible page's fragment exists, but the spinner stops
        // and mIsUpdating is reset either way so the next startUpdate can fire.
        if (mAdapter != null && mAdapter.getFragmentAtPosition(mCurrentPosition) != null) {
            ArrayList<TimetableResponse.Campus> campuses = response.getCampus();
            mAdapter.setItems(campuses);
            // Only the visible page's fragment gets its data directly, and it takes the campus at
            // the same index as the page position.
            mAdapter.getFragmentAtPosition(mCurrentPosition).setCampus(campuses.get(mCurrentPosition));
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mIsUpdating = false;
    }

    /**
     * Example: if the timer fires while a pull-to-refresh fetch is still pending, mIsUpdating is
     * true and this call does nothing.
     */
    private void startUpdate() {
        if (!mIsUpdating) {
            ServiceInterface.getInstance(this).getTimetable(this, this);
            mIsUpdating = true;
        }
    }

    private void autoRefresh() {
        // A weak reference, so a pending runnable does not keep a finished activity reachable.
        UpdateRunnable updateRunnable = new UpdateRunnable(new WeakReference<>(this));
        sHandler.postDelayed(updateRunnable, UPDATE_INTERVAL);
    }

    /**
     * Static nested class, so it carries no hidden reference to the activity beyond the weak one.
     */
    private static class UpdateRunnable implements Runnable {
        private WeakReference<TimetableDetailActivity> mActivityReference;

        UpdateRunnable(WeakReference<TimetableDetailActivity> activityRef) {
            mActivityReference = activityRef;
        }

        @Override
        public void run() {
            TimetableDetailActivity timetableDetailActivity = mActivityReference.get();
            // Each run schedules the next one, so the chain repeats every interval until the
            // activity is destroyed or collected.
            if (timetableDetailActivity != null && !timetableDetailActivity.mIsDestroyed) {
                timetableDetailActivity.startUpdate();
                timetableDetailActivity.autoRefresh();
            }
        }

    }
}
