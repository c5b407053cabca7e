/*
 * Shows people in expandable sections headed by a capital letter, in one of two modes. In list
 * mode it sorts a person list and uses the upper-cased first letter of each last name as a
 * section. It stores each section's people in a SparseArray keyed by group position. In letter
 * mode it shows A to Z headers with no children until a caller fills a group through
 * updatePersonListForGroup. updatePersonList switches to list mode and restoreLetterSections back
 * to letter mode; both refresh the view.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.model.PersonsResponse;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for an expandable list of persons grouped by the first letter of their last name
 */
public class ExpandablePersonListAdapter extends BaseExpandableListAdapter {

    /**
     * Header texts by group position. This stays null when the adapter is built for favourites
     * without data, and getGroupCount then reports zero groups.
     */
    private ArrayList<String> mSectionTitles;
    private Context mContext;
    /**
     * Maps a group position to the people in that section, so each key must equal the index of the
     * section's title in mSectionTitles.
     */
    private SparseArray<ArrayList<PersonsResponse.Person>> mIndexMap;
    private List<PersonsResponse.Person> mPersonList;
    /**
     * Passed to Person.getName for each row. It is null until a search string is supplied, and ""
     * after restoreLetterSections.
     */
    private String mSearchString;

    /**
     * Given data, the adapter starts in list mode. With no data and not favourites, it starts in
     * letter mode. With no data for favourites, it has no sections at all.
     */
    public ExpandablePersonListAdapter(Context context, ArrayList<PersonsResponse.Person> dataSet, boolean showsFavoriteList) {
        this.mContext = context;
        mIndexMap = new SparseArray<>();
        if (dataSet != null) {
            mPersonList = dataSet;
            setupSectionsByPersonList();
        } else if (!showsFavoriteList) {
            mPersonList = new ArrayList<>();
            setupLetterSections();
        } else {
            mPersonList = new ArrayList<>();
        }
    }

    private void setupLetterSections() {
        mSectionTitles = new ArrayList<>();

        char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        for (int i = 0; i < alphabet.length; i++) {
            mSectionTitles.add(String.valueOf(alphabet[i]));
        }
    }

    /**
     * Sorts mPersonList in place by Person's natural order, so the caller's list is reordered too.
     * Sections follow the order in which letters first appear after sorting. For example, a sorted
     * order of "Ab", "Ba", "Bc" gives ["A", "B"], with group 0 holding [Ab] and group 1 holding
     * [Ba, Bc]. Every last name must be non-empty.
     */
    private void setupSectionsByPersonList() {
        mSectionTitles = new ArrayList<>();
        mIndexMap.clear();
        Collections.sort(mPersonList);

        for (int i = 0; i < mPersonList.size(); i++) {
            final PersonsResponse.Person person = mPersonList.get(i);
            String firstLetter = person.getLastName().substring(0, 1).toUpperCase();

            if (!mSectionTitles.contains(firstLetter)) {
                mSectionTitles.add(firstLetter);

                // A new section takes the next free key, which equals its title index because both
                // collections grow together.
                int groupPosition = mIndexMap.size();
                mIndexMap.append(groupPosition, new ArrayList<>(Collections.singletonList(person)));
            } else {
                // For a letter already seen, the key is found by the title's index.
                int groupPosition = mSectionTitles.indexOf(firstLetter);
                ArrayList<PersonsResponse.Person> personsForGroup = mIndexMap.get(groupPosition);
                if (personsForGroup != null) {
                    personsForGroup.add(person);
                    mIndexMap.put(groupPosition, personsForGroup);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mSectionTitles != null ? mSectionTitles.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without an entry, such as an unfilled letter-mode group, reports zero children.
        return mIndexMap.get(groupPosition) != null ? mIndexMap.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mSectionTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The group must have an entry, or this throws.
        return mIndexMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // get view holder so no need to lookup the views after inflating
        SectionViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_header_expandable_default, parent, false);
            viewHolder = new SectionViewHolder();
            viewHolder.tvSection = convertView.findViewById(R.id.tvSection);
            viewHolder.ivExpander = convertView.findViewById(R.id.ivExpander);
            convertView.setTag(viewHolder);
        }
        viewHolder = (SectionViewHolder) convertView.getTag();
        viewHolder.tvSection.setText(mSectionTitles.get(groupPosition));

        // An expanded header gets an up arrow, a transparent background and bold text. A collapsed
        // header gets a down arrow, the background colour and normal text. One of the two branches
        // resets every recycled header.
        if (isExpanded) {
            // rotate arrow to show the proper status
            viewHolder.ivExpander.setRotation(180);
            convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), android.R.color.transparent, null));
            viewHolder.tvSection.setTypeface(null, Typeface.BOLD);
        } else {
            viewHolder.ivExpander.setRotation(0);
            convertView.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.background, null));
            viewHolder.tvSection.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_person, parent, false);
            viewHolder = new ItemViewHolder();
            viewHolder.tvName = convertView.findViewById(R.id.tvName);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ItemViewHolder) convertView.getTag();

        PersonsResponse.Person person = (PersonsResponse.Person) getChild(groupPosition, childPosition);
        SpannableStringBuilder name = person.getName(mContext, true, mSearchString);
        viewHolder.tvName.setText(name);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A null list is ignored. A null searchString keeps the previous search string, while any
     * other value replaces it before the sections are rebuilt and the view is refreshed.
     */
    public void updatePersonList(ArrayList<PersonsResponse.Person> list, String searchString) {
        if (list != null) {
            if (searchString != null) {
                mSearchString = searchString;
            }
            mPersonList = list;
            setupSectionsByPersonList();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null for a group that has no entry.
     */
    public ArrayList<PersonsResponse.Person> getPersonListForGroup(int groupPosition) {
        return mIndexMap.get(groupPosition);
    }

    public ArrayList<PersonsResponse.Person> getCompletePersonList() {
        return (ArrayList<PersonsResponse.Person>) mPersonList;
    }

    /**
     * Replaces all of mPersonList with this group's list, so getCompletePersonList then returns
     * only this group. The titles stay unchanged and no refresh is triggered, so the caller must
     * call notifyDataSetChanged.
     */
    public void updatePersonListForGroup(int groupPosition, ArrayList<PersonsResponse.Person> list) {
        mPersonList = list;
        mIndexMap.put(groupPosition, list);
    }

    /**
     * Drops all children and the search string, then rebuilds the A to Z headers; mPersonList is
     * left as it was.
     */
    public void restoreLetterSections() {
        mIndexMap.clear();
        mSearchString = "";
        setupLetterSections();
        notifyDataSetChanged();
    }

    /**
     * This class is a ViewHolder for the header view
     */
    private static class SectionViewHolder {
        public TextView tvSection;
        public ImageView ivExpander;
    }

    /**
     * This class is a ViewHolder for the item view
     */
    private static class ItemViewHolder {
        public TextView tvName;
    }

}
