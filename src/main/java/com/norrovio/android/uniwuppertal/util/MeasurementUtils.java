/*
 * Converts a length in density-independent pixels to pixels using the display metrics of the given
 * resources.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Helper for converting measurement units.
 */
public class MeasurementUtils {
    public static float pxFromDip(float dp, Resources resources) {
        // The result is an unrounded float; 16 dp at density 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
