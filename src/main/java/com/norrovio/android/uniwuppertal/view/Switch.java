package com.norrovio.android.uniwuppertal.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The settings switch. Besides the usual calls it can change its state without telling its
 * listener, for restoring saved states and rolling back failed changes.
 */
public class Switch extends SwitchCompat {

    private OnCheckedChangeListener mListener;

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept so setChecked(boolean, false) can put it back.
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * @param notify false sets the state without the change listener hearing it
     */
    public void setChecked(boolean checked, boolean notify) {
        if (notify) {
            setChecked(checked);
        } else {
            super.setOnCheckedChangeListener(null);
            setChecked(checked);
            super.setOnCheckedChangeListener(mListener);
        }
    }
}
