/*
 * Checks the share links that ShareUtil builds for news and events while Offline keeps the
 * shortener out of reach. The callbacks must receive the full link, and a news item without
 * share_id must get null. In tearDown, Offline.end runs before TestApp.reset.
 */
package com.norrovio.android.uniwuppertal.util;

import android.content.Context;

import com.google.gson.Gson;
import com.norrovio.android.uniwuppertal.model.EventsResponse;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.TestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    @After
    public void tearDown() {
        Offline.end();
        TestApp.reset();
    }

    /** Share links: without a short URL (shortener out of reach) the full link; without an id no link. */
    @Test
    public void withoutShortUrlTheFullLinkAndWithoutIdNone() {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        Offline.begin();
        List<String> news = new ArrayList<>();
        List<String> events = new ArrayList<>();
        ShareUtil.getShareUrlForNewsItem(context, gson.fromJson("{\"share_id\":\"n-1\",\"link\":\"https://www.campus.example/news/n-1\"}",
                NewsResponse.NewsItem.class), news::add);
        ShareUtil.getShareUrlForEvent(context, gson.fromJson("{\"share_id\":\"t-1\",\"self\":\"https://www.campus.example/termine/t-1\"}",
                EventsResponse.EventItem.class), events::add);
        // The links arrive asynchronously, so the main looper is idled until both lists hold one
        // entry each or 30 seconds pass.
        assertTrue(MainLooper.idleUntil(() -> news.size() == 1 && events.size() == 1, 30000));
        // The full link is the share host, then the type path and share_id, then link= and the
        // item's own URL. For events the path is termine/ and the URL is taken from self.
        assertEquals("https://campus-share.example/app?news/n-1&link=https://www.campus.example/news/n-1", news.get(0));
        assertEquals("https://campus-share.example/app?termine/t-1&link=https://www.campus.example/termine/t-1", events.get(0));

        ShareUtil.getShareUrlForNewsItem(context, gson.fromJson("{\"link\":\"https://www.campus.example/news/n-2\"}",
                NewsResponse.NewsItem.class), news::add);
        // With no share_id the callback gets null at once: this get runs without idling the
        // looper, so the entry must already be there.
        assertEquals(null, news.get(1));
    }
}
