/*
 * Counts started activities in a static counter shared by all subclasses. When a stop brings the
 * count to zero, it clears MyIdCardsFragment.mPasswordConfirmed, so the confirmation lasts only
 * while one of these activities is started. The two barcode hooks add to and take from the same
 * counter.
 */
package com.norrovio.android.uniwuppertal.activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.norrovio.android.uniwuppertal.fragment.MyIdCardsFragment;

public abstract class BaseActivity extends AppCompatActivity {

    private static int activityCounter = 0;

    @Override
    protected void onStart() {
        super.onStart();

        activityCounter++;
    }

    @Override
    protected void onStop() {

        super.onStop();

        activityCounter--;
        if (activityCounter == 0) {
            MyIdCardsFragment.mPasswordConfirmed = false;
        }
    }

    /**
     * Must be paired with onStopBarcodeActivity; while raised, stopping this activity cannot bring
     * the count to zero.
     */
    public void onStartBarcodeActivity() {
        activityCounter++;
    }

    public void onStopBarcodeActivity() {
        activityCounter--;
    }

    /**
     * Convenient wrapper method to set title in {@link ActionBar}.
     */
    public void setToolbarTitle(String title) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle(title);
        }
    }

    /**
     * Convenient wrapper method to set title in {@link ActionBar}.
     */
    public void setToolbarTitle(int resId) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle(resId);
        }
    }
}
