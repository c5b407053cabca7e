/*
 * Creates a TextView that fills the parent's width inside a LinearLayout. It takes a text size in
 * sp, a top margin in dp, an optional bold and/or italic sans-serif typeface and the app's text
 * color.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.uniwuppertal.campusapp.R;

public class ViewCreatorFactory {

    public static TextView createTextView(Context context, int textSize, int topMarginDp, boolean bold, boolean italic) {

        final TextView textView = new TextView(context);
        // Converts dp to pixels using the display density and truncates the result; 8 dp at
        // density 2.0 gives 16 px.
        final int topMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topMarginDp, context.getResources().getDisplayMetrics());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, topMarginPx, 0, 0);

        textView.setLayoutParams(params);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // The combined case is tested first because each single-flag branch would otherwise catch
        // it. With neither flag set, the default typeface is kept.
        if (bold && italic) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD_ITALIC));
        } else if (bold) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        } else if (italic) {
            textView.setTypeface(Typeface.create("sans-serif", Typeface.ITALIC));
        }

        textView.setTextColor(ContextCompat.getColor(context, R.color.text));
        return textView;
    }
}
