/*
 * Loads the news list from the backend and shows it in a RecyclerView. Each request sends the
 * last-modified value stored in shared preferences. A successful response is displayed and then
 * written to LocalPersistence along with its new last-modified value. On a network error the
 * cached copy is read back and shown, or an error view appears if nothing is cached. Tapping a row
 * opens NewsDetailActivity with the whole list and the tapped position.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.NewsDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.NewsAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.itemdecoration.DividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class NewsListFragment extends BaseFragment implements NewsAdapter.OnNewsItemClickListener,
        Response.Listener<NewsResponse>, Response.ErrorListener {

    private RecyclerView mRecyclerView;
    /**
     * The list last shown. onItemClicked sends it whole, so adapter positions index into it.
     */
    private ArrayList<NewsResponse.NewsItem> mNewsItems;

    public NewsListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_news_list, container, false);

        mRecyclerView = view.findViewById(R.id.listNews);
        mRecyclerView.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // "0" is sent when there is no activity or no stored value.
        String lastModified = "0";
        if (activity != null) {
            // The preference file is named after the package. The key "prefLastModifiedNews" is
            // the same one onResponse passes to LocalPersistence.writeObject.
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            lastModified = prefs.getString("prefLastModifiedNews", "0");
        }
        // This fragment serves as both success and error listener, and a new request starts every
        // time the view is created.
        ServiceInterface.getInstance(activity).getNews(this, this, lastModified);

        return view;
    }

    private void showNews(NewsResponse response) {
        // getView returns null when the response arrives after the view is gone; the list is still
        // stored in mNewsItems.
        View rootView = getView();
        ArrayList<NewsResponse.NewsItem> items = response.getNews();
        mNewsItems = items;
        if (rootView != null) {
            NewsAdapter adapter = new NewsAdapter(items, this, getActivity());
            mRecyclerView.setAdapter(adapter);
            rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(int position) {
        Intent newsActivity = new Intent(getActivity(), NewsDetailActivity.class);
        // The detail activity receives the full list and the position rather than the single item.
        newsActivity.putExtra("newsItems", mNewsItems);
        newsActivity.putExtra("position", position);
        startActivity(newsActivity);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Falls back to the copy cached under "news"; onFinished decides between showing it
            // and showing the error.
            onFinished(LocalPersistence.readObject(activity, "news", NewsResponse.class), error);
        }
    }

    @Override
    public void onResponse(NewsResponse response, int statusCode) {
        showNews(response);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
               // Caches the response under "news" and stores its last-modified value under the
               // preference key, so the next request sends it.
               LocalPersistence.writeObject(activity, "news", response, "prefLastModifiedNews", response.getLastModified());
        }
    }

    /**
     * A null body means nothing could be shown, so the error view receives the network error, if
     * there is one.
     */
    public  void onFinished(NewsResponse body, VolleyError error) {
        if(body != null) {
            showNews(body);
        } else {
            showErrorView(error);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_news);
    }
}
