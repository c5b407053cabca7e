/*
 * Base for expandable lecture-hall lists: it builds and recycles group and child rows, caches
 * their widgets in view holders kept as view tags, and leaves the row content to subclasses
 * through fillGroupView and fillChildView. Group rows also show whether they are expanded by
 * rotating the expander icon, switching the background and bolding the title. createSpanForText
 * bolds each case-insensitive match of mSearchString in a label, for use by subclasses.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.adapter.viewholder.ChildItemViewHolder;
import com.norrovio.android.uniwuppertal.adapter.viewholder.GroupViewHolder;
import com.norrovio.android.uniwuppertal.model.Room;

import de.uniwuppertal.campusapp.R;

public abstract class AbstractLectureHallListAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows and to look up colors, so it must be non-null before the list asks for
     * any view.
     */
    protected Context mContext;
    /**
     * Text to highlight; null or empty turns highlighting off. createSpanForText lowercases it in
     * place.
     */
    String mSearchString;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only a new row inflates and finds its views; a recycled row reuses the holder from its
        // tag, so every group row's tag holds a GroupViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header_expandable_default, parent, false);
            GroupViewHolder viewHolder = new GroupViewHolder();
            viewHolder.tvSection = convertView.findViewById(R.id.tvSection);
            viewHolder.ivExpander = convertView.findViewById(R.id.ivExpander);
            convertView.setTag(viewHolder);
        }
        GroupViewHolder viewHolder = (GroupViewHolder) convertView.getTag();
        // Runs before the expansion styling below, so the typeface and background set there
        // override anything fillGroupView sets on the same views.
        fillGroupView(groupPosition, viewHolder);
        if (isExpanded) {
            // The icon is flipped 180 degrees when the group is expanded and reset to 0 when it is
            // collapsed. Both branches set all three properties because a recycled view keeps the
            // previous row's state.
            viewHolder.ivExpander.setRotation(180);
            convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent, null));
            viewHolder.tvSection.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.ivExpander.setRotation(0);
            convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.background, null));
            viewHolder.tvSection.setTypeface(null, Typeface.NORMAL);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_lecture_hall, parent, false);
            ChildItemViewHolder viewHolder = new ChildItemViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.flContainer = convertView.findViewById(R.id.flContainer);
            convertView.setTag(viewHolder);
        }
        ChildItemViewHolder viewHolder = (ChildItemViewHolder) convertView.getTag();
        // Child holders cache only the name text and the container; the subclass decides what goes
        // into the container.
        fillChildView(groupPosition, childPosition, viewHolder);
        return convertView;
    }

    protected abstract void fillGroupView(int groupPosition, GroupViewHolder viewHolder);

    protected abstract void fillChildView(int groupPosition, int childPosition, ChildItemViewHolder viewHolder);

    @Override
    public Room getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, and hasStableIds returning false tells the list that they can
        // change when the data changes.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    Spannable createSpanForText(SpannableString span) {
        // set all text matching search string to bold
        if (!TextUtils.isEmpty(mSearchString)) {
            // Both the search string and a copy of the text are lowercased, so matching ignores
            // case, while the spans go on the original text at the same indices.
            mSearchString = mSearchString.toLowerCase();
            StringBuilder spanBuilder = new StringBuilder(span.toString().toLowerCase());
            // Example: for "hs" in "HS 14 / hs 15", the lowercased copy "hs 14 / hs 15" matches at
            // 0 and 8, so the spans bold [0,2) and [8,10).
            int startIndex = spanBuilder.indexOf(mSearchString);
            while (startIndex >= 0 && startIndex <= spanBuilder.length()) {
                span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + mSearchString.length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                // The next search starts after the end of the current match, so overlapping
                // occurrences are not bolded twice; the loop ends when indexOf returns -1.
                startIndex = spanBuilder.indexOf(mSearchString, startIndex + mSearchString.length());
            }
        }
        return span;
    }

}
