/*
 * Pages through news items in a detail view. getPagingAdapter builds the adapter straight from a
 * newsItems list in the bundle and returns null when none is present. loadDetails instead records
 * the requested item id and fetches the news through ServiceInterface, with this activity as both
 * success and error listener. A non-empty response becomes an adapter that opens at the matching
 * item. An empty or null response, or an error, reports a null adapter at position 0.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.adapter.NewsViewPagerAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.NewsResponse;

import de.uniwuppertal.campusapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends AbstractViewPagerActivity implements ViewPager.OnPageChangeListener,
        Response.Listener<NewsResponse>, Response.ErrorListener
{
    private String mCurrentNewsItemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.drawer_news);
    }

    @Override
    protected FragmentStatePagerAdapter getPagingAdapter(final Bundle args)
    {
        if (args != null)
        {
            final Serializable newsItems = args.getSerializable("newsItems");
            if (newsItems != null)
            {
                // Unchecked cast: the passed value must be an ArrayList of NewsItem.
                return new NewsViewPagerAdapter(getSupportFragmentManager(), (ArrayList<NewsResponse.NewsItem>) newsItems);
            } else
            {
                return null;
            }
        }
        return null;
    }

    @Override
    protected boolean canLoadDetails()
    {
        return true;
    }

    @Override
    protected void loadDetails(final Bundle args)
    {
        // A missing id leaves the field null, which later keeps the start page at 0.
        mCurrentNewsItemId = args.getString("id");
        ServiceInterface.getInstance(this).getNews(this, this, "0");
    }

    @Override
    public void onResponse(final NewsResponse response, final int statusCode)
    {
        // A null response and an empty list are both treated like a failed load.
        final List<NewsResponse.NewsItem> newsItems = (response != null) ? response.getNews() : null;
        if (newsItems != null && newsItems.size() > 0)
        {
            int initialScreenItem = 0;
            // The first item whose id matches wins, and no match keeps page 0. For example, if the
            // id matches the item at index 2, the pager opens on the third page.
            if (!TextUtils.isEmpty(mCurrentNewsItemId))
            {
                for (int i = 0; i < newsItems.size(); i++)
                {
                    final NewsResponse.NewsItem item = newsItems.get(i);
                    if (mCurrentNewsItemId.equals(item.id))
                    {
                        initialScreenItem = i;
                        break;
                    }
                }
            }
            // This cast requires getNews to return an ArrayList.
            finishedLoading(new NewsViewPagerAdapter(getSupportFragmentManager(), (ArrayList<NewsResponse.NewsItem>) newsItems), initialScreenItem);
        } else
        {
            finishedLoading(null, 0);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // Errors end loading the same way as an empty result.
        finishedLoading(null, 0);
    }
}
