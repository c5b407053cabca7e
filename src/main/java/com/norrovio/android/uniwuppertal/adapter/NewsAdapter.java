/*
 * Binds news items to list rows: the title is parsed as HTML, the subtitle shows the item's
 * readable date, and the image is loaded through ServiceInterface. The image comes from the list
 * image URL or, when that is empty, the detail image URL. Each holder records the position it was
 * last bound to and reports that position to the OnNewsItemClickListener when its row is clicked.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.NewsResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsListViewHolder> {
    private ArrayList<NewsResponse.NewsItem> mNewsList;
    private OnNewsItemClickListener mOnNewsItemClickListener;
    private Context mContext;

    public NewsAdapter(ArrayList<NewsResponse.NewsItem> newsList, OnNewsItemClickListener newsItemClickListener, Context context) {
        // The list is kept by reference, so the caller's later changes show once the adapter is
        // notified.
        mNewsList = newsList;
        mOnNewsItemClickListener = newsItemClickListener;
        mContext = context;
    }

    @Override
    public NewsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_news, parent, false);
        return new NewsListViewHolder(view, mOnNewsItemClickListener);
    }

    @Override
    public void onBindViewHolder(NewsListViewHolder holder, int position) {
        NewsResponse.NewsItem item = mNewsList.get(position);

        // From API 24 on, the overload with a flag is used; older versions only have the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.mTvNewsTitle.setText(Html.fromHtml((item.getTitle(true)), Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.mTvNewsTitle.setText(Html.fromHtml((item.getTitle(true))));
        }

        holder.mTvNewsSubTitle.setText(item.getReadableDate(mContext));
        // The holder keeps this position for its click handler; it is refreshed only when the row
        // is bound again.
        holder.setPosition(position);

        // TextUtils.isEmpty is true for null as well as "", so either one falls back to the detail
        // image; the same drawable serves as both placeholder arguments.
        if (!TextUtils.isEmpty(item.getImageList())) {
            ServiceInterface.getInstance(holder.mIvNews.getContext()).setImage(holder.mIvNews, item.getImageList(),
                    R.drawable.img_placeholder, R.drawable.img_placeholder, true);
        } else {
            ServiceInterface.getInstance(holder.mIvNews.getContext()).setImage(holder.mIvNews, item.getImageDetails(),
                    R.drawable.img_placeholder, R.drawable.img_placeholder, true);
        }
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    class NewsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView mTvNewsTitle;
        private TextView mTvNewsSubTitle;
        private NetworkImageView mIvNews;
        private int mPosition;
        private OnNewsItemClickListener mOnNewsItemClickListener;

        /**
         * The holder listens to its own row's clicks and reports them to the listener passed in at
         * creation.
         */
        NewsListViewHolder(View itemView, OnNewsItemClickListener newsItemClickListener) {
            super(itemView);

            itemView.setOnClickListener(this);
            mTvNewsTitle = itemView.findViewById(R.id.tvNewsTitle);
            mTvNewsSubTitle = itemView.findViewById(R.id.tvNewsSubTitle);
            mIvNews = itemView.findViewById(R.id.ivNews);

            mOnNewsItemClickListener = newsItemClickListener;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnNewsItemClickListener != null) {
                mOnNewsItemClickListener.onItemClicked(mPosition);
            }
        }
    }

    /**
     * Receives the clicked row's position as recorded at its last bind.
     */
    public interface OnNewsItemClickListener {
        void onItemClicked(int position);
    }
}
