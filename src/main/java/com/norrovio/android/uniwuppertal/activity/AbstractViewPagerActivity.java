/*
 * Base for detail screens that page through items with a ViewPager and back and forward toolbar
 * items. onCreate reads "position" and "title" from the intent extras and asks the subclass for an
 * adapter. Without one it either finishes with a toast or, when canLoadDetails is true, shows a
 * progress bar and calls loadDetails, which is expected to call finishedLoading. onPageSelected
 * keeps mCurrentPosition in step and invalidates the menu, so onPrepareOptionsMenu can disable the
 * arrows at either end.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;

import de.uniwuppertal.campusapp.R;

public abstract class AbstractViewPagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The index of the page now shown; the arrows move to this value plus or minus one.
     */
    protected int mCurrentPosition;

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stays null until an adapter is set, either here or in finishedLoading.
     */
    protected ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager_detail);

        Toolbar toolbarView = findViewById(R.id.toolbar);
        setSupportActionBar(toolbarView);
        ActionBarUtil.initActionBar(getSupportActionBar());

        Intent intent = getIntent();
        // With no intent or no extras, the screen opens at position 0 with an empty title.
        Bundle args = (intent != null) ? intent.getExtras() : null;
        int position = 0;
        String title = "";
        if (args != null) {
            position = args.getInt("position", position);
            title = args.getString("title", title);
        }

        setToolbarTitle(title);

        FragmentStatePagerAdapter adapter = getPagingAdapter(args);
        if (adapter == null) {
            if (!canLoadDetails()) {
                Toast.makeText(AbstractViewPagerActivity.this, R.string.nd_error_no_entries, Toast.LENGTH_SHORT).show();
                // finish() does not return early, so the rest of onCreate still runs.
                finish();
            } else {
                findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
                // mSwipeRefreshLayout is only assigned below, so it is still null if loadDetails
                // touches it synchronously.
                loadDetails(args);
            }
        } else {
            mViewPager = findViewById(R.id.viewPager);
            mViewPager.addOnPageChangeListener(this);
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(position, true);
            mCurrentPosition = position;
        }

        mSwipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh stays off here; a subclass would have to turn it on.
        mSwipeRefreshLayout.setEnabled(false);

        ImageView background = findViewById(R.id.ivBackground);
        background.setImageResource(((UniApplication) getApplication()).getRandomBlurredBackgroundResource());
    }

    protected boolean canLoadDetails() {
        return false;
    }

    abstract protected FragmentStatePagerAdapter getPagingAdapter(Bundle bundle);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.detail_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem itemBack = menu.findItem(R.id.menu_back);
        MenuItem itemForward = menu.findItem(R.id.menu_forward);

        // A menu without both arrow items skips the arrow logic.
        if (itemBack == null || itemForward == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        if (mViewPager != null && mViewPager.getAdapter() != null) {

            // With a single page, 0 equals getCount() - 1, so both arrows are disabled.
            if (mCurrentPosition == 0) {

                itemBack.setEnabled(false);
                if (mCurrentPosition == mViewPager.getAdapter().getCount() - 1) {
                    itemForward.setEnabled(false);
                } else {
                    itemForward.setEnabled(true);
                }

            } else if (mCurrentPosition == mViewPager.getAdapter().getCount() - 1) {
                itemBack.setEnabled(true);
                itemForward.setEnabled(false);
            } else {
                itemBack.setEnabled(true);
                itemForward.setEnabled(true);
            }
        } else {
            // No pages yet, or none could be loaded: there is nothing to page to.
            itemBack.setEnabled(false);
            itemForward.setEnabled(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_forward:

                // While no pager exists, the arrows are disabled in onPrepareOptionsMenu, which
                // keeps this and the back case from running.
                mViewPager.setCurrentItem(mCurrentPosition + 1, true);
                return true;

            case R.id.menu_back:

                mViewPager.setCurrentItem(mCurrentPosition - 1, true);
                return true;

            case android.R.id.home:

                // The up arrow in the toolbar acts like the system back button.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called by subclasses once loadDetails has a result. A null adapter shows an error text and
     * keeps the screen open, while onCreate finishes in that case.
     */
    protected void finishedLoading(FragmentStatePagerAdapter adapter, int position) {

        findViewById(R.id.pbLoading).setVisibility(View.GONE);
        if (adapter != null) {
            mViewPager = findViewById(R.id.viewPager);
            mViewPager.addOnPageChangeListener(AbstractViewPagerActivity.this);
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(position, true);
            mCurrentPosition = position;
            // The back and forward states follow the pages now there.
            invalidateOptionsMenu();

        } else {
            TextView errorView = findViewById(R.id.tvErrorText);
            errorView.setText(R.string.nd_error_no_entries);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // nothing to do
    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the index in step with swipes, so the arrows move relative to the page shown.
        mCurrentPosition = position;

        invalidateOptionsMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // nothing to do
    }

    /**
     * Does nothing by default; a subclass returning true from canLoadDetails must override this
     * and call finishedLoading.
     */
    protected void loadDetails(Bundle args) {
    }
}
