/*
 * Shows up to five of the latest news items in a closable panel on the home screen. onCreateView
 * starts a news request with the stored last-modified value, and this fragment acts as both the
 * success and the error listener. A successful response is drawn by buildNewsTable and cached
 * through LocalPersistence. An error falls back to the cached copy through onFinished. Each row is
 * tagged with its index, so onClick can open NewsDetailActivity on the whole list at that
 * position. Closing the panel clears a static flag, so later instances in the same process skip
 * the request and only hide the progress indicator.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.NewsDetailActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.model.NewsResponse.NewsItem;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements View.OnClickListener, Response.Listener<NewsResponse>, Response.ErrorListener {

    /**
     * Upper bound on rows drawn, however many items the response holds.
     */
    private static final int MAX_NEWS = 5;

    /**
     * Static, so it outlives this fragment and is shared by every HomeFragment in the process; it
     * becomes false when the user closes the panel and nothing in this class sets it back to true.
     */
    private static boolean sShowNewsContainer = true;

    private View mNewsContainer;
    /**
     * List from the latest response or the cache; row tags index into it, and onClick passes it
     * whole to NewsDetailActivity.
     */
    private ArrayList<NewsItem> mNewsItems;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
        mNewsContainer = view.findViewById(R.id.rlNewsContainer);
        if (sShowNewsContainer) {
            // Falls back to "0" when nothing is stored yet or the fragment has no activity.
            final String lastModifiedNews = (activity != null) ? activity.getSharedPreferences(
                    activity.getPackageName(), Context.MODE_PRIVATE).getString(
                    "prefLastModifiedNews", "0") : "0";
            ServiceInterface.getInstance(activity).getNews(this, this, lastModifiedNews);
        } else view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
        return view;
    }

    private void buildNewsTable(@NonNull final ArrayList<NewsItem> newsItems) {
        FragmentActivity activity = getActivity();
        View view = getView();
        // A response can arrive after the view is destroyed or the fragment is detached, and then
        // nothing is drawn.
        if (null == activity || null == view) return;
        TableLayout tlNews = view.findViewById(R.id.tlNews);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0; i < MAX_NEWS; i++) {
            // Computed before the break check so dividers go only between rows. For example, 3
            // items give 3 rows and 2 dividers; more than MAX_NEWS items give MAX_NEWS rows.
            final boolean isLastNewsItem = (i + 1) == newsItems.size() || (i + 1) == MAX_NEWS;
            // Stops early when there are fewer than MAX_NEWS items, e.g. 2 items end the loop at i
            // == 2.
            if (i == newsItems.size())
                break;
            View item = inflater.inflate(R.layout.list_item_news, tlNews, false);
            item.setBackgroundResource(R.drawable.list__transparent_selector);
            // onClick reads this index back as the position passed to the detail screen.
            item.setTag(i);
            item.setOnClickListener(this);
            item.findViewById(R.id.ivNews).setVisibility(View.GONE);
            // The two-argument Html.fromHtml exists only from API 24; older devices use the
            // deprecated form. Titles are rendered as HTML rather than shown as raw text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) item.findViewById(R.id.tvNewsTitle)).setText(Html.fromHtml(
                        newsItems.get(i).getTitle(true), Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                ((TextView) item.findViewById(R.id.tvNewsTitle)).setText(Html
                        .fromHtml(newsItems.get(i).getTitle(true)));
            }
            ((TextView) item.findViewById(R.id.tvNewsSubTitle)).setText(newsItems.get(i)
                    .getReadableDate(getActivity()));
            tlNews.addView(item);
            if (!isLastNewsItem) {
                View divider = new View(activity);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.divider_height));
                divider.setLayoutParams(params);
                if (getContext() != null) {
                    divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.divider));
                }
                tlNews.addView(divider);
            }
        }
        // The spinner is swapped for the panel only after all rows have been added.
        view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
        view.findViewById(R.id.rlNewsContainer).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the destroyed layout; the close branch in onClick checks for
        // null.
        mNewsContainer = null;
    }

    @Override
    public void onClick(@NonNull View v) {
        if (v.getId() == R.id.ivClose
                && null != mNewsContainer) {
            mNewsContainer.setVisibility(View.GONE);
            sShowNewsContainer = false;
        } else {
            // Is News, got item position from tag
            final int position = (int) v.getTag();
            Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
            intent.putExtra("newsItems", mNewsItems);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Reads the copy saved by onResponse; if there is none, onFinished only hides the
            // spinner.
            onFinished(LocalPersistence.readObject(activity, "news", NewsResponse.class));
        }
    }

    @Override
    public void onResponse(NewsResponse response, int statusCode) {
        mNewsItems = response.getNews();
        buildNewsTable(mNewsItems);
        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Stores the response under "news" and passes the same preference key that
            // onCreateView reads, together with the response's last-modified value, for the next
            // request.
            LocalPersistence.writeObject(activity, "news", response,
                    "prefLastModifiedNews", response.getLastModified());
        }
    }

    /**
     * Takes cached data. A null response leaves nothing to show, so only the progress indicator is
     * removed, and only while the view exists.
     */
    public void onFinished(NewsResponse response) {
        if (null != response) {
            mNewsItems = response.getNews();
            buildNewsTable(mNewsItems);
        } else if (null != getView()) getView().findViewById(R.id.pbLoading).setVisibility(
                View.GONE);
    }

}
