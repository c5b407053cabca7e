/*
 * Lists lecture halls grouped by accessibility feature: each Accessibility is a group headed by
 * its name, and its rooms are the children. It uses the mContext and mSearchString fields of
 * AbstractLectureHallListAdapter and fills the holders that class supplies through fillGroupView
 * and fillChildView. Room lists are sorted in place whenever data arrives, both in the constructor
 * and in updateItems.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.adapter.viewholder.ChildItemViewHolder;
import com.norrovio.android.uniwuppertal.adapter.viewholder.GroupViewHolder;
import com.norrovio.android.uniwuppertal.model.Accessibility;
import com.norrovio.android.uniwuppertal.model.AccessibilityRoom;

import de.uniwuppertal.campusapp.R;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.List;

public class LectureHallAccessibilityListAdapter extends AbstractLectureHallListAdapter {
    private List<Accessibility> mAccessibilityList;

    public LectureHallAccessibilityListAdapter(Context context, ArrayList<Accessibility> accessibilities) {
        mContext = context;
        // Every room list must be non-null here. The sort uses AccessibilityRoom's natural order
        // and reorders the caller's lists.
        for (Accessibility accessibility : accessibilities) {
            Collections.sort(accessibility.getRooms());
        }
        this.mAccessibilityList = accessibilities;
    }

    @Override
    public int getGroupCount() {
        return mAccessibilityList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final Accessibility accessibility = getGroup(groupPosition);
        // A missing group or a null room list counts as zero children.
        return (accessibility != null && accessibility.getRooms() != null ? accessibility.getRooms().size() : 0);
    }

    @Override
    public Accessibility getGroup(int groupPosition) {
        // A position past the end returns null instead of throwing.
        return groupPosition < mAccessibilityList.size() ? mAccessibilityList.get(groupPosition) : null;
    }

    @Override
    public AccessibilityRoom getChild(int groupPosition, int childPosition) {
        final Accessibility accessibility = getGroup(groupPosition);
        // Returns null when either the group or the room index is missing.
        return (accessibility != null && accessibility.getRooms() != null && accessibility.getRooms().size() > childPosition ? accessibility.getRooms().get(childPosition) : null);
    }


    @Override
    protected void fillGroupView(int groupPosition, GroupViewHolder holder) {
        final Accessibility accessibility = getGroup(groupPosition);
        // A missing group or a blank name shows an empty header.
        holder.tvSection.setText(accessibility != null && !TextUtils.isEmpty(accessibility.getName()) ? accessibility.getName() : "");
    }

    @Override
    protected void fillChildView(int groupPosition, int childPosition, ChildItemViewHolder holder) {
        final AccessibilityRoom room = getChild(groupPosition, childPosition);

        final SpannableString roomName = new SpannableString(room.getRoomName().toUpperCase());
        // Colors the first getKeycolorLength() characters of the uppercased name. That length must
        // not exceed the uppercased text.
        roomName.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(mContext.getResources(), R.color.keycolor, null)), 0, room.getKeycolorLength(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tvName.setText(createSpanForText(roomName));
    }

    /**
     * The search string is stored before the list is swapped and the views are refreshed, so
     * rebound rows see the new value; room lists are sorted the same way as in the constructor.
     */
    public void updateItems(ArrayList<Accessibility> accessibilities, String searchString) {
        this.mSearchString = searchString;
        for (Accessibility accessibility : accessibilities) {
            Collections.sort(accessibility.getRooms());
        }
        this.mAccessibilityList = accessibilities;
        notifyDataSetChanged();
    }
}
