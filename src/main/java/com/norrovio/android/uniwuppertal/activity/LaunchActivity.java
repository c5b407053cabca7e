package com.norrovio.android.uniwuppertal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;

import de.uniwuppertal.campusapp.R;

import java.lang.ref.WeakReference;

/**
 * <b>Splash screen activity</b><br/>
 * This class displays a random background image for 3 seconds.
 * Afterwards the {@link NavDrawerActivity} will be started as next view.
 *
 */
public class LaunchActivity extends AppCompatActivity {

    /**
     * Static and bound to the main looper, so it outlives each instance. Pending callbacks must
     * therefore be removed in onStop.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);
        ((ImageView) findViewById(R.id.ivLaunch)).setImageResource(((UniApplication) getApplication()).getRandomBackgroundResource());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting in onResume restarts the full 3 second wait on each return to the foreground,
        // since onStop removed the earlier callback.
        waitToStartNavDrawerActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mHandler != null && mRunnable != null) {
            // Without this, NavDrawerActivity would still open after the user left the splash
            // screen.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Starts the {@link NavDrawerActivity} after a delay of 3 seconds.
     */
    private void waitToStartNavDrawerActivity() {
        mRunnable = new StartActivityRunnable(new WeakReference<>(this));
        mHandler.postDelayed(mRunnable, CommonConstants.LAUNCH_TIME);
    }

    /**
     * Starts the {@link NavDrawerActivity} and finishes the {@link LaunchActivity} without a transition animation.
     */
    private void startActivity() {
        Intent navDrawerActivityIntent = new Intent(LaunchActivity.this, NavDrawerActivity.class);
        startActivity(navDrawerActivityIntent);
        finish();
        // Passing 0 for both animations suppresses the transition between splash and drawer.
        overridePendingTransition(0, 0);
    }

    /**
     * Static class holding only a weak reference to the {@link LaunchActivity}, so the pending callback does not keep it alive.
     */
    private static class StartActivityRunnable implements Runnable {

        private WeakReference<LaunchActivity> mWeakReference;

        StartActivityRunnable(WeakReference<LaunchActivity> pLaunchActivityWeakReference) {
            mWeakReference = pLaunchActivityWeakReference;
        }

        @Override
        public void run() {
            LaunchActivity launchActivity = mWeakReference.get();
            if (launchActivity != null) {
                launchActivity.startActivity();
            }
        }
    }
}
