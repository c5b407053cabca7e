/*
 * Groups lectures into expandable sections by the hour of their start time and shows each
 * lecture's number, title, times, instructors, room and comment. The constructor builds a list of
 * section titles and a map from each title to that hour's lectures. Every group or child lookup
 * goes through the title list first and then the map, so both must hold the same keys. Sections
 * are sorted by title, while lectures inside a section keep the order of the input list.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovio.android.uniwuppertal.model.LecturesResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for an expandable list of lectures grouped by their start hour
 */
public class ExpandableCoursesAdapter extends BaseExpandableListAdapter {

    /**
     * Section keys such as "09:00" in display order; the index is the group position.
     */
    private List<String> mSectionTitles;
    private Context mContext;
    /**
     * Lectures for each section key, in the order they arrived.
     */
    private HashMap<String, ArrayList<LecturesResponse.Lecture>> mLectureMap;

    public ExpandableCoursesAdapter(Context context, ArrayList<LecturesResponse.Lecture> lectureList) {
        this.mContext = context;
        setupSections(lectureList);
    }

    /**
     * Lectures starting at "10:15:00", "09:30:00" and "10:00:00" give titles ["10:00", "09:00"],
     * sorted to ["09:00", "10:00"], and "10:00" holds the first and third lecture. Each start
     * string needs at least two characters. The sort is textual, so keys are in hour order only
     * when hours have two digits.
     */
    private void setupSections(List<LecturesResponse.Lecture> lectureList) {
        mSectionTitles = new ArrayList<>();
        mLectureMap = new HashMap<>();

        for (int i = 0; i < lectureList.size(); i++) {
            final LecturesResponse.Lecture lecture = lectureList.get(i);
            String startTime = lecture.getStart().substring(0, 2) + ":00"; //e.g. "09:30:00".substring(0,2) + ":00"

            if (!mSectionTitles.contains(startTime)) {
                mSectionTitles.add(startTime);
                // A key seen for the first time gets a fresh list that already holds its first
                // lecture.
                mLectureMap.put(startTime, new ArrayList<LecturesResponse.Lecture>() {{
                    add(lecture);
                }});
            } else {
                ArrayList<LecturesResponse.Lecture> lecturesForStartTime = mLectureMap.get(startTime);
                if (lecturesForStartTime != null) {
                    lecturesForStartTime.add(lecture);
                    mLectureMap.put(startTime, lecturesForStartTime);
                }
            }
        }
        // Only the titles need sorting, because children are found through the map by title, not
        // by index.
        Collections.sort(mSectionTitles);
    }

    @Override
    public int getGroupCount() {
        return mSectionTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This relies on every title having a map entry, which setupSections ensures.
        return mLectureMap.get(mSectionTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSectionTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mLectureMap.get(mSectionTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, and hasStableIds is false, so ids are not meant
        // to identify items across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // get view holder so no need to lookup the views after inflating
        SectionViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header_expandable_default, parent, false);
            viewHolder = new SectionViewHolder();
            viewHolder.tvSection = convertView.findViewById(R.id.tvSection);
            viewHolder.ivExpander = convertView.findViewById(R.id.ivExpander);
            convertView.setTag(viewHolder);
        }
        // The holder is read from the tag for fresh and recycled headers alike.
        viewHolder = (SectionViewHolder) convertView.getTag();
        viewHolder.tvSection.setText(mSectionTitles.get(groupPosition));

        // The arrow turns 180 degrees when expanded and back to 0 otherwise. Both branches set it
        // because a recycled header may come in either state.
        if (isExpanded) {
            // rotate arrow to show the proper status
            viewHolder.ivExpander.setRotation(180);
        } else {
            viewHolder.ivExpander.setRotation(0);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_schedules, parent, false);
            viewHolder = new ItemViewHolder();
            viewHolder.llInformationContainer = convertView.findViewById(R.id.llInformationContainer);
            viewHolder.tvNumber = convertView.findViewById(R.id.tvNumber);
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            viewHolder.tvInstructor = convertView.findViewById(R.id.tvInstructor);
            viewHolder.tvStart = convertView.findViewById(R.id.tvStart);
            viewHolder.tvEnd = convertView.findViewById(R.id.tvEnd);
            viewHolder.tvRoom = convertView.findViewById(R.id.tvRoom);
            viewHolder.tvComment = convertView.findViewById(R.id.tvComment);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ItemViewHolder) convertView.getTag();

        // getChild throws on an unknown group or child, so this null check only covers a null
        // element stored in the list.
        LecturesResponse.Lecture lecture = (LecturesResponse.Lecture) getChild(groupPosition, childPosition);
        if (lecture != null) {
            viewHolder.tvNumber.setText(lecture.getNumber());
            viewHolder.tvName.setText(lecture.getTitle());
            // Shows "HH:MM" from a time such as "09:30:00", so start and finish need at least five
            // characters.
            viewHolder.tvStart.setText(lecture.getStart().substring(0, 5));
            viewHolder.tvEnd.setText(lecture.getFinish().substring(0, 5));
            // Each optional field sets its visibility in both branches, so a recycled row does not
            // keep another lecture's text visible.
            if (!TextUtils.isEmpty(lecture.getInstructors())) {
                viewHolder.tvInstructor.setText(lecture.getInstructors());
                viewHolder.tvInstructor.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvInstructor.setVisibility(View.GONE);
            }
            String room = lecture.getRoom();
            String roomId = lecture.getRoomId();
            // Room "Hall 1" with id "H1" gives "Hall 1, H1". Room "H1" with id "H1", or an empty
            // room with id "H1", gives "H1". With an empty id, the room name is used unchanged and
            // may be empty.
            if (!TextUtils.isEmpty(room) && !TextUtils.isEmpty(roomId) && !room.equals(roomId)) {
                room = room + ", " + roomId;
            } else if (!TextUtils.isEmpty(roomId)){
                room = roomId;
            }
            if (!TextUtils.isEmpty(room)) {
                viewHolder.tvRoom.setText(room);
                viewHolder.tvRoom.setTag(roomId);  // keep the room id on the view for further processing
                viewHolder.tvRoom.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvRoom.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(lecture.getComment())) {
                viewHolder.tvComment.setText(lecture.getComment());
                viewHolder.tvComment.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvComment.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Children report as selectable, so child clicks reach the list's listeners.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Get the lecture at the given position in the list of adapter.
     *
     * @return the lecture, or null if the position is out of range
     */
    public LecturesResponse.Lecture getLectureAtPosition(int groupPosition, int childPosition) {
        // Unlike getChild, this checks both indices and returns null instead of throwing.
        if (groupPosition >= 0 && groupPosition < mSectionTitles.size()) {
            List<LecturesResponse.Lecture> lectureList = mLectureMap.get(mSectionTitles.get(groupPosition));
            if (lectureList != null && childPosition >= 0 && childPosition < lectureList.size()) {
                return lectureList.get(childPosition);
            }
        }
        return null;
    }

    /**
     * This class is a ViewHolder for the header view
     */
    private static class SectionViewHolder {
        public TextView tvSection;
        public ImageView ivExpander;
    }

    /**
     * This class is a ViewHolder for the item view
     */
    private static class ItemViewHolder {
        public View llInformationContainer;
        public TextView tvNumber;
        public TextView tvName;
        public TextView tvInstructor;
        public TextView tvStart;
        public TextView tvEnd;
        public TextView tvRoom;
        public TextView tvComment;
    }
}
