package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.model.LectureDate;
import com.norrovio.android.uniwuppertal.model.SchedulesResponse;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Adapter for schedule classes to fill data into list view.
 */
public class SchedulesAdapter extends ArrayAdapter<SchedulesResponse>
        implements View.OnClickListener {

    /**
     * Rows come from mClasses, not from ArrayAdapter's own list (the super constructor receives no
     * items). getCount and getView therefore both index mClasses.
     */
    private ArrayList<SchedulesResponse.Class> mClasses;
    /**
     * Day timestamp used to pick each class's lecture date for that day.
     */
    private long mDay;
    /**
     * Pixel width applied to the time column of each newly inflated row.
     */
    private int mColumnWidth;

    private final RoomsUtil mRoomsUtil;

    public SchedulesAdapter(Context context, int layoutResourceId,
                            ArrayList<SchedulesResponse.Class> classes, long day, int columnWidth) {
        super(context, layoutResourceId);
        mClasses = classes;
        mDay = day;
        mColumnWidth = columnWidth;
        mRoomsUtil = RoomsUtil.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // list item container with schedule information
        ViewHolder holder;

        if (convertView == null) {
            // create new view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_item_schedules, parent, false);

            // create view holding list data
            holder = new ViewHolder();

            // llTime holds the time column, sized to the given column width
            holder.llTime = convertView.findViewById(R.id.llTime);
            // The width is set only when a row is inflated. Recycled rows keep it because
            // mColumnWidth never changes after construction.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.llTime.getLayoutParams();
            layoutParams.width = mColumnWidth;
            holder.llTime.setLayoutParams(layoutParams);

            // llInformationContainer is parent container of details like classes number, name, etc.
            holder.llInformationContainer = convertView.findViewById(R.id.llInformationContainer);

            // store view components in ViewHolder class
            holder.tvNumber = convertView.findViewById(R.id.tvNumber);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvInstructor = convertView.findViewById(R.id.tvInstructor);
            holder.tvStart = convertView.findViewById(R.id.tvStart);
            holder.tvEnd = convertView.findViewById(R.id.tvEnd);

            holder.tvRoom = convertView.findViewById(R.id.tvRoom);

            holder.vScheduleState = convertView.findViewById(R.id.vScheduleState);

            // store views in tag for later use
            convertView.setTag(holder);
        } else {
            // re-use view
            holder = (ViewHolder) convertView.getTag();
        }

        // get schedule information for selected list position
        SchedulesResponse.Class currentClass = mClasses.get(position);

        // get lecture date for current week day
        LectureDate currentLecture = currentClass.getLectureDateForDay(mDay);

        // fill in data from model object to view
        holder.tvStart.setText(currentLecture.getStartTime());
        holder.tvEnd.setText(currentLecture.getEndTime());
        holder.tvNumber.setText(currentClass.getNumber());
        holder.tvName.setText(currentClass.getTitle());
        holder.tvInstructor.setText(currentClass.getInstructors());

        // Set on every bind, so recycled rows always show the state bar.
        holder.vScheduleState.setVisibility(View.VISIBLE);

        // set color depending on schedule state
        Context context = getContext();
        // Allowed classes and classes still in selection get different bar colours.
        if (currentClass.isAllowed()) {
            // "allowed" state color
            holder.vScheduleState.setBackgroundColor(ResourcesCompat
                    .getColor(context.getResources(), R.color.schedule_allowed, null));
        } else {
            // "in selection" state color
            holder.vScheduleState.setBackgroundColor(ResourcesCompat
                    .getColor(context.getResources(), R.color.schedule_in_selection, null));
        }

        // get full room title with room id if available, or just room title or room id
        String room = currentLecture.getRoom();
        String roomId = currentLecture.getRoomId();

        // Builds the room label. Room "A" with id "A.01" gives "A, A.01". Equal values show once,
        // only an id shows the id, and only a room name stays as it is.
        if (!TextUtils.isEmpty(room) && !TextUtils.isEmpty(roomId) && !room.equals(roomId)) {

            room = room + ", " + roomId;
        } else if (!TextUtils.isEmpty(roomId)) {

            room = roomId;
        }

        if (!TextUtils.isEmpty(room)) {
            // Text, visibility and colour are set on every bind so a recycled row drops the
            // previous row's room state. The highlight needs a loaded room list and looks up
            // roomId, not the combined label.
            holder.tvRoom.setText(room);
            holder.tvRoom.setVisibility(View.VISIBLE);

            // set room number color depending on availability of room information (alias "roomId")
            if (mRoomsUtil.isRoomListLoaded()
                    && mRoomsUtil.findRoom(roomId) != null) {
                // highlight room (value is room id)
                holder.tvRoom.setTextColor(ResourcesCompat
                        .getColor(context.getResources(), R.color.keycolor, null));
                holder.tvRoom.setTag(roomId);
                holder.tvRoom.setOnClickListener(this);
            } else {
                // no room information found, show in subtext color
                holder.tvRoom.setTextColor(ResourcesCompat
                        .getColor(context.getResources(), R.color.subtext, null));
                holder.tvRoom.setClickable(false);
            }

        } else {
            // Hidden when both room and room id are empty.
            holder.tvRoom.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public int getCount() {
        return mClasses.size();
    }

    /**
     * Registered on the room of a row whose room is known; its tag is the room id.
     */
    @Override
    public void onClick(View v) {
        // start room intent for the room id of the clicked room
        String room = (String) v.getTag();

        IntentUtil.startRoomIntent(getContext(), room);
    }

    /**
     * ViewHolder for list items.
     */
    private static class ViewHolder {
        LinearLayout llTime, llInformationContainer;
        TextView tvNumber, tvInstructor, tvStart, tvEnd, tvRoom;
        public TextView tvName;
        View vScheduleState;
    }
}
