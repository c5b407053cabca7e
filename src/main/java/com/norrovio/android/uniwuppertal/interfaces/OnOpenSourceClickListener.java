/*
 * Callback that receives the position of a clicked list item.
 */
package com.norrovio.android.uniwuppertal.interfaces;

public interface OnOpenSourceClickListener {
    void onItemClicked(int position);
}
