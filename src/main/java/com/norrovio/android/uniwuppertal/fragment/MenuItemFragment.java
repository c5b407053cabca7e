/*
 * Shows an HTML page for one navigation-drawer entry in a WebView. The entry travels in the
 * arguments and is read in onCreateView, which requests its dataUrl. The returned HTML gets a CSS
 * asset injected, is shown, and is saved under the entry's data key. On failure the saved HTML is
 * shown instead, or an error view when none is stored. The entry's name supplies the title, and
 * the open-source menu item opens the licence screen.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.backend.NavDrawerUtilKt;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.NavDrawerConfigResponse;
import com.norrovio.android.uniwuppertal.opensourcelicenses.OpenSourceActivity;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class MenuItemFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    private NavDrawerConfigResponse.MenuItems navItem;
    private WebView mWebView;

    /**
     * The system recreates the fragment with this constructor; onCreateView reads navItem back from
     * the arguments.
     */
    public MenuItemFragment() {
    }

    /**
     * navItem is kept in the arguments, read back in onCreateView, and read in getTitle and the
     * callbacks.
     */
    public MenuItemFragment(NavDrawerConfigResponse.MenuItems _navItem) {
        Bundle args = new Bundle();
        args.putSerializable("navItem", _navItem);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // navItem is set here before the request is made; getTitle and both callbacks read it
        // afterwards.
        navItem = (NavDrawerConfigResponse.MenuItems) requireArguments().getSerializable("navItem");
        View rootView = inflater.inflate(R.layout.fragment_dynamic_info, container, false);
        initWebView(rootView);
        ServiceInterface serviceInterface = ServiceInterface.getInstance(getActivity());
        serviceInterface.getDynamicInfo(navItem.dataUrl, this, this);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the open-source item is handled here; every other item goes to the base class.
        if (id != R.id.menu_open_source) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(getActivity(), OpenSourceActivity.class);
        startActivity(intent);
        return true;
    }

    @Override
    protected String getTitle() {
        return navItem.name;
    }

    private void initWebView(View rootView) {
        mWebView = rootView.findViewById(R.id.wvWebView);
    }

    private void showDynamicInfo(String info) {
        View view = getView();
        if (view != null) {
            // "{at}" placeholders in the page are turned into "@" before display.
            info = info.replace("{at}", "@");
            String css = "";
            // The CSS asset is read line by line and joined without line breaks, so "a{}" and
            // "b{}" on two lines become "a{}b{}". If reading fails, css stays empty and the page
            // is shown unstyled.
            try {
                StringBuilder buf = new StringBuilder();
                InputStream is = getResources().getAssets().open("menu_item.css");

                BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
                String str;
                while ((str = br.readLine()) != null) {
                    buf.append(str);
                }
                br.close();
                css = buf.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The style block goes in before every "</head>". A page without that tag gets no
            // styling.
            info = info.replace("</head>", "<style>" + css + "</style></head>");

            // The base URL lets relative links and resources in the HTML resolve against the
            // university site.
            mWebView.loadDataWithBaseURL("https://www.uni-wuppertal.de", info, "text/html", "UTF-8", null);
            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            // Fully transparent, so the layout's background shows through.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Uses the same data key as onResponse, so the cached HTML belongs to this entry.
            onFinished(LocalPersistence.readObject(activity, NavDrawerUtilKt.getDataKey(navItem), String.class), error);
        }
    }

    @Override
    public void onResponse(String response, int statusCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Each successful response is shown and then saved, so the error path can fall back to
            // it later.
            showDynamicInfo(response);
            LocalPersistence.writeObject(activity, NavDrawerUtilKt.getDataKey(navItem), response);
        }
    }

    public void onFinished(String response, VolleyError error) {
        if (response != null) {
            showDynamicInfo(response);
        } else if (getContext() != null) {
            showErrorView(error);
        }
    }
}
