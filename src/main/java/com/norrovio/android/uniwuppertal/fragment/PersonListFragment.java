/*
 * Shows persons in an expandable list grouped by initial and loads each group on demand:
 * onGroupClick takes persons from the per-letter cache in PersonsUtil or requests them from
 * ServiceInterface, and onResponse caches the result and expands the group. mExpandedGroup tracks
 * the one group open outside filtering and is written to SharedPreferences on each group click and
 * filter start; restoreExpandedGroup reads it back on resume and when the page becomes visible.
 * Instance state also keeps the open group's persons, or the complete list while filtering, plus
 * the filter flag and scroll position. A ProgressDialog covers requests and searches and is
 * dismissed on responses, filter end and view destruction, while the parent PersonsFragment takes
 * this fragment as search listener.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.PersonsResponse;
import com.norrovio.android.uniwuppertal.util.PersonsUtil;

import de.uniwuppertal.campusapp.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * {@link Fragment} subclass to provide
 * list of persons to choose from.
 */
public class PersonListFragment extends GenericPersonalListFragment
        implements Response.Listener<PersonsResponse>, Response.ErrorListener,
        PersonsFragment.FilterPersonListListener {

    /**
     * Bundle keys; the person list and filter flag use literal keys shared between
     * onSaveInstanceState and onViewCreated.
     */
    private static final String INSTANCE_STATE_EXPANDED_GROUP = "mExpandendGroup";
    private static final String INSTANCE_STATE_SCROLL_POSITION = "scrollPosition";

    /**
     * Created lazily on the first show with a context, then reused; a call without a context can
     * still dismiss it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * -1 means no group is open; the same value is stored in preferences for that case.
     */
    private int mExpandedGroup = -1;
    /**
     * True while a scroll position restored from state should stand; onGroupExpand then skips the
     * base handling, and any group click clears it.
     */
    private boolean mScrollRestored;
    /**
     * Set when saved state says a filter was active; onFilterStart consumes it once so groups
     * already expanded by the restore are not expanded again.
     */
    private boolean mFilterRestored;


    public static PersonListFragment getNewInstance() {
        return new PersonListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListener();
        mScrollRestored = false;
        mFilterIsActive = false;
        // The list view is built before restoring, since the restore below needs mAdapter and
        // mListView.
        initListView(view);
        if (savedInstanceState != null) {
            // restore filter state, expanded group and its persons
            mFilterRestored = savedInstanceState.getBoolean("filterWasActive");
            mExpandedGroup = savedInstanceState.getInt(INSTANCE_STATE_EXPANDED_GROUP);
            ArrayList<PersonsResponse.Person> persons =
                    (ArrayList<PersonsResponse.Person>) savedInstanceState.getSerializable("expandedPersons");
            // The saved group index must still exist in the adapter; e.g. a saved group 5 with
            // only 4 groups resets to -1 and nothing is restored.
            if (persons != null && mAdapter != null && mListView != null &&
                    mExpandedGroup < mAdapter.getGroupCount()) {
                mScrollRestored = true;
                // While filtered, the saved list is the complete filtered list spread over all
                // groups; otherwise it holds only the open group's persons.
                if (mFilterRestored) {
                    mAdapter.updatePersonList(persons, null);
                    expandAllGroups();
                } else {
                    mAdapter.updatePersonListForGroup(mExpandedGroup, persons);
                    mListView.expandGroup(mExpandedGroup);
                }
                // restore scroll position
                int scrollPosition = savedInstanceState.getInt(INSTANCE_STATE_SCROLL_POSITION);
                // mScrollRestored was set first, so the expansions above skip the base
                // onGroupExpand handling and this position stands. Only the row is restored, with
                // offset 0.
                mListView.setSelectionFromTop(scrollPosition, 0);
            } else {
                mExpandedGroup = -1;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group stored in preferences is applied here and may replace the one restored from
        // instance state.
        restoreExpandedGroup();
    }

    @Override
    public void onDestroyView() {
        // A response arriving after this finds no activity and would leave the dialog open.
        showLoadingDialog(null, false, "");
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INSTANCE_STATE_EXPANDED_GROUP, mExpandedGroup);
        if (mAdapter != null) {
            if (mFilterIsActive) {
                outState.putSerializable("expandedPersons", mAdapter.getCompletePersonList());
            } else {
                outState.putSerializable("expandedPersons",
                        mAdapter.getPersonListForGroup(mExpandedGroup));
            }
            outState.putBoolean("filterWasActive", mFilterIsActive);
        }
        if (mListView != null) {
            // Only the first visible flat position is kept; onViewCreated restores it at offset 0.
            outState.putInt(INSTANCE_STATE_SCROLL_POSITION, mListView.getFirstVisiblePosition());
        }
    }

    private void saveExpandedGroupState() {
        Activity activity = getActivity();
        if (activity != null) {
            // Same preferences file and key that restoreExpandedGroup reads; unlike instance state
            // this survives the process.
            SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    activity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("prefPersonsExpandedGroup", mExpandedGroup);
            editor.apply();
        }
    }

    @Override
    protected void setListener() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PersonsFragment) {
            ((PersonsFragment) parentFragment).setSearchListener(this);
        }
    }

    @Override
    protected void removeListener() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof PersonsFragment) {
            ((PersonsFragment)parentFragment).setSearchListener(null);
        }
    }

    @Override
    protected boolean showsFavoriteList() {
        return false;
    }

    @Override
    protected ArrayList<PersonsResponse.Person> getPersonList() {
        // This list has no fixed source; its groups are filled letter by letter from the cache or
        // the network.
        return null;
    }

    @Override
    public boolean onGroupClick(ExpandableListView listView, View selectedView, int groupPosition, long id) {
        // A true result consumes the click, so the list view does not expand the group itself;
        // expansion then happens in onResponse or not at all.
        boolean consumed = false;
        mScrollRestored = false;
        View expanderIndicator = selectedView.findViewById(R.id.ivExpander);

        // The collapse path returns false and lets the list view close the group itself.
        if (listView.isGroupExpanded(groupPosition)) {
            ObjectAnimator.ofFloat(expanderIndicator, View.ROTATION, -180, 0).start();
            mExpandedGroup = -1;
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // While filtering, every group is already open, so mExpandedGroup is left
                // unchanged and no data is loaded.
                if (mFilterIsActive) {
                    // all groups are expanded - just rotate the icon if it is not open
                    ObjectAnimator.ofFloat(expanderIndicator, View.ROTATION, 0, 180).start();
                } else {
                    // get persons for that range of names
                    if (listView.isGroupExpanded(mExpandedGroup)) {
                        listView.collapseGroup(mExpandedGroup);
                    }
                    // Only one group stays open: the previous one was collapsed above. This index
                    // must be set before the request, since onResponse uses it to find the group.
                    mExpandedGroup = groupPosition;

                    String firstChar = (String) mAdapter.getGroup(groupPosition);
                    // Null means the letter was never loaded; an empty list means it was loaded
                    // with no persons. E.g. a letter cached as empty shows a toast and consumes
                    // the click, so the group stays closed although mExpandedGroup now points at
                    // it.
                    ArrayList<PersonsResponse.Person> persons = PersonsUtil.getInstance().getPersonsForLetter(firstChar);
                    if (persons != null) {
                        // cache contains that group
                        if (persons.size() > 0) {
                            ObjectAnimator.ofFloat(expanderIndicator, View.ROTATION, 0, 180).start();
                            mAdapter.updatePersonListForGroup(groupPosition, persons);
                        } else {
                            Toast.makeText(activity, R.string.person_error_no_data, Toast.LENGTH_SHORT).show();
                            consumed = true;
                        }
                    } else {
                        showLoadingDialog(activity, true, getString(R.string.person_loading));
                        // request data for that group
                        ServiceInterface.getInstance(activity).getPersons(firstChar, this, this);
                        consumed = true;
                    }
                }
            } else {
                consumed = true;
            }
        }
        // Saved on every click, including consumed ones and collapses, which store -1.
        saveExpandedGroupState();
        return consumed;
    }

    private void showLoadingDialog(Context context, boolean showProgress, String title){
        // A dialog is created only when a context is given; it is not cancelable, so it stays
        // until dismissed.
        if (context != null && mProgressDialog == null) {
            // create resp. progress dialog
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setCancelable(false);
        }
        if (mProgressDialog != null) {
            if (showProgress) {
                mProgressDialog.setMessage(title);
                mProgressDialog.show();
            } else {
                mProgressDialog.dismiss();
            }
        }
    }

    /* Listener callbacks for loading details */

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The dialog is dismissed first. Errors of type NetworkError or RedirectError, or without
        // networkResponse, show the no-internet toast; any other error with a response shows the
        // no-result toast.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            showLoadingDialog(activity, false, "");
            if (volleyError instanceof NetworkError || volleyError instanceof RedirectError) {
                // no connection
                Toast.makeText(activity, R.string.person_list_no_internet, Toast.LENGTH_SHORT).show();
            } else if (volleyError.networkResponse == null) {
                // no connection
                Toast.makeText(activity, R.string.person_list_no_internet, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.person_list_result_none, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResponse(PersonsResponse personsResponse, int statusCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            showLoadingDialog(activity, false, "");
            // Only status 200 is handled as a result; any other value is shown as an unknown
            // error.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                // store persons
                String firstChar = (String) mAdapter.getGroup(mExpandedGroup);
                // mExpandedGroup still points at the group clicked in onGroupClick; its letter is
                // read again so the result is cached under that key.
                PersonsUtil.getInstance().savePersonListForLetter(firstChar, personsResponse.getPersons());
                mAdapter.updatePersonListForGroup(mExpandedGroup, personsResponse.getPersons());
                // This expands the group whose click was consumed while the request ran.
                mListView.expandGroup(mExpandedGroup);
            } else {
                Toast.makeText(activity, R.string.error_unknown, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFilterReset() {
        // not filtered anymore - all groups should be collapsed
        mFilterIsActive = false;
        // Groups are collapsed before the adapter brings back its letter sections.
        collapseAllGroups();
        if (mAdapter != null) {
            mAdapter.restoreLetterSections();
        }
    }

    @Override
    public boolean onFilterStart() {
        // do not expand groups if they're already expanded (e.g. on recreate)
        boolean doExpandGroups = !mFilterRestored;
        // The restored flag is cleared after one use, so later searches expand groups again.
        mFilterRestored = false;
        mFilterIsActive = true;
        // This dialog is dismissed in onFilterEnd.
        showLoadingDialog(getActivity(), true, getString(R.string.person_searching));
        // remove group position for name search
        mExpandedGroup = -1;
        // -1 is stored so restoreExpandedGroup doesn't reopen a letter group after a search.
        saveExpandedGroupState();
        return doExpandGroups;
    }

    @Override
    public void onFilterEnd() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            showLoadingDialog(activity, false, "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // on application start it may not necessary if the fragment is not visible
            restoreExpandedGroup();
        }
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        // While a restored scroll position stands, expansions skip the base handling so that
        // position is kept.
        if (!mScrollRestored) {
            super.onGroupExpand(groupPosition);
        }
    }

    // set expanded group from preferences and update its subitems (if available)
    private void restoreExpandedGroup(){
        Activity activity = getActivity();
        if (activity != null) {
            if (mListView != null && mAdapter != null) {
                SharedPreferences sharedPreferences = activity.getSharedPreferences(
                        activity.getPackageName(), Context.MODE_PRIVATE);
                // Defaults to -1 when nothing was saved. A saved index at or beyond the group
                // count is ignored, e.g. 7 with 5 groups.
                mExpandedGroup = sharedPreferences.getInt("prefPersonsExpandedGroup", -1);
                if (mExpandedGroup != -1 && mExpandedGroup < mAdapter.getGroupCount()) {
                    String firstChar = (String) mAdapter.getGroup(mExpandedGroup);
                    ArrayList<PersonsResponse.Person> persons = PersonsUtil.getInstance().getPersonsForLetter(firstChar);
                    // Only a cached, non-empty list reopens the group; no request is made here, so
                    // an uncached saved group stays collapsed.
                    if (persons != null && persons.size() > 0) {
                        mAdapter.updatePersonListForGroup(mExpandedGroup, persons);
                        mListView.expandGroup(mExpandedGroup);
                    }
                }
            }
        }
    }
}
