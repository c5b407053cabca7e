/*
 * Robolectric tests of the news detail pager. setUp reaches the news list through the list test's
 * helper, taps the first row and builds the detail activity from the intent that tap started. The
 * tests read views of the currently shown page, drive the toolbar's forward, back and share items,
 * open the detail from a shared news link with the network off and then on, and follow the header
 * picture into the photo viewer. The package-visible page helper finds the shown page by menu
 * visibility. tearDown ends offline mode and resets the app after every test.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norrovio.android.uniwuppertal.activity.NewsDetailActivity;
import com.norrovio.android.uniwuppertal.activity.PhotoViewActivity;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.constant.ServiceConstants;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.testing.MainLooper;
import com.norrovio.android.uniwuppertal.testing.Offline;
import com.norrovio.android.uniwuppertal.testing.TestApp;
import com.norrovio.android.uniwuppertal.testing.TestBackend;

import de.uniwuppertal.campusapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailFragmentTest {

    /**
     * Timeout in milliseconds for idleUntil waits that depend on the backend or on image loading.
     */
    private static final long WAIT = 30000; // generous for a busy machine

    /**
     * Set by setUp. The shared-link test replaces it with the activity it opens itself.
     */
    private NewsDetailActivity detail;

    @Before
    public void setUp() {
        TestBackend.start();
        // The news list's first row opens the detail pager.
        NavDrawerActivity activity = Robolectric.buildActivity(NavDrawerActivity.class).setup().get();
        // openNewsList returns only once rows are laid out, so child 0 exists when it is clicked.
        NewsListFragmentTest.openNewsList(activity).getChildAt(0).performClick();
        // Building the detail from the intent the row started gives it exactly the extras the list
        // sent.
        detail = Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The condition holds at once and the timeout is zero. The call is made only for the
        // main-looper idling it performs before the tests read the page.
        MainLooper.idleUntil(() -> true, 0);
    }

    @After
    public void tearDown() {
        Offline.end();
        TestApp.reset();
    }

    /** The pager's page the user sees. */
    static View page(FragmentActivity pager) {
        // A pager also keeps neighbouring pages as fragments. Only the current one has its menu
        // visible, so that flag picks the page the user sees among all fragments.
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            if (fragment.isMenuVisible()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    private View page() {
        return page(detail);
    }

    /**
     * A wrong id gives a NullPointerException here, and a view that is not a TextView gives a
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /**
     * Asserting that the item is enabled first makes a disabled forward or back item fail here
     * instead of doing nothing. The looper call afterwards lets the page change settle.
     */
    private void tapToolbar(int id) {
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(id).isEnabled());
        toolbar.getMenu().performIdentifierAction(id, 0);
        MainLooper.idleUntil(() -> true, 0);
    }

    /** J11: title, date, intro and the full text with the app's style sheet; forward and back page through the items. */
    @Test
    public void detailShowsTheArticleAndPagesThroughTheNews() {
        assertEquals("Neue Lernräume in der Bibliothek", text(R.id.tvNewsTitle));
        assertFalse(text(R.id.tvDate).isEmpty());
        assertEquals("Ab sofort stehen 80 zusätzliche Arbeitsplätze zur Verfügung.", text(R.id.tvIntroductionText));
        // The WebView shadow records the last loadDataWithBaseURL call, giving the base URL and
        // the HTML that the fragment built.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) page().findViewById(R.id.wvFullText)).getLastLoadDataWithBaseURL();
        assertEquals("https://www.uni-wuppertal.de", page.baseUrl);
        assertTrue(page.data.startsWith("<html><head><link href=\"file:///android_asset/global.css\""));
        assertTrue(page.data.contains("<a href=\"mailto:bibliothek@campus.example\">bibliothek@campus.example</a>"));
        // Back is off on the first item because there is nothing before position 0.
        assertFalse(((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_back).isEnabled());

        tapToolbar(R.id.menu_forward);
        assertEquals("Rückmeldung zum Sommersemester", text(R.id.tvNewsTitle));
        tapToolbar(R.id.menu_back);
        assertEquals("Neue Lernräume in der Bibliothek", text(R.id.tvNewsTitle));
    }

    /** A shared news link loads the news first: forward and back stay off until there are pages. */
    @Test
    public void aSharedNewsPagesOnlyOnceTheNewsAreLoaded() {
        // With the network off, the shared link cannot load the news list, so the error text
        // appears and forward stays disabled.
        Offline.begin();
        detail = openShared("n-2001");
        assertTrue(MainLooper.idleUntil(() -> detail.findViewById(R.id.tvErrorText).getVisibility() == View.VISIBLE, WAIT));
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_forward).isEnabled());
        // Pressing the disabled item must not throw. Nothing else is checked for this press.
        toolbar.getMenu().performIdentifierAction(R.id.menu_forward, 0);

        Offline.end();
        // Same link with the network back. Once the loading indicator is gone the pages exist, and
        // forward leads to the second item.
        detail = openShared("n-2001");
        assertTrue(MainLooper.idleUntil(() -> detail.findViewById(R.id.pbLoading).getVisibility() == View.GONE, WAIT));
        tapToolbar(R.id.menu_forward);
        assertEquals("Rückmeldung zum Sommersemester", text(R.id.tvNewsTitle));
    }

    /**
     * The drawer activity receives the shared-link view intent and reacts by starting the detail
     * activity. That started intent is then used to build the detail.
     */
    private static NewsDetailActivity openShared(String id) {
        NavDrawerActivity drawer = Robolectric.buildActivity(NavDrawerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://campus-share.example/app?news/" + id))).setup().get();
        return Robolectric.buildActivity(NewsDetailActivity.class, shadowOf(drawer).getNextStartedActivity()).setup().get();
    }

    /** J12: share asks the server's shortener, then offers title, intro and the app link with the short URL. */
    @Test
    public void shareOffersTitleIntroAndShortLink() {
        // Share needs the shortener entry of the URL configuration, so the test waits until it can
        // be read.
        assertTrue(MainLooper.idleUntil(() -> UrlConfigUtil.getInstance(detail)
                .getUrl(ServiceConstants.URL_SHARE_SHORTENER, null) != null, WAIT));
        tapToolbar(R.id.menu_share);
        // peek leaves the intent queued. The wait covers the shortener round trip that comes
        // before the chooser starts.
        assertTrue(MainLooper.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, WAIT));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("News", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Expected text: title, blank line, intro, blank line, then the app link for item n-2001
        // with a link parameter on the local server's short-link path plus word characters. Dots
        // and the question mark are escaped for the regex, and the actual text is the failure
        // message.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).matches(
                "Neue Lernräume in der Bibliothek\n\nAb sofort stehen 80 zusätzliche Arbeitsplätze zur Verfügung.\n\n"
                        + "https://campus-share\\.example/app\\?news/n-2001&link=http://localhost:8643/s/\\w+"));
    }

    /** J13: a tap on the loaded header picture shows it full screen. */
    @Test
    public void tappingTheLoadedHeaderShowsItFullScreen() {
        View zoom = page().findViewById(R.id.flZoom);
        // The zoom frame appears only after the header picture has loaded, so this wait also waits
        // for the image.
        assertTrue(MainLooper.idleUntil(() -> zoom.getVisibility() == View.VISIBLE, WAIT));
        zoom.performClick();

        Intent intent = shadowOf(detail).getNextStartedActivity();
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        ImageView header = page().findViewById(R.id.ivHeaderImage);
        // assertSame checks identity: the viewer must hold the very Bitmap object of the header,
        // not an equal copy.
        assertSame(((BitmapDrawable) header.getDrawable()).getBitmap(),
                ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.ivPhoto)).getDrawable()).getBitmap());
    }
}
