/*
 * Binds a list of departures to RecyclerView rows, each showing stop name, direction, a line label
 * with an icon above it for the transport type, and a departure time. The time comes from the
 * departure timestamp measured against the clock when the row is bound. It is shown as a minute
 * count, an "immediately" label, or a clock time. The label then decides the text size and the
 * unit text beside it. The adapter keeps the list it was given rather than a copy.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.model.TimetableResponse;

import de.uniwuppertal.campusapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimetableDetailAdapter extends RecyclerView.Adapter<TimetableDetailAdapter.TimetableDetailViewHolder> {
    /**
     * Formats a timestamp as a 24-hour hours:minutes clock time with German locale. It is used
     * only for departures more than 20 minutes away.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.GERMANY);

    private ArrayList<TimetableResponse.Campus.Departure> mDepartures;

    public TimetableDetailAdapter(ArrayList<TimetableResponse.Campus.Departure> departures) {
        this.mDepartures = departures;
    }

    @Override
    public TimetableDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_timetable_detail, parent, false);
        return new TimetableDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimetableDetailViewHolder holder, int position) {
        // Positions index the list directly, so getItemCount must report its size.
        TimetableResponse.Campus.Departure item = mDepartures.get(position);

        holder.tvStart.setText(item.getStopName());
        holder.tvEnd.setText(item.getDirection());
        // Only types 1 to 4 set an icon; any other value clears the icon a recycled row showed.
        switch(item.getType()){
            case 1:
                holder.tvLine.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_train, 0, 0);
                break;
            case 2:
                holder.tvLine.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sbahn, 0, 0);
                break;
            case 3:
                holder.tvLine.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_schwebebahn, 0, 0);
                break;
            case 4:
                holder.tvLine.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bus, 0, 0);
                break;
            default:
                holder.tvLine.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
        }

        holder.tvLine.setText(item.getLine());

        Context context = holder.tvDepartureTime.getContext();
        // The label is fixed at bind time and does not move toward zero until the row is bound
        // again.
        String timeLabel = getTimeLabel(context, item.getTimestamp());

        holder.tvDepartureTime.setText(timeLabel);
        // A minute count has at most two characters, since counts above 20 become clock times like
        // "14:05". Longer labels are therefore a clock time or, if its text is longer than two
        // characters, the immediately label.
        if (timeLabel.length() > 2){
            holder.tvDepartureTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            if(timeLabel.equals(context.getString(R.string.immediately)))
                holder.tvDepartureUnit.setVisibility(View.GONE);
            else {
                holder.tvDepartureUnit.setText(context.getString(R.string.clock));
                holder.tvDepartureUnit.setVisibility(View.VISIBLE);
            }
        } else {
            holder.tvDepartureTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 31);
            // The unit is made visible again because a recycled row may have hidden it for an
            // immediate departure.
            holder.tvDepartureUnit.setVisibility(View.VISIBLE);
            // Only a count of exactly one takes the singular unit.
            if (timeLabel.equals("1"))
                holder.tvDepartureUnit.setText(context.getString(R.string.minute));
            else
                holder.tvDepartureUnit.setText(context.getString(R.string.minutes));
        }
    }

    /**
     * Builds the time label for one departure from its epoch-millisecond timestamp and the current
     * clock.
     */
    private String getTimeLabel(Context context, long timestamp) {
        String timeLabel;
        // Integer division truncates toward zero. For example, 90 s ahead gives 1, 59 s gives 0,
        // and a departure already past gives 0 or a negative number.
        long departureInMinutes = (timestamp - System.currentTimeMillis()) / 1000 / 60;
        timeLabel = departureInMinutes + "";

        // Zero and negative counts show the immediately text. Counts from 1 to 20 stay as plain
        // numbers, and 21 or more show the clock time, e.g. 25 minutes ahead shows "HH:mm".
        if (departureInMinutes < 1) {
            timeLabel = context.getString(R.string.immediately);
        } else if (departureInMinutes > 20) {
            timeLabel = sdf.format(new Date(timestamp));
        }
        return timeLabel;
    }

    @Override
    public int getItemCount() {
        return mDepartures.size();
    }

    class TimetableDetailViewHolder extends RecyclerView.ViewHolder{
        private TextView tvDepartureTime;
        private TextView tvDepartureUnit;
        private TextView tvStart;
        private TextView tvEnd;
        private TextView tvLine;

        TimetableDetailViewHolder(View itemView) {
            super(itemView);

            tvDepartureTime = itemView.findViewById(R.id.tvDepartureTime);
            tvDepartureUnit = itemView.findViewById(R.id.tvDepartureUnit);
            tvStart = itemView.findViewById(R.id.tvStart);
            tvEnd = itemView.findViewById(R.id.tvEnd);
            tvLine = itemView.findViewById(R.id.tvLine);
        }
    }
}
