/*
 * Shows the info page in a WebView below a header image that can be opened full screen. The page
 * is requested when the view is created. On success it is shown and cached under "info"; on error
 * the cached copy is read, and a bundled raw resource is used when nothing is cached. The WebView
 * is made visible when its page has finished loading, and drag gestures on it are consumed.
 * Tapping the zoom area hands the header bitmap to PhotoViewActivity through BitmapShareUtil.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.PhotoViewActivity;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.util.BitmapShareUtil;
import com.norrovio.android.uniwuppertal.util.CommonUtil;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

public class InfoFragment extends BaseFragment implements Response.Listener<String>,
        Response.ErrorListener, View.OnClickListener {

    private WebView mWebView;
    private ImageView mIvHeaderImage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final View view = inflater.inflate(R.layout.fragment_info, container, false);
        initWebView(view);
        view.findViewById(R.id.flZoom).setOnClickListener(this);
        mIvHeaderImage = view.findViewById(R.id.ivHeaderImage);
        ServiceInterface.getInstance(activity).getInfo(this, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The client is cleared before teardown, so a late onPageFinished no longer changes this
        // view's visibility.
        mWebView.setWebViewClient(null);
        super.onDestroyView();
    }

    private void initWebView(@NonNull View view) {
        mWebView = view.findViewById(R.id.wvWebView);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(@NonNull WebView view, String url) {
                super.onPageFinished(view, url);
                // The WebView is revealed here, after the page has rendered, rather than when
                // loading starts.
                view.setVisibility(View.VISIBLE);
            }

        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showInfo(@NonNull String html) {
        // Responses that arrive after the view is gone are ignored.
        if (null != getView()) {
            html = html.replace("{at}", "@");
            // The response must contain <body> before </body>; only the content between them is
            // kept.
            html = html.substring(html.indexOf("<body>") + "<body>".length(),
                    html.indexOf("</body>"));
            html = "<html>" +
                    "<head>" +
                    "<link href=\"file:///android_asset/global.css\" rel=\"stylesheet\" " +
                    "type=\"text/css\" />" +
                    "</head>" +
                    "<body>" + html + "</body>" +
                    "</html>";
            mWebView.loadDataWithBaseURL(
                    "https://www.uni-wuppertal.de", html, "text/html", "UTF-8", null);
            // Returning true for ACTION_MOVE consumes drags, so the page cannot be scrolled by
            // touch; taps and other events still reach the WebView.
            mWebView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_MOVE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Context context = getContext();
        if (null != context) {
            // Reads the copy saved by onResponse; onFinished handles a null result.
            onFinished(LocalPersistence.readObject(context, "info", String.class));
        }
    }

    @Override
    public void onResponse(String response, int statusCode) {
        Context context = getContext();
        if (null != context) {
            showInfo(response);
            LocalPersistence.writeObject(context, "info", response);
        }
    }

    /**
     * A null response means there is no cached copy, so the bundled raw info page is shown
     * instead.
     */
    public void onFinished(final String response) {
        if (null != response) {
            showInfo(response);
        } else {
            showInfo(CommonUtil.readFileFromRaw(getResources(), R.raw.info_new));
        }
    }

    @Nullable
    @Override
    protected String getTitle() {
        return getString(R.string.drawer_info);
    }

    @Override
    public void onClick(@NonNull View view) {
        if (view.getId() == R.id.flZoom && mIvHeaderImage != null) {
            // Show Bitmap on new Activity
            Bitmap headerBitmap = ((BitmapDrawable) mIvHeaderImage.getDrawable()).getBitmap();
            Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
            BitmapShareUtil.setBitmap(headerBitmap);
            startActivity(intent);
        }
    }

}
