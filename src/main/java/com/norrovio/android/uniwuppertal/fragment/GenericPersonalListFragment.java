/*
 * Base for fragments that show persons in an expandable list grouped into sections, where tapping
 * a person opens its detail screen. Subclasses supply the person list, say whether it is the
 * favorites list, and attach or detach themselves as filter listener. This class calls setListener
 * when the page becomes visible and removeListener when it is hidden or destroyed. onCreateView
 * only inflates the layout, so a subclass must call initListView with that view before mListView
 * and mAdapter exist, and onFilteredListUpdated needs both.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.ExpandablePersonListAdapter;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.model.PersonsResponse.Person;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public abstract class GenericPersonalListFragment extends Fragment
        implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnChildClickListener, AdapterView.OnItemLongClickListener,
        ExpandableListView.OnGroupExpandListener,
        PersonsFragment.FilterPersonListListener {

    protected static final String INSTANCE_STATE_EXPANDED_PERSONS = "expandedPersons";
    protected static final String INSTANCE_STATE_FILTER = "filterWasActive";

    protected ExpandableListView mListView;
    protected ExpandablePersonListAdapter mAdapter;
    protected boolean mFilterIsActive;

    protected abstract ArrayList<Person> getPersonList();

    protected abstract boolean showsFavoriteList();

    protected abstract void setListener();

    protected abstract void removeListener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person_list, container, false);
    }

    @Override
    public void onDestroy() {
        removeListener();
        super.onDestroy();
    }

    protected void initListView(View resultView) {
        // init List of persons
        mListView = resultView.findViewById(R.id.expandableList);
        mListView.setEmptyView(resultView.findViewById(R.id.tvNoResult));
        mListView.setOnScrollListener(this);
        mListView.setOnGroupClickListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupExpandListener(this);

        // The adapter is built from getPersonList once, at this point; later data reaches it only
        // through updatePersonList.
        mAdapter = new ExpandablePersonListAdapter(getActivity(), getPersonList(), showsFavoriteList());
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // hide keyboard when scrolling
        if (scrollState != SCROLL_STATE_IDLE) {
            // Any non-idle state, whether a touch scroll or a fling, closes the soft keyboard, and
            // requesting focus moves focus onto the list.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.requestFocus();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // no need to implement
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The group is still in its old state here, because returning false lets the list toggle
        // it afterwards. An expanded group that is about to close rotates its arrow from -180 back
        // to 0 and gets the normal background and title. A collapsed group rotates to 180, turns
        // transparent and has its title set in bold.
        View groupExpander = v.findViewById(R.id.ivExpander);
        TextView tvGroupTitle = v.findViewById(R.id.tvSection);
        if (parent.isGroupExpanded(groupPosition)) {
            ObjectAnimator.ofFloat(groupExpander, View.ROTATION, -180f, 0f).start();
            v.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.background, null));
            tvGroupTitle.setTypeface(null, Typeface.NORMAL);
        } else {
            ObjectAnimator.ofFloat(groupExpander, View.ROTATION, 0f, 180f).start();
            v.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
            tvGroupTitle.setTypeface(null, Typeface.BOLD);
        }
        // false to keep default behaviour
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child is cast to Person and sent whole to SingleDetailActivity together with the
        // person type; returning true marks the click as handled.
        Person item = (Person) mAdapter.getChild(groupPosition, childPosition);
        Intent intent = new Intent(getActivity(), SingleDetailActivity.class);
        intent.putExtra("personItem", item);
        intent.putExtra("singleActivityType", ExtraConstants.TYPE_PERSON);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns true, consuming the long press, for group headers and anything else that is not
        // a child, and false for persons.
        int type = ExpandableListView.getPackedPositionType(id);
        return type != ExpandableListView.PACKED_POSITION_TYPE_CHILD;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Attaching and detaching the listener follows visibility, so a hidden page stops
        // receiving filter results.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // activate listener
            setListener();
        } else {
            // disable listener
            removeListener();
        }
    }

    /**
     * Scrolls so the opened group sits one divider height below the list's top edge, passing the
     * group index as the list position.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // scroll to the expanded section
        if (getActivity() != null)
            mListView.smoothScrollToPositionFromTop(groupPosition, (int) getActivity().getResources().getDimension(R.dimen.divider_height));
    }

    @Override
    public void onFilteredListUpdated(ArrayList<Person> personList, String searchText) {

        // update list with returned list
        mAdapter.updatePersonList(personList, searchText);

        // When there are results, every section is expanded so matches are visible. When there are
        // none, the empty view shows the search text, styled when an activity is available.
        if (personList.size() > 0) {
            expandAllGroups();
        } else {
            if (getActivity() != null)
                ((TextView) mListView.getEmptyView()).setText(PersonsFragment.createSpannableSearchString(getActivity(), searchText, 0));
            else
                ((TextView) mListView.getEmptyView()).setText(searchText);
        }
    }

    protected void expandAllGroups() {
        if (mListView != null && mAdapter != null) {
            // Walks the groups from last to first and expands each one without animation. A
            // missing list or adapter makes this do nothing.
            for (int groupPosition = mAdapter.getGroupCount() - 1; groupPosition >= 0; groupPosition--) {
                mListView.expandGroup(groupPosition, false);
            }
        }
    }

    protected void collapseAllGroups() {
        if (mListView != null && mAdapter != null) {
            // Same walk as expandAllGroups, collapsing each group.
            for (int groupPosition = mAdapter.getGroupCount() - 1; groupPosition >= 0; groupPosition--) {
                mListView.collapseGroup(groupPosition);
            }
        }
    }
}
