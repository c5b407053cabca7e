/*
 * Shows campuses as rows with a name and an image, and reports taps on a row by its position.
 * Binding picks the image source in one of three ways. When a bundled resource exists, it is set
 * as the default and error image while ServiceInterface loads the remote image. Otherwise only a
 * remote image is loaded, and with no image URL the image view is hidden. The click listener is
 * set once per holder, and the position is read at click time, so a recycled holder reports the
 * row it currently shows.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.TimetableResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class TimetableCampusAdapter extends RecyclerView.Adapter<TimetableCampusAdapter.TimetableCampusViewHolder> {

    /**
     * The listener gets the adapter position rather than the campus, so the caller resolves it
     * against the same list it passed in.
     */
    public interface OnTimetableCampusItemClickListener {

        void onItemClicked(int position);
    }

    private Context mContext;
    private ArrayList<TimetableResponse.Campus> mCampusList;

    private OnTimetableCampusItemClickListener mOnItemClickListener;

    public TimetableCampusAdapter(Context context, ArrayList<TimetableResponse.Campus> campusList,
                                  OnTimetableCampusItemClickListener onItemClickListener) {

        mContext = context;
        mCampusList = campusList;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public TimetableCampusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View itemView = layoutInflater.inflate(R.layout.list_item_timetable_campus, parent, false);
        return new TimetableCampusViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimetableCampusViewHolder holder, int position) {

        TimetableResponse.Campus currentCampus = mCampusList.get(position);

        // get data from campus object to display
        holder.mTvCampusName.setText(currentCampus.getName());

        // A recycled holder may have been hidden by an earlier bind of a campus without an image,
        // so visibility is reset on every bind.
        holder.mIvCampusImage.setVisibility(View.VISIBLE);

        // A positive value is taken as a bundled drawable id; 0 or less means none is bundled and
        // the remote URL decides.
        if (currentCampus.getImageResource() > 0) {
            // use image from resources as default and error image (fallback of remote data)
            holder.mIvCampusImage.setDefaultImageResId(currentCampus.getImageResource());
            holder.mIvCampusImage.setErrorImageResId(currentCampus.getImageResource());

            // With a bundled image in place, a failed or missing remote load still leaves the
            // bundled picture showing.
            ServiceInterface.getInstance(mContext).setImage(holder.mIvCampusImage,currentCampus.getImage());
        } else {
            // load image from remote source
            if (!TextUtils.isEmpty(currentCampus.getImage())) {
                ServiceInterface.getInstance(mContext).setImage(holder.mIvCampusImage,currentCampus.getImage());
            } else {
                // no campus image found, skip image
                holder.mIvCampusImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCampusList.size();
    }

    class TimetableCampusViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView mTvCampusName;
        private NetworkImageView mIvCampusImage;

        /**
         * The row itself, not a child view, takes the click, so a tap anywhere on the row counts.
         */
        TimetableCampusViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            mTvCampusName = itemView.findViewById(R.id.tvCampusName);
            mIvCampusImage = itemView.findViewById(R.id.ivCampusImage);

        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // getAdapterPosition is read at tap time and can be RecyclerView.NO_POSITION (-1)
                // while the row is being removed; the value is passed on unchanged.
                mOnItemClickListener.onItemClicked(getAdapterPosition());
            }
        }
    }
}
