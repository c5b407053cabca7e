package com.norrovio.android.uniwuppertal.itemdecoration;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dividers of the canteen menu list. SKELETON.
 */
public class CanteenDividerItemDecoration extends RecyclerView.ItemDecoration {
    public CanteenDividerItemDecoration(Context context, int orientation) {
    }
}
