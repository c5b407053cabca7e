/*
 * Shows one news item handed over in the fragment arguments. onCreateView reads the item back,
 * fills the title, date and introduction views, and renders the HTML body in a WebView wrapped in
 * a small page that links a local stylesheet. It then loads the header image through
 * ServiceInterface. Links tapped inside the body are passed to other apps through ACTION_VIEW
 * intents rather than loaded in place. Tapping the zoom container passes the header bitmap to
 * PhotoViewActivity. Sharing first fetches a share URL asynchronously and only then builds and
 * sends the share text.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.activity.PhotoViewActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.interfaces.ScalingImageListener;
import com.norrovio.android.uniwuppertal.model.NewsResponse;
import com.norrovio.android.uniwuppertal.util.BitmapShareUtil;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.ShareUtil;

import de.uniwuppertal.campusapp.R;

/**
 * A fragment showing the details of a single news item.
 * <p/>
 * Use the {@link NewsDetailFragment#getNewInstance(NewsResponse.NewsItem)} factory method to
 * create an instance of this fragment.
 */
public class NewsDetailFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Read from the arguments in each onCreateView; stays null when the arguments lack it, which
     * skips all content setup and hides the share item.
     */
    private NewsResponse.NewsItem mNewsItem;
    private NetworkImageView mIvHeaderImage;
    private WebView mWebView;

    /**
     * The key "newsItem" must match the one read in onCreateView, and the item must be
     * Serializable to go into the Bundle.
     */
    public static NewsDetailFragment getNewInstance(NewsResponse.NewsItem newsItem) {
        Bundle args = new Bundle();
        args.putSerializable("newsItem", newsItem);
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public NewsDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset first so a recreated view never keeps an item from an earlier one.
        mNewsItem = null;
        Bundle args = getArguments();
        if(args != null) {
            mNewsItem = (NewsResponse.NewsItem) args.getSerializable("newsItem");
        }

        if (getActivity() != null) {
            // Lets the options menu ask hasShareMenuItem again now that mNewsItem has been read.
            getActivity().invalidateOptionsMenu();
        }

        View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        if (mNewsItem != null) {
            // The two-argument Html.fromHtml exists only from API 24, so older devices use the
            // single-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //noinspection deprecation
                ((TextView) rootView.findViewById(R.id.tvNewsTitle)).setText(Html.fromHtml(mNewsItem.getTitle(true), Html.FROM_HTML_MODE_LEGACY));
            } else {
                //noinspection deprecation
                ((TextView) rootView.findViewById(R.id.tvNewsTitle)).setText(Html.fromHtml(mNewsItem.getTitle(true)));
            }

            ((TextView) rootView.findViewById(R.id.tvDate)).setText(mNewsItem.getReadableDate(getContext()));
            ((TextView) rootView.findViewById(R.id.tvIntroductionText)).setText(mNewsItem.getDescription());

            mWebView = rootView.findViewById(R.id.wvFullText);

            mWebView.clearCache(true);
            // Together with the touch listener that consumes move events, this keeps the WebView
            // from scrolling its content on its own.
            mWebView.setScrollContainer(false);
            WebSettings settings = mWebView.getSettings();
            settings.setDefaultFontSize(14);

            // This fixed string replaces the WebView's default user agent for any requests the
            // content triggers.
            String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
            settings.setUserAgentString(userAgent);

            String richText = mNewsItem.getContent();
            mWebView.setWebChromeClient(new WebChromeClient());

            // Both overloads are needed because API levels below 24 call only the String variant.
            // Each returns true so the WebView never navigates itself and the link opens in
            // another app instead.
            mWebView.setWebViewClient(new WebViewClient() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Makes the WebView visible only after the content has finished loading.
                    view.setVisibility(View.VISIBLE);
                }
            });

            // The item's HTML fragment is wrapped in a full document whose head links global.css
            // from the app assets. The base URL is used to resolve relative links and images in
            // that content.
            mWebView.loadDataWithBaseURL(
                    "https://www.uni-wuppertal.de",
                    "<html><head><link href=\"file:///android_asset/global.css\" rel=\"stylesheet\" type=\"text/css\" /></head><body>"
                            +richText+"</body></html>",
                    "text/html",
                    "UTF-8",
                    null);

            // consume move events so the web view content doesn't scroll
            mWebView.setOnTouchListener((v, event) -> (event.getAction() == MotionEvent.ACTION_MOVE));

            // A transparent background lets whatever lies behind the WebView show through around
            // the text.
            mWebView.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));

            View containerImageZoom = rootView.findViewById(R.id.flZoom);
            containerImageZoom.setOnClickListener(this);

            mIvHeaderImage = rootView.findViewById(R.id.ivHeaderImage);
            if (getActivity() != null) {
                mIvHeaderImage.setLoadingListener(new ScalingImageListener(containerImageZoom, getActivity()));
            }
            ServiceInterface.getInstance(getContext()).setImage(mIvHeaderImage, mNewsItem.getImageDetails(), false);
        }
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, onClick does nothing because mIvHeaderImage is null. Clearing the clients
        // drops the anonymous WebViewClient, which holds a reference to this fragment.
        mIvHeaderImage = null;
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.flZoom && mIvHeaderImage != null) {
            // The cast requires the header image to have been loaded as a BitmapDrawable.
            Bitmap bitmap = ((BitmapDrawable) mIvHeaderImage.getDrawable()).getBitmap();
            Intent photoViewActivity = new Intent(getActivity(), PhotoViewActivity.class);
            // The bitmap is handed over through BitmapShareUtil instead of the Intent, so it must
            // be set before the activity starts.
            BitmapShareUtil.setBitmap(bitmap);
            startActivity(photoViewActivity);
        }
    }

    @Override
    protected boolean hasShareMenuItem() {
        // The share item appears only when an item was found in the arguments.
        return mNewsItem != null;
    }

    @Override
    protected void shareContent() {
        if (mNewsItem != null && getContext() != null) {
            // The dialog stays up until the share URL callback runs, which hides it first.
            showProgressDialog(getString(R.string.share_event_wait));

            // The text joins title, description and URL with blank lines and skips empty parts.
            // For example, title "A", description "B" and URL "u" give "A\n\nB\n\nu"; with an
            // empty URL the result is "A\n\nB".
            ShareUtil.getShareUrlForNewsItem(getContext(), mNewsItem, url -> {
                hideProgressDialog();
                String content = "";

                if (!TextUtils.isEmpty(mNewsItem.getTitle(false))) {
                    content += mNewsItem.getTitle(false) + "\n\n";
                }
                if (!TextUtils.isEmpty(mNewsItem.getDescription())) {
                    content += mNewsItem.getDescription();
                }
                if (!TextUtils.isEmpty(url)) {
                    content += "\n\n" + url;
                }

                IntentUtil.startShareIntent(getContext(), getString(R.string.share_title_news), content);
            });
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_news);
    }
}
