/*
 * Shows the open source list in a RecyclerView and opens an entry's web page when its row is
 * tapped. onCreateView loads the items through OpenSourceUtil and hands the same list to
 * OpenSourceAdapter, which binds each row into an ItemViewHolder. Each holder keeps the fragment
 * as its click listener, so a tap travels from the holder's onClick to onItemClicked with the
 * row's adapter position, which indexes back into mItems.
 */
package com.norrovio.android.uniwuppertal.opensourcelicenses;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.fragment.BaseFragment;
import com.norrovio.android.uniwuppertal.interfaces.OnOpenSourceClickListener;
import com.norrovio.android.uniwuppertal.itemdecoration.DividerItemDecoration;
import com.norrovio.android.uniwuppertal.util.IntentUtil;

import de.uniwuppertal.campusapp.R;

import java.util.List;

public class OpenSourceFragment extends BaseFragment implements OnOpenSourceClickListener {

    /**
     * Filled in onCreateView and shared with the adapter, so a row position is also an index into
     * this list; onItemClicked relies on onCreateView having run.
     */
    private List<OpenSourceListItem> mItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_open_source, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        // Reloaded each time the view is created, replacing the previous list.
        mItems = OpenSourceUtil.getOpenSourceItems(getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new OpenSourceAdapter(mItems, this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.open_source_licenses);
    }

    @Override
    public void onItemClicked(int position) {
        // getContext returns null once the fragment is detached; the check then skips the click
        // instead of starting an intent without a Context.
        if (getContext() != null) {
            // Get the item that was clicked and check if it has an URL
            String url = mItems.get(position).getUrl();
            // Entries whose URL is null or empty are shown but do nothing when tapped.
            if (!TextUtils.isEmpty(url)) {
                // Open the url in a web browser
                IntentUtil.startWebIntent(getContext(), url);
            }
        }
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTitle;
        TextView tvCopyright;
        TextView tvLicense;

        private OnOpenSourceClickListener mListener;

        ItemViewHolder(View itemView, OnOpenSourceClickListener onOpenSourceClickListener) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvCopyright = itemView.findViewById(R.id.tvCopyright);
            tvLicense = itemView.findViewById(R.id.tvLicense);

            mListener = onOpenSourceClickListener;

            // The whole row is clickable, not only one of its text views.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The position is read at click time rather than stored at bind time, so it stays
                // right after the holder is reused for another row.
                mListener.onItemClicked(getAdapterPosition());
            }
        }
    }

    private static class OpenSourceAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        private List<OpenSourceListItem> mItems;
        private OnOpenSourceClickListener mListener;

        OpenSourceAdapter(List<OpenSourceListItem> items, OnOpenSourceClickListener listener) {
            mItems = items;
            mListener = listener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_open_soruce, parent, false);
            return new ItemViewHolder(view, mListener);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            OpenSourceListItem item = mItems.get(position);

            holder.tvTitle.setText(item.headline);
            holder.tvCopyright.setText(item.subheadline);
            holder.tvLicense.setText(item.text);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

    }
}
