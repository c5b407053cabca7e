/*
 * Shows the imprint page in a WebView and offers a menu entry that opens the open source licenses
 * screen. The page is requested when the view is created. A response is shown and cached under
 * "imprint", and an error loads the cached copy. If nothing is cached, a bundled raw resource is
 * used instead. showImprint keeps only the body of the HTML, turns "{at}" back into "@", and wraps
 * the result with the app's global stylesheet from assets.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.opensourcelicenses.OpenSourceActivity;
import com.norrovio.android.uniwuppertal.util.CommonUtil;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

public class ImprintFragment extends BaseFragment implements Response.Listener<String>,
        Response.ErrorListener {

    private WebView mWebView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_imprint, container, false);
        initWebView(view);
        ServiceInterface.getInstance(getActivity()).getImprint(this, this);
        // Without this, onCreateOptionsMenu is not called and the open source entry does not
        // appear.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.open_source_info_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_open_source:
                Intent intent = new Intent(getActivity(), OpenSourceActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Nullable
    @Override
    protected String getTitle() {
        return getString(R.string.drawer_imprint);
    }

    private void initWebView(@NonNull View view) {
        mWebView = view.findViewById(R.id.wvWebView);
    }

    private void showImprint(@NonNull String html) {
        View view = getView();
        // A late response after the view is gone is dropped without rendering.
        if (null != view) {
            html = html.replace("{at}", "@");
            // The response must contain <body> before </body>; only the content between the two
            // tags is kept.
            html = html.substring(html.indexOf("<body>") + "<body>".length(),
                    html.indexOf("</body>"));
            html = "<html>" +
                    "<head>" +
                    "<link href=\"file:///android_asset/global.css\" rel=\"stylesheet\" " +
                    "type=\"text/css\" />" +
                    "</head>" +
                    "<body>" + html + "</body>" +
                    "</html>";
            // The base URL resolves relative links and images in the page against the university
            // site, while the stylesheet is loaded from the app's assets.
            mWebView.loadDataWithBaseURL(
                    "https://www.uni-wuppertal.de", html, "text/html", "UTF-8", null);
            // The spinner is replaced by the WebView as soon as the load starts.
            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            // A transparent background lets the layout behind the page show through.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            onFinished(LocalPersistence.readObject(activity, "imprint", String.class));
        }
    }

    @Override
    public void onResponse(String response, int statusCode) {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            showImprint(response);
            // Caching happens only while attached, because LocalPersistence is given the activity.
            LocalPersistence.writeObject(activity, "imprint", response);
        }
    }

    /**
     * Takes cached data. A null means nothing was cached, so the bundled imprint from raw
     * resources is shown, but only if the fragment still has a context.
     */
    public void onFinished(String response) {
        if (null != response) {
            showImprint(response);
        } else if (null != getContext()) {
            showImprint(CommonUtil.readFileFromRaw(getResources(), R.raw.imprint_new));
        }
    }

}
