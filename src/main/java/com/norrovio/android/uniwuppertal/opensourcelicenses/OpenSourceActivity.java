package com.norrovio.android.uniwuppertal.opensourcelicenses;

import android.os.Bundle;
import android.view.MenuItem;

import com.norrovio.android.uniwuppertal.UniApplication;
import com.norrovio.android.uniwuppertal.activity.BaseActivity;
import com.norrovio.android.uniwuppertal.util.ActionBarUtil;

import de.uniwuppertal.campusapp.R;

/**
 * Activity to show a list of open source licenses used in this application.
 */
public class OpenSourceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the toolbar and container are looked up below.
        setContentView(R.layout.activity_open_source);

        // Use the toolbar of this app instead of the action bar
        setSupportActionBar(findViewById(R.id.toolbar));

        // Called after setSupportActionBar so the up button is enabled on the toolbar, not on a
        // missing default bar.
        ActionBarUtil.initActionBar(getSupportActionBar());

        // The resource id comes from UniApplication and is applied to the root container each time
        // the activity is created.
        int randomBlurredBgImg = ((UniApplication) getApplication()).getRandomBlurredBackgroundResource();
        findViewById(R.id.llOpenSourceContainer).setBackgroundResource(randomBlurredBgImg);

        // Set the toolbar title
        setToolbarTitle(getString(R.string.open_source_licenses));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes this activity rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
