/*
 * Shows the ID card detail fragment for the card type passed in the argCard extra, over a randomly
 * chosen blurred background, together with a live clock. The Chronometer serves only as a
 * once-per-tick trigger: its tick listener overwrites the elapsed-time text with the current time
 * formatted by DateUtil. onResume restarts it and onPause stops it, so the clock updates only
 * while the screen is active.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.fragment.MyIdCardsDetailFragment;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;
import com.norrovio.android.uniwuppertal.util.DateUtil;

import de.uniwuppertal.campusapp.R;

import java.util.Date;

public class MyIdCardsDetailActivity extends BaseActivity
{
    private Chronometer mChronometer;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_id_cards_detail);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBarUtil.initActionBar(getSupportActionBar());

        if (getIntent() != null)
        {
            // A missing argCard extra falls back to CARD_TYPE_NONE.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.contentFrame, MyIdCardsDetailFragment.newInstance(getIntent().getIntExtra("argCard", CommonConstants.CARD_TYPE_NONE)))
                    .commit();
        } else
        {
            finish();
        }

        final View flRoot = findViewById(R.id.flRoot);
        // The background is set only if the layout contains a view with this id.
        if (flRoot != null)
        {
            flRoot.setBackgroundResource(((UniApplication) getApplication()).getRandomBlurredBackgroundResource());
        }
        mChronometer = findViewById(androidx.media.R.id.chronometer);
        // Each tick replaces the chronometer's own elapsed text with the current clock time.
        mChronometer.setOnChronometerTickListener(chronometer -> mChronometer.setText(currentTimeString()));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The base only drives tick timing, because the elapsed value is never shown.
        mChronometer.setBase(SystemClock.elapsedRealtime());
        // Sets the text at once so the clock time is visible before the first tick.
        mChronometer.setText(currentTimeString());
        mChronometer.start();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops ticking, and so clock updates, while the activity is paused.
        mChronometer.stop();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private String currentTimeString()
    {
        return DateUtil.getLongTimeFormat(this, new Date());
    }
}
