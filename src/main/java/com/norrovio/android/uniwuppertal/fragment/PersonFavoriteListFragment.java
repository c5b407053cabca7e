/*
 * Shows the user's favorite persons in an expandable list, fed either from the person objects
 * FavoritesUtil already holds or from a details request to ServiceInterface whose result arrives
 * in onResponse or onErrorResponse. loadFavorites chooses between those two sources, and once data
 * is available the list view is built and a multi-selection controller is attached, whose action
 * mode deletes the checked rows. mFavoriteList holds the persons on show and is saved with the
 * filter flag across recreation, so a restored list skips loading. The parent PersonsFragment
 * receives this fragment as favorite listener and is notified after deletions, while the filter
 * callbacks toggle mFilterIsActive and reload stored favorites on reset.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.util.FavoritesUtil;
import com.norrovio.android.uniwuppertal.util.MultiSelectionUtil;

import de.uniwuppertal.campusapp.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * {@link Fragment} subclass to provide
 * favorite list of persons.
 */
public class PersonFavoriteListFragment extends GenericPersonalListFragment
        implements MultiSelectionUtil.MultiChoiceModeListener,
        Response.Listener<PersonsResponse>, Response.ErrorListener {

    /**
     * Persons currently shown. Null means nothing is loaded yet, which onViewCreated and
     * setUserVisibleHint treat as the cue to call loadFavorites. While a filter runs it holds only
     * the matches (see onFilteredListUpdated).
     */
    private ArrayList<PersonsResponse.Person> mFavoriteList;
    /**
     * Created only after the list view exists. It is finished and cleared in onDestroyView so it
     * doesn't outlive the view it is attached to.
     */
    private MultiSelectionUtil.Controller mMultiSelectionController;

    /**
     * Shown in place of the list when the details request fails, and hidden again on each load or
     * successful response.
     */
    private TextView tvErrorText;


    public static PersonFavoriteListFragment getNewInstance() {
        return new PersonFavoriteListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be bound before loadFavorites below, because loadFavorites starts by hiding it.
        tvErrorText = view.findViewById(R.id.tvErrorText);
        mFilterIsActive = false;
        if (savedInstanceState != null) {
            // restore filter state and the previously shown persons
            mFilterIsActive = savedInstanceState.getBoolean("filterWasActive");
            Serializable persons = savedInstanceState.getSerializable("expandedPersons");
            if (persons != null) {
                mFavoriteList = (ArrayList<PersonsResponse.Person>) persons;
            }
        }
        // A restored list skips loading here; if no adapter exists when the page becomes visible,
        // setUserVisibleHint loads it then.
        if (mFavoriteList == null) {
            loadFavorites(view);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without an adapter nothing was displayed, so neither list nor filter flag is written,
        // and onViewCreated then falls back to loading.
        if (mAdapter != null) {
            // During a filter mFavoriteList holds only the matches, so the adapter's
            // getCompletePersonList result is saved instead.
            if (mFilterIsActive) {
                outState.putSerializable("expandedPersons", mAdapter.getCompletePersonList());
            } else {
                outState.putSerializable("expandedPersons", mFavoriteList);
            }
            outState.putBoolean("filterWasActive", mFilterIsActive);
        }
        if (mMultiSelectionController != null) {
            // The controller writes its own selection state into the same bundle.
            mMultiSelectionController.saveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        expandAllGroups();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before the view exists, hence the getView null checks; in that case
        // loading is left to onViewCreated.
        if (isVisibleToUser) {
            if (mFavoriteList == null) {
                View rootView = getView();
                if (rootView != null) {
                    loadFavorites(rootView);
                }
            } else {
                // A list restored from state but never shown has no adapter yet, and loadFavorites
                // builds the list view; note it re-reads mFavoriteList from FavoritesUtil.
                if (mAdapter == null) {
                    View rootView = getView();
                    if (rootView != null) {
                        loadFavorites(rootView);
                    }
                }
                expandAllGroups();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMultiSelectionController != null) {
            // Ends any open action mode before the list it works on goes away.
            mMultiSelectionController.finish();
        }
        mMultiSelectionController = null;
    }

    private void loadFavorites(View rootView) {
        // get favorite persons
        FragmentActivity activity = getActivity();
        tvErrorText.setVisibility(View.GONE);
        // Two stored sources: full person objects with details, and a bare UID list. The network
        // is used only when there are no person objects but there are UIDs, e.g. empty persons and
        // three UIDs show the spinner and request details for those three; both empty builds the
        // list at once, so the empty view shows.
        mFavoriteList = FavoritesUtil.getInstance(activity).getFavoritePersonsList();
        ArrayList<String> favoritesUidList = FavoritesUtil.getInstance(activity).getFavoritesUIDList();
        if (mFavoriteList == null || mFavoriteList.isEmpty()) {
            if (!favoritesUidList.isEmpty()) {
                rootView.findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
                // get details for each person
                ServiceInterface.getInstance(activity)
                        .getPersonDetails(favoritesUidList, this, this);
                // Returning here leaves building the list view and attaching the controller to
                // onResponse.
                return;
            }
        }
        initListView(rootView);
        mMultiSelectionController = MultiSelectionUtil.attachMultiSelectionController(
                mListView, (AppCompatActivity) activity, this, this);
    }

    private void deleteFavorites() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // getCheckedItemPositions can also hold rows that were unchecked again with value
            // false, so each entry's value is tested, not just its key.
            SparseBooleanArray selectedRows = mListView.getCheckedItemPositions();
            Object selectedObject;
            PersonsResponse.Person selectedPerson;

            FavoritesUtil favUtil = FavoritesUtil.getInstance(activity);
            for (int i = 0; i < selectedRows.size(); i++) {
                int rowPosition = selectedRows.keyAt(i);
                if (selectedRows.get(rowPosition) == true) {
                    selectedObject = mListView.getItemAtPosition(rowPosition);
                    // Only rows whose item is a Person are deleted; any other row kind in the
                    // checked set is ignored.
                    if (selectedObject instanceof PersonsResponse.Person) {
                        selectedPerson = (PersonsResponse.Person) selectedObject;
                        favUtil.deletePersonFromFavorites(selectedPerson);
                    }
                }
            }
            // Re-read from storage after deleting instead of editing mFavoriteList, so the shown
            // list matches what FavoritesUtil now holds.
            mFavoriteList = FavoritesUtil.getInstance(activity).getFavoritePersonsList();
            if (mAdapter != null) {
                mAdapter.updatePersonList(mFavoriteList, null);
                // notify other fragments/activity
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof PersonsFragment) {
                    ((PersonsFragment) parentFragment).notifyFavoritesChanged();
                }
            }
        }
    }

    @Override
    protected void setListener() {
        Fragment parentFragment = getParentFragment();
        // Registration happens only under a PersonsFragment parent; removeListener clears it the
        // same way.
        if (parentFragment instanceof PersonsFragment) {
            ((PersonsFragment) parentFragment).setFavoriteListener(this);
        }
    }


    @Override
    protected void removeListener() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PersonsFragment) {
            ((PersonsFragment) parentFragment).setFavoriteListener(null);
        }
    }

    @Override
    protected boolean showsFavoriteList() {
        return true;
    }

    @Override
    protected ArrayList<PersonsResponse.Person> getPersonList() {
        // Reads straight from FavoritesUtil rather than mFavoriteList, so it returns all stored
        // favorites even while a filter narrows the display.
        return FavoritesUtil.getInstance(getActivity()).getFavoritePersonsList();
    }

    /* Multiselection related callbacks  */

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        // The title is recomputed from the checked item count on every check change, so it always
        // matches the current selection size.
        actionMode.setTitle(getString(R.string.title_selected_pharmacies_to_delete, mListView.getCheckedItemCount()));
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // Only the delete menu is inflated, and onActionItemClicked ignores which item was tapped.
        actionMode.getMenuInflater().inflate(R.menu.action_menu_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // deleteFavorites reads the checked positions, so it runs before the action mode is
        // finished.
        deleteFavorites();
        actionMode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
    }

    /* Listener callbacks for loading details */

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The response may come after the fragment lost its activity or view; then nothing is
        // updated.
        FragmentActivity activity = getActivity();
        View rootView = getView();
        if (activity != null && rootView != null) {
            rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);

            if (volleyError != null) {
                // A NetworkError or RedirectError, or any error without networkResponse, counts as
                // no connection before the type checks run. E.g. a TimeoutError with no response
                // shows the no-connection text, while a ServerError carrying a response shows the
                // server error text.
                if (volleyError instanceof NetworkError || volleyError instanceof RedirectError) {
                    // no connection
                    tvErrorText.setText(R.string.error_no_connection);
                } else if (volleyError.networkResponse == null) {
                    // no connection
                    tvErrorText.setText(R.string.error_no_connection);
                } else {
                    if (volleyError instanceof ServerError || volleyError instanceof ParseError ||
                            volleyError instanceof TimeoutError) {
                        tvErrorText.setText(R.string.error_server_error);
                    } else if (volleyError instanceof AuthFailureError) {
                        tvErrorText.setText(R.string.error_unauthorized);
                    } else {
                        tvErrorText.setText(R.string.error_unknown);
                    }
                }
            } else {
                tvErrorText.setText(R.string.error_unknown);
            }
            // The list is hidden so the error text takes its place; onResponse shows it again.
            if (mListView != null) {
                mListView.setVisibility(View.GONE);
            }
            tvErrorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(PersonsResponse personsResponse, int statusCode) {
        FragmentActivity activity = getActivity();
        View rootView = getView();
        if (activity != null && rootView != null) {
            rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            // Persons from the response replace the shown list, are marked as having details and
            // are stored, so the next loadFavorites finds them without a request.
            mFavoriteList = personsResponse.getPersons();
            for (PersonsResponse.Person entry : mFavoriteList) {
                entry.setHasDetails(true);
            }
            FavoritesUtil.getInstance(activity).setFavoritePersonList(mFavoriteList);
            // On the first load from loadFavorites there is no list view yet; otherwise the
            // existing adapter is refreshed from storage.
            if (mListView == null) {
                initListView(rootView);
                mMultiSelectionController = MultiSelectionUtil.attachMultiSelectionController(
                        mListView, (AppCompatActivity) activity, this, this);
            } else if (mAdapter != null) {
                mAdapter.updatePersonList(
                        FavoritesUtil.getInstance(activity).getFavoritePersonsList(), null);
            }
            tvErrorText.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            expandAllGroups();
        }
    }

    @Override
    public void onFilteredListUpdated(ArrayList<PersonsResponse.Person> persons, String searchString) {
        // update in local favorite list as well as in adapter persons list
        super.onFilteredListUpdated(persons, searchString);
        // mFavoriteList now holds only the matches; onFilterReset restores the full list from
        // FavoritesUtil.
        mFavoriteList = persons;
    }

    @Override
    public void onFilterReset() {
        mFilterIsActive = false;
        Activity activity = getActivity();
        if (activity != null) {
            if (mListView != null) {
                // The cast requires the list's empty view to be a TextView.
                TextView tvEmpty = (TextView) mListView.getEmptyView();
                tvEmpty.setText(activity.getString(R.string.person_favorite_no_favorites));
            }
            if (mAdapter != null) {
                mFavoriteList = FavoritesUtil.getInstance(activity).getFavoritePersonsList();
                mAdapter.updatePersonList(mFavoriteList, "");
            }
        }
    }

    @Override
    public void onFilterEnd() {
        // nothing to do
    }

    @Override
    public boolean onFilterStart() {
        // The returned value tells the caller whether to expand groups on filter start, and this
        // list always answers true.
        mFilterIsActive = true;
        return true;
    }
}
