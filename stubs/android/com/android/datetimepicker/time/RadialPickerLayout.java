// Stand-in for the AOSP datetimepicker library (com.android.datetimepicker), which no registry serves here:
// the view TimePickerDialog shows, holding the platform's time picker; handed to OnTimeSetListener.
package com.android.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {
    public RadialPickerLayout(Context context) {
        super(context);
    }
}
