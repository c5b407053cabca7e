package com.norrovio.android.uniwuppertal.util;

import androidx.appcompat.app.ActionBar;

/**
 * Class handling ActionBar functionality.
 */
public class ActionBarUtil {

    /**
     * Initializes the ActionBar.
     * @param actionBar ActionBar to initialize
     */
    public static void initActionBar(ActionBar actionBar) {
        // Show the up button in the ActionBar
        if (actionBar != null) {
            // Together these make the home icon act as up; its clicks arrive as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
}
