/*
 * Uses list_divider_large in place of list_divider, set after the parent constructor has loaded
 * the default and checked the orientation.
 */
package com.norrovio.android.uniwuppertal.itemdecoration;

import android.content.Context;

import androidx.core.content.ContextCompat;

import de.uniwuppertal.campusapp.R;

public class PersonDividerItemDecoration extends DividerItemDecoration {

    public PersonDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
        mDivider = ContextCompat.getDrawable(context, R.drawable.list_divider_large);
    }
}
