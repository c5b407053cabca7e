/*
 * Hosts a tabbed ViewPager of person lists under a single search field and routes that field's
 * text to two listeners registered by the pages: a favorites listener filtered locally and a
 * search listener fed by a server query. Each edit re-filters the stored favorites, unless the
 * text is exactly one character. The filtering runs in a Runnable posted to sHandler, and the
 * result is handed back through sMainHandler. The server search fires only when the field loses
 * focus and holds at least two characters. Both paths end in setSearchResultString, which records
 * the result count so onSaveInstanceState can rebuild the result line after recreation.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.adapter.PersonViewPagerAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.util.FavoritesUtil;
import com.norrovio.android.uniwuppertal.util.RoomsUtil;
import com.google.android.material.tabs.TabLayout;

import de.uniwuppertal.campusapp.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Shows the person tabs with a search field for the person search and the favorites
 * <br>
 * Since it is build with tabs and pages, the search is complex and need a extra interface
 */

public class PersonsFragment extends BaseFragment
        implements TextWatcher, ViewPager.OnPageChangeListener, View.OnFocusChangeListener, Response.Listener<PersonsResponse>,
        Response.ErrorListener{

    /**
     * Contract between this fragment and a page's list. The same interface serves both the
     * favorites filter and the server search.
     */
    interface FilterPersonListListener {
        /**
         * Its return value only matters for the server search, where false cancels the request.
         * The favorites path calls it and ignores the result.
         */
        boolean onFilterStart(); // Called when a filter or server search starts

        /**
         * Called after a server response or error, or right away when onFilterStart refuses to
         * start.
         */
        void onFilterEnd();

        /**
         * The favorites path passes the lowercased filter string, while the server path passes the
         * field's current text unchanged.
         */
        void onFilteredListUpdated(ArrayList<PersonsResponse.Person> list, String filterString);

        void onFilterReset(); // Default List will be loaded
    }
    /**
     * Both keys are written only when mFilterResultCount is not -1, so a missing key means no
     * result line was shown.
     */
    private final static String INSTANCE_STATE_RESULT_COUNT = "searchResultCount";
    private final static String INSTANCE_STATE_SEARCH_TEXT = "searchText";

    // Search Handler
    private static Handler    sHandler        = new Handler();
    /**
     * sMainHandler delivers favorites results to the listener and views on the main thread.
     * sHandler, created without a Looper argument, runs on whichever thread first loaded this
     * class.
     */
    private static Handler    sMainHandler    = new Handler(Looper.getMainLooper());
    /**
     * Last posted favorites filter job, kept so a newer edit can remove it if it has not run yet.
     */
    private        Runnable   mRunnable;

    private EditText mEtSearch;

    /**
     * Null until a page registers itself, and every use checks for null first.
     */
    private FilterPersonListListener mPersonSearchListener;
    private FilterPersonListListener mFavoriteFilterListener;
    /**
     * -1 means no result line has been set; any other value is the last count passed to
     * setSearchResultString, including 0.
     */
    private int                      mFilterResultCount = -1;
    private TextView mTvSearchResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();

        View view = inflater.inflate(R.layout.fragment_persons, container, false);

        // Called only for its side effect; the returned instance is discarded.
        RoomsUtil.getInstance(activity);

        // Must run before any page registers a listener, because both setters dereference
        // mEtSearch and mTvSearchResult.
        initSearchView(view); // search for local favorite list
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViewPager(view);

        if (savedInstanceState != null) { // Restore the search results after recreate/rotate
            mFilterResultCount = savedInstanceState.getInt(INSTANCE_STATE_RESULT_COUNT, -1);
            // A saved count of 0 is restored as well, but setSearchResultString then hides the
            // line again.
            if (mFilterResultCount != -1) {
                String text = savedInstanceState.getString(INSTANCE_STATE_SEARCH_TEXT);
                setSearchResultString(text, mFilterResultCount);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Hides the keyboard first, then lets the normal menu handling proceed.
        hideKeyboard();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mFilterResultCount != -1) {
            outState.putInt(INSTANCE_STATE_RESULT_COUNT, mFilterResultCount);
            outState.putString(INSTANCE_STATE_SEARCH_TEXT, mEtSearch.getText().toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Init ViewPager and TabLayout
     *
     * @param view parent view
     */
    private void initViewPager(View view) {
        // Without a context no adapter can be built, so the pager stays unset and its container
        // stays hidden.
        if (getContext() == null) {
            return;
        }

        ViewPager viewPager = view.findViewById(R.id.viewPager);

        // If an adapter is already present, only its data is refreshed. Otherwise the adapter,
        // page listener and tab bar are wired up once, and the container is made visible.
        if (viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            // Pages are created through the child fragment manager, so their lifecycle is nested
            // in this fragment's.
            PersonViewPagerAdapter adapter = new PersonViewPagerAdapter(getContext(), getChildFragmentManager());

            viewPager.setAdapter(adapter);
            viewPager.addOnPageChangeListener(this);

            TabLayout tabsBar = view.findViewById(R.id.tabs);
            tabsBar.setupWithViewPager(viewPager);

            view.findViewById(R.id.containerViewPager).setVisibility(View.VISIBLE); // Show container
        }
    }

    /**
     * Init search EditText
     *
     * @param view parent view where search is included
     */
    private void initSearchView(View view) {
        mEtSearch = view.findViewById(R.id.etSearch);
        mEtSearch.addTextChangedListener(this);
        mEtSearch.setOnFocusChangeListener(this);

        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            boolean consumed = false;
            // Only the done action is consumed. Other actions return false, so the default editor
            // handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
                consumed = true;
            }
            return consumed;
        });
        mTvSearchResult = view.findViewById(R.id.tvSearchResult);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Length 0 is let through so clearing the field resets the favorites, while a single
        // character is skipped. For example, "a" does nothing, "ab" filters, and "" restores the
        // full list. The server search is not triggered here.
        if (s.toString().length() != 1) {
            if (mFavoriteFilterListener != null) {
                filterFavoritesList(s.toString());
            }
        }
    }

    /**
     * Set the listener and call the onFocusChange method, so the new listener gets news
     *
     * @param searchListener the new PersonList.onFilteredListUpdated listener
     *
     */
    public void setSearchListener(FilterPersonListListener searchListener) {
        // Replaying a focus loss makes a newly registered listener get a server search for text
        // already in the field, or a reset if the field is empty. It also restores the hint.
        mPersonSearchListener = searchListener;
        if(searchListener != null) {
            onFocusChange(mEtSearch, false);
        }else{
            mTvSearchResult.setVisibility(View.GONE);
        }
    }

    /**
     * Set the listener and call the afterTextChanged method, so the new listener gets news
     *
     * @param listener the new PersonList.onFilteredListUpdated listener for a local lookup
     */
    public void setFavoriteListener(FilterPersonListListener listener) {
        mFavoriteFilterListener = listener;
        if(mFavoriteFilterListener != null) {
            // Replays the current text, so a single-character text still produces no update here.
            afterTextChanged(mEtSearch.getText());
        }else{
            mTvSearchResult.setVisibility(View.GONE);
        }
    }

    /**
     * Hide the keyboard and the focus on the EditText
     * So the hint gets visible again
     */
    private void hideKeyboard() {
        // Both the activity and the fragment view are needed: one for the input service, the other
        // for the window token and the focus request.
        Activity activity = getActivity();
        View view = getView();

        if (activity == null || view == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Requests focus for the root view after hiding the keyboard.
        view.requestFocus();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_people);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires repeatedly during a swipe, so the keyboard is hidden many times per page change.
        hideKeyboard();
    }

    @Override
    public void onPageSelected(int position) {
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The hint is blanked while focused and put back on focus loss. The search only runs on
        // focus loss, not on each keystroke.
        if (hasFocus) {
            ((EditText) v).setHint("");
        } else {
            ((EditText) v).setHint(R.string.lib_search);

            if (mPersonSearchListener != null) {
                // For example, "ab" starts a request with this fragment as both response and error
                // listener, "a" only shows a toast, and "" hides the result line and resets the
                // list.
                if (!TextUtils.isEmpty(mEtSearch.getText()) && mEtSearch.getText().length() >= 2) { // Min length for the api search
                    if (mPersonSearchListener.onFilterStart()) {
                        // Call API
                        ServiceInterface.getInstance(getActivity()).searchPersons(mEtSearch.getText().toString(), this, this);
                    } else {
                        mPersonSearchListener.onFilterEnd();
                    }
                } else if (!TextUtils.isEmpty(mEtSearch.getText()) && mEtSearch.getText().length() < 2) { // Too short for the api search
                    Toast.makeText(getContext(), R.string.person_search_to_short, Toast.LENGTH_SHORT).show();
                } else {
                    mTvSearchResult.setVisibility(View.GONE);
                    mPersonSearchListener.onFilterReset();
                }
            }
        }
    }

    /**
     * Filter the favorite persons list via a Runnable posted to a Handler
     * <br>
     * A pending Runnable is removed, so the search starts from scratch every time
     * The filtered result or the stored favorite list is passed to the listener
     *
     * @param filterString filter string from EditText, No filter when empty
     */
    public void filterFavoritesList(final String filterString) {
        // Returns without notifying the listener when there is no activity or no favorites, so the
        // last filtered list stays in place.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final ArrayList<PersonsResponse.Person> list = FavoritesUtil.getInstance(activity).getFavoritePersonsList();
        if (list == null || list.isEmpty()) {
            return;
        }

        // removeCallbacks only drops a job that is still queued; a job already running finishes
        // and still delivers its result.
        if (mRunnable != null) { // Remove the runnable to restart with a new search
            sHandler.removeCallbacks(mRunnable);
        }

        mRunnable = () -> {
            final ArrayList<PersonsResponse.Person> filteredList;
            // Lowercased with the default locale, and matched as a substring. For example, "Ma"
            // becomes "ma" and matches any name containing "ma", such as "Thomas".
            final String filterStringLowerCase = filterString.toLowerCase();

            if (TextUtils.isEmpty(filterStringLowerCase)) { // No filter at all
                // With an empty filter, the favorites list itself is passed on rather than a copy.
                filteredList = list;
            } else {
                filteredList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    PersonsResponse.Person person = list.get(i);

                    // Each person is compared by the text from getName with these arguments,
                    // lowercased.
                    String compareString = person.getName(activity, true, "").toString().toLowerCase();

                    if (compareString.contains(filterStringLowerCase)) {
                        filteredList.add(person);
                    }
                }
            }

            sMainHandler.post(() -> { // Interface should be called on main Thread
                // The listener is checked again at delivery because it may have been cleared after
                // the job was posted.
                if (mFavoriteFilterListener != null) {
                    mFavoriteFilterListener.onFilterStart();
                    mFavoriteFilterListener.onFilteredListUpdated(filteredList, filterStringLowerCase);

                    // The result line uses the filter in its original case, while the listener
                    // gets the lowercased form. An empty filter hides the line and calls
                    // onFilterReset after the full list has been delivered.
                    if (!TextUtils.isEmpty(filterString) ) {
                        setSearchResultString(filterString, filteredList.size());
                    } else {
                        mTvSearchResult.setVisibility(View.GONE);

                        mFavoriteFilterListener.onFilterReset();
                    }
                }
            });
        };
        sHandler.post(mRunnable);
    }

    public void notifyFavoritesChanged() {
        // Unlike afterTextChanged, this also filters a single-character text.
        filterFavoritesList(mEtSearch.getText().toString());
    }

    /**
     * Set/Hide TextView for search
     *
     * @param search        entered search text
     * @param resultCount   result size of the filtered list
     */
    private void setSearchResultString(String search, int resultCount) {
        // The count is stored even when the line is hidden, so it is saved on rotation. Because a
        // count of 0 hides the line, the "none" text in createSpannableSearchString is never
        // reached from here.
        mFilterResultCount = resultCount;

        if (search != null && search.length() > 0 && resultCount > 0) {
            Activity activity = getActivity();
            if (activity != null) {
                mTvSearchResult.setText(createSpannableSearchString(activity, search, resultCount));
                mTvSearchResult.setVisibility(View.VISIBLE);
            }
        } else {
            mTvSearchResult.setVisibility(View.GONE);
        }
    }

    /**
     * Return a Spannable with colored text for search result string
     *
     * @param context   Context
     * @param search    entered search text
     * @param resultCount result size of the filtered list
     * @return spannable string
     */
    public static Spannable createSpannableSearchString(Context context, String search, int resultCount) {
        ForegroundColorSpan greenTextSpan = new ForegroundColorSpan(ResourcesCompat.getColor(context.getResources(), R.color.keycolor, null));
        // A count of 0 is shown as the "none" string instead of the digit.
        String countResultString = (resultCount == 0) ? context.getString(R.string.person_search_result_none) : Integer.toString(resultCount);
        String result = context.getString(R.string.person_search_result, search, countResultString);
        int startSpan = result.indexOf("/");
        int spanSize = search.length() + startSpan;

        result = result.replace("/", "");

        Spannable spannableResult = new SpannableString(result);
        spannableResult.setSpan(greenTextSpan, startSpan, spanSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableResult;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        Activity activity = getActivity();

        if (mPersonSearchListener != null) {
            // The listener's filter is ended before anything else, even when the fragment is
            // detached.
            mPersonSearchListener.onFilterEnd();
        }

        if (activity != null) {
            if (error != null) {
                // Any error without a network response counts as a missing connection, so a
                // timeout without a response shows the connection message rather than the server
                // one.
                if (error instanceof NetworkError || error instanceof RedirectError || error.networkResponse == null) {
                    Toast.makeText(activity, R.string.error_no_connection, Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError || error instanceof ParseError || error instanceof TimeoutError) {
                    Toast.makeText(activity, R.string.error_server_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.error_unknown, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, R.string.error_unknown, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onResponse(PersonsResponse response, int statusCode) {
        Activity activity = getActivity();

        if (mPersonSearchListener != null) {
            // The filter is ended whether or not the fragment is still attached.
            mPersonSearchListener.onFilterEnd();
        }

        if (activity != null) {
            // Only a 200 updates the list and the result line. Both use the field's current text,
            // which may have changed since the request was sent.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                if (mPersonSearchListener != null) {
                    mPersonSearchListener.onFilteredListUpdated(response.getPersons(), mEtSearch.getText().toString());
                }

                setSearchResultString(mEtSearch.getText().toString(), response.getPersons().size());
            } else {
                Toast.makeText(activity, R.string.error_unknown, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
