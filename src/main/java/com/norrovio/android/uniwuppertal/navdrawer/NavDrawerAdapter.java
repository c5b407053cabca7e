package com.norrovio.android.uniwuppertal.navdrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import de.uniwuppertal.campusapp.R;

import java.util.List;

/**
 * Adapter for items in the navigation drawer list.
 */
public class NavDrawerAdapter extends ArrayAdapter<String> {

    /**
     * Kept only to fetch the layout inflater service in getView.
     */
    private Context mContext;

    private List<Integer> mIcons;
    private List<String> mTitles;

    /**
     * Icons and titles are matched by position. The titles list also backs the ArrayAdapter, so
     * its size decides how many rows appear.
     */
    public NavDrawerAdapter(Context context, int textViewResourceId, List<Integer> icons, List<String> titles) {
        super(context, textViewResourceId, titles);
        mContext = context;
        mIcons = icons;
        mTitles = titles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Assign the layout inflater service
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is available, convertView is returned as passed in, which may be null.
        if (inflater != null) {

            ViewHolder holder;

            if (convertView == null) {
                // Inflate the xml resource file that describes the views for the list item
                convertView = inflater.inflate(R.layout.list_item_nav_drawer, parent, false);

                // Set up my holder pattern
                holder = new ViewHolder();
                // The holder is stored as the view tag so recycled rows skip the view lookup.
                holder.mtvNavDrawerItem = convertView.findViewById(R.id.tvNavDrawerListItem);
                convertView.setTag(holder);

            } else {
                // Use the convertView redundant reference and eliminate the inflation process overhead
                holder = (ViewHolder) convertView.getTag();
            }

            // Bind the data to the the views for each individual list item
            if (mIcons != null && mIcons.size() > 0 && position < mIcons.size()) {
                // The icon is drawn to the left of the text.
                holder.mtvNavDrawerItem.setCompoundDrawablesWithIntrinsicBounds(mIcons.get(position), 0, 0, 0);
            } else {
                // Clearing matters because a recycled row would otherwise keep the previous row's
                // icon.
                holder.mtvNavDrawerItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            if (mTitles != null && mTitles.size() > 0 && position < mTitles.size()) {
                holder.mtvNavDrawerItem.setText(mTitles.get(position));
            } else {
                // Likewise clears text left over from a recycled row.
                holder.mtvNavDrawerItem.setText("");
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        private CheckedTextView mtvNavDrawerItem;
    }
}
