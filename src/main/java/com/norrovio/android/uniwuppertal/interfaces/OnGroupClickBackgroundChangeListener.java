/*
 * Restyles an expandable list group header when it is clicked, based on its state before the
 * click. A group that was expanded has its chevron rotated from -180 back to 0 degrees and gets
 * the normal color and normal text. A collapsed group is rotated from 0 to 180 and gets the
 * expanded color and bold text.
 */
package com.norrovio.android.uniwuppertal.interfaces;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import de.uniwuppertal.campusapp.R;

public class OnGroupClickBackgroundChangeListener implements ExpandableListView.OnGroupClickListener {

    private int mColor;
    private int mColorExpanded;

    /**
     * The expanded color id comes before the normal one.
     */
    public OnGroupClickBackgroundChangeListener(Context context, @ColorRes int colorExpandedId, @ColorRes int colorId) {
        this.mColor = ContextCompat.getColor(context, colorId);
        this.mColorExpanded = ContextCompat.getColor(context, colorExpandedId);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        View chevron = view.findViewById(R.id.ivExpander);
        TextView sectionText = view.findViewById(R.id.tvSection);

        if (parent.isGroupExpanded(groupPosition)) {
            ObjectAnimator.ofFloat(chevron, View.ROTATION, -180.f, 0).start();
            view.setBackgroundColor(mColor);
            sectionText.setTypeface(null, Typeface.NORMAL);
        } else {
            ObjectAnimator.ofFloat(chevron, View.ROTATION, 0, 180.f).start();
            view.setBackgroundColor(mColorExpanded);
            sectionText.setTypeface(null, Typeface.BOLD);
        }

        // Returning false leaves the click unhandled, so the list still expands or collapses the
        // group itself.
        return false;
    }
}
