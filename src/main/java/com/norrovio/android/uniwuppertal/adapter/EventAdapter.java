/*
 * Binds a list of events to rows that group them under month headings and per-day date labels.
 * initMaps runs once in the constructor and records, for each month and each start date, the
 * position where it first appears; onBindViewHolder shows the month title and the day labels only
 * at those positions. A click on an event's body goes through the holder to the
 * OnEventItemClickListener along with the clicked position. The grouping relies on events that
 * share a month or a start date sitting next to each other in the list.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.util.EventUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * This adapter handles all the {@link EventsResponse.EventItem}s of an event list.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventListViewHolder> {

    private ArrayList<EventsResponse.EventItem> mEventList;
    private Context mContext;

    private OnEventItemClickListener mOnEventItemClickListener;

    /**
     * Maps the position of the first event of each month to that event's month-in-year string;
     * filled by initMaps.
     */
    private HashMap<Integer, String> mSectionMap;
    /**
     * Maps the position of the first event of each start date to that date string.
     */
    private HashMap<Integer, String> mDateMap;

    public EventAdapter(Context context, ArrayList<EventsResponse.EventItem> eventList,
                        OnEventItemClickListener onEventItemClickListener) {
        mContext = context;
        mEventList = eventList;
        mOnEventItemClickListener = onEventItemClickListener;
        // The maps reflect the list as it is now; if the list changes, they must be rebuilt for
        // the headers to match.
        initMaps();
    }

    @NonNull
    @Override
    public EventListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_events, parent, false);
        return new EventListViewHolder(view, mOnEventItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull EventListViewHolder holder, int position) {
        EventsResponse.EventItem eventItem = mEventList.get(position);

        // Only the first event of a month shows the heading; the first row of the list gets no top
        // margin, and later headings get divider_height above them.
        if (mSectionMap.containsKey(position)) {
            holder.mTvSectionTitle.setVisibility(View.VISIBLE);
            // The title text comes from getReadableMonth, while the map was keyed on
            // getReadableMonthInYear.
            holder.mTvSectionTitle.setText(eventItem.getReadableMonth().toUpperCase(Locale.getDefault()));

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mTvSectionTitle.getLayoutParams();

            if (position == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.divider_height), 0, 0);
            }

            holder.mTvSectionTitle.setLayoutParams(params);
        } else {
            holder.mTvSectionTitle.setVisibility(View.GONE);
        }

        // The same LayoutParams object is changed in place and set back, so both branches set the
        // margin; a recycled holder would otherwise keep the old one.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mLlDate.getLayoutParams();

        if (mDateMap.containsKey(position)) {
            holder.mTvDayOfMonth.setVisibility(View.VISIBLE);
            holder.mTvDayOfWeek.setVisibility(View.VISIBLE);

            holder.mTvDayOfMonth.setText(eventItem.getReadableDayOfMonth());
            holder.mTvDayOfWeek.setText(eventItem.getReadableDayOfWeek());

            // A new date gets divider_height of space above it; later events on the same date sit
            // flush.
            params.setMargins(0, mContext.getResources().getDimensionPixelSize(R.dimen.divider_height), 0, 0);
        } else {
            // INVISIBLE rather than GONE keeps the date column's space, so events of the same day
            // stay aligned under the first one.
            holder.mTvDayOfMonth.setVisibility(View.INVISIBLE);
            holder.mTvDayOfWeek.setVisibility(View.INVISIBLE);

            params.setMargins(0, 0, 0, 0);
        }

        holder.mLlDate.setLayoutParams(params);

        // An item without a category shows its title alone, as in the detail.
        holder.mTvCategory.setText(eventItem.getCategory() == null ? eventItem.getTitle()
                : EventUtil.getColoredCategoryString(mContext, eventItem.getCategory().getId(),
                eventItem.getCategory().getTitle().toUpperCase(Locale.getDefault()) + ":", eventItem.getTitle()));

        if (!TextUtils.isEmpty(eventItem.getSpeaker())) {
            holder.mTvSpeaker.setVisibility(View.VISIBLE);
            holder.mTvSpeaker.setText(eventItem.getSpeaker());
        } else {
            holder.mTvSpeaker.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(eventItem.getTimeFrame())) {
            holder.mTvTimeFrame.setVisibility(View.VISIBLE);
            // The time frame is inserted into the event_clock format string.
            holder.mTvTimeFrame.setText(mContext.getString(R.string.event_clock, eventItem.getTimeFrame()));
        } else {
            holder.mTvTimeFrame.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mEventList.size();
    }

    // remembers the first position of every month and every start date for the section and date headers
    private void initMaps() {
        mSectionMap = new HashMap<>();
        mDateMap = new HashMap<>();

        // containsValue checks all stored strings, so only an item whose month or date has not
        // been seen before becomes a key. Example: months A, A, B give section entries at
        // positions 0 and 2, and an A reappearing at position 3 would get no heading.
        for (int i = 0; i < mEventList.size(); i++) {
            if (!mSectionMap.containsValue(mEventList.get(i).getReadableMonthInYear())) {
                mSectionMap.put(i, mEventList.get(i).getReadableMonthInYear());
            }

            if (!mDateMap.containsValue(mEventList.get(i).getReadableStartDate(mContext))) {
                mDateMap.put(i, mEventList.get(i).getReadableStartDate(mContext));
            }
        }
    }

    class EventListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTvSectionTitle;
        private TextView mTvDayOfMonth;
        private TextView mTvDayOfWeek;
        private TextView mTvCategory;
        private TextView mTvSpeaker;
        private TextView mTvTimeFrame;

        private ViewGroup mLlDate;
        private ViewGroup mLlEvent;

        private OnEventItemClickListener mOnEventItemClickListener;

        EventListViewHolder(View itemView, OnEventItemClickListener onEventItemClickListener) {
            super(itemView);
            mTvSectionTitle = itemView.findViewById(R.id.tvSectionTitle);
            mTvDayOfMonth = itemView.findViewById(R.id.tvDayOfMonth);
            mTvDayOfWeek = itemView.findViewById(R.id.tvDayOfWeek);
            mTvCategory = itemView.findViewById(R.id.tvCategory);
            mTvSpeaker = itemView.findViewById(R.id.tvSpeaker);
            mTvTimeFrame = itemView.findViewById(R.id.tvTimeFrame);

            mLlDate = itemView.findViewById(R.id.llDate);
            mLlEvent = itemView.findViewById(R.id.llEvent);

            mOnEventItemClickListener = onEventItemClickListener;

            // Only llEvent listens for clicks, so the section title and the date column do not
            // call the listener.
            mLlEvent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnEventItemClickListener != null) {
                // getAdapterPosition can return RecyclerView.NO_POSITION when the row is no longer
                // bound to data, and that value is passed on unchanged.
                mOnEventItemClickListener.onItemClicked(getAdapterPosition());
            }
        }
    }

    /**
     * Receives only the clicked position, which is an index into the list given to the adapter.
     */
    public interface OnEventItemClickListener {
        void onItemClicked(int position);
    }
}
