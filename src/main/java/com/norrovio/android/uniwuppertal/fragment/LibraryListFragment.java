/*
 * Lists the libraries and offers a catalogue search. onCreateView sets up the list, the search box
 * and keyboard handling, then requests the library data with the last-modified value stored in
 * shared preferences ("0" when none is stored). On success the data is shown, and both its
 * last-modified value and the response are saved. On failure the saved copy is shown, or an error
 * view if none exists. The list and info strings from the last shown response stay in fields and
 * go to LibraryDetailActivity when an item is tapped.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.LibraryDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.LibrariesAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.itemdecoration.DividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.LibraryResponse;
import com.norrovio.android.uniwuppertal.util.IntentUtil;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class LibraryListFragment extends BaseFragment implements LibrariesAdapter.OnLibraryItemClickListener, Response.Listener<LibraryResponse>, Response.ErrorListener {

    /**
     * Set only in showLibraries. Before that the list has no adapter, so no item click can arrive
     * while this is null.
     */
    private ArrayList<LibraryResponse.LibraryItem> mLibraryItems;

    private String mInfo;

    private String mAdditionalInfo;

    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_library_list, container, false);

        mRecyclerView = rootView.findViewById(R.id.listLibraries);
        mRecyclerView.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any drag or fling hides the soft keyboard and moves focus to the list. The
                // search field therefore loses focus, and the focus listener below restores its
                // hint.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) recyclerView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    }
                    mRecyclerView.requestFocus();
                }
            }
        });

        EditText etSearch = rootView.findViewById(R.id.etSearch);
        // On Done, the typed text is URL-encoded as UTF-8 and put in place of "%@" in the search
        // URL template. The template comes from UrlConfigUtil under "dsa_library_search", with the
        // literal passed as the second argument. The resulting URL is opened as a web page; for
        // example, "open access" is inserted as "open+access". Done is consumed even when the text
        // is empty, while other actions return false so default handling stays.
        etSearch.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String searchValue = textView.getText().toString();
                if (activity != null && !TextUtils.isEmpty(searchValue)) {
                    try {
                        IntentUtil.startWebIntent(activity, UrlConfigUtil.getInstance(getContext()).getUrl("dsa_library_search", "https://www.digibib.net/opensearch?LOCATION=468&S.SEARCH_UBWU-x=on&QUERY_alAL=%@").replace("%@", URLEncoder.encode(searchValue, "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        // Shows a generic error and logs the text that could not be encoded.
                        Toast.makeText(activity, R.string.error_unknown, Toast.LENGTH_SHORT).show();
                        Log.e(LibraryListFragment.class.getName(), "Could not url encode ->" + searchValue, e);
                    }

                }
                return true;
            }
            return false;
        });

        // Clears the hint while the field has focus and puts lib_search back when focus leaves.
        etSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                ((EditText) v).setHint("");
            } else {
                ((EditText) v).setHint(R.string.lib_search);
            }
        });

        if (activity != null) {
            SharedPreferences spLibraries = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            ServiceInterface serviceInterface = ServiceInterface.getInstance(activity);
            // This fragment is both the success and the error callback. The stored last-modified
            // value goes with the request and is replaced in onResponse.
            serviceInterface.getLibraries(this, this, spLibraries.getString("prefLastModifiedLibraries", "0"));
        }

        // Needed so the host calls onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hide keyboard on options item selected
        InputMethodManager inputMethodManager = (InputMethodManager) mRecyclerView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);
        }
        // The item is still passed on, so hiding the keyboard never consumes the selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_library);
    }

    /**
     * The data fields are updated even without a view, so later clicks use the newest data. The
     * adapter and visibility changes run only while a view exists, because a response can arrive
     * after the view is destroyed.
     */
    private void showLibraries(LibraryResponse libraries) {
        View view = getView();
        mLibraryItems = libraries.getLibraries();
        mInfo = libraries.getInfo();
        mAdditionalInfo = libraries.getAdditionalInfo();
        if (view != null) {
            LibrariesAdapter librariesAdapter = new LibrariesAdapter(mLibraryItems, this);
            mRecyclerView.setAdapter(librariesAdapter);
            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.llContainer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClicked(int position) {
        // The whole list plus the tapped position is sent, so the detail screen receives every
        // library, not only the tapped one.
        Intent intent = new Intent(getActivity(), LibraryDetailActivity.class);
        intent.putExtra("libraryItems", mLibraryItems);
        intent.putExtra("libraryInfo", mInfo);
        intent.putExtra("libraryAdditionalInfo", mAdditionalInfo);
        intent.putExtra("position", position);
        intent.putExtra("title", getString(R.string.drawer_library));
        startActivity(intent);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() != null) {
            // A failed request falls back to the copy saved under "libraries" by onResponse.
            // onFinished shows it, or the error view when nothing was read.
            onFinished(LocalPersistence.readObject(getActivity(), "libraries", LibraryResponse.class), error);
        }
    }

    @Override
    public void onResponse(LibraryResponse response, int statusCode) {
        // Runs before the activity check, so the fields are refreshed even while detached.
        showLibraries(response);
        Activity activity = getActivity();
        if (activity != null) {
            // The last-modified value is saved both in preferences and with the stored copy, and
            // the next request sends it.
            activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit().putString("prefLastModifiedLibraries", response.getLastModified()).apply();
            LocalPersistence.writeObject(activity, "libraries", response, "prefLastModifiedLibraries", response.getLastModified());
        }
    }

    public void onFinished(LibraryResponse response, VolleyError error) {
        if (response != null) {
            showLibraries(response);
        } else {
            showErrorView(error);
        }
    }
}
