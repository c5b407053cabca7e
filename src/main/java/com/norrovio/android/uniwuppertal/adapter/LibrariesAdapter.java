/*
 * Binds library items to RecyclerView rows showing name, campus and an image, and reports row taps
 * back by position. onCreateViewHolder inflates the row and hands the adapter's click listener to
 * each holder. onBindViewHolder fills the views and stores the bound position in the holder, and
 * onClick forwards that position to the listener.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.LibraryResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Count and contents follow the list reference given to the constructor, so changes to that list
 * show only after the adapter is notified.
 */
public class LibrariesAdapter extends RecyclerView.Adapter<LibrariesAdapter.LibrariesViewHolder> {

    private OnLibraryItemClickListener mOnLibraryItemClickListener;
    private ArrayList<LibraryResponse.LibraryItem> mLibraryItems;


    public LibrariesAdapter(ArrayList<LibraryResponse.LibraryItem> libraryItems, OnLibraryItemClickListener onLibraryItemClickListener){
        mLibraryItems = libraryItems;
        mOnLibraryItemClickListener = onLibraryItemClickListener;
    }

    @Override
    public LibrariesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_library, parent, false);
        return new LibrariesViewHolder(view, mOnLibraryItemClickListener);
    }

    @Override
    public void onBindViewHolder(LibrariesViewHolder holder, int position) {
        LibraryResponse.LibraryItem item = mLibraryItems.get(position);
        holder.mTvLibraryName.setText(item.getName());
        holder.mTvLibraryCampus.setText(item.getCampus());
        // Prefers the list image; when it is null or empty the detail image is loaded instead,
        // with the same placeholder for loading and error.
        if (!TextUtils.isEmpty(item.getImageList())) {
            ServiceInterface.getInstance(holder.mIvLibrary.getContext()).setImage(holder.mIvLibrary, item.getImageList(), R.drawable.img_placeholder, R.drawable.img_placeholder, true);
        } else {
            ServiceInterface.getInstance(holder.mIvLibrary.getContext()).setImage(holder.mIvLibrary, item.getImageDetails(), R.drawable.img_placeholder, R.drawable.img_placeholder, true);
        }

        // The holder keeps this position for clicks; a reused holder gets the new row's position
        // when it is bound again.
        holder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return mLibraryItems.size();
    }

    /**
     * Receives the adapter position of the tapped row, as stored at bind time.
     */
    public interface OnLibraryItemClickListener {
        void onItemClicked(int position);
    }

    public class LibrariesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private TextView mTvLibraryName, mTvLibraryCampus;
        private NetworkImageView mIvLibrary;
        private OnLibraryItemClickListener mOnLibraryItemClickListener;
        /**
         * Position of the row last bound; stays 0 until onBindViewHolder runs.
         */
        private int mPosition;

        LibrariesViewHolder(View itemView, OnLibraryItemClickListener onLibraryItemClickListener) {
            super(itemView);
            // The whole row is the click target, not a single child view.
            itemView.setOnClickListener(this);
            mTvLibraryName = itemView.findViewById(R.id.tvLibraryName);
            mTvLibraryCampus = itemView.findViewById(R.id.tvLibraryCampus);
            mIvLibrary = itemView.findViewById(R.id.ivLibrary);

            mOnLibraryItemClickListener = onLibraryItemClickListener;
        }

        public void setPosition(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // With no listener a tap is ignored.
            if (mOnLibraryItemClickListener != null){
                mOnLibraryItemClickListener.onItemClicked(mPosition);
            }
        }
    }
}
