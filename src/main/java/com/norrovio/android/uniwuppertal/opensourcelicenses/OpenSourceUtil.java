/*
 * Builds the list of open source entries shown by OpenSourceFragment, each read from four string
 * resources. getOpenSourceItems creates a new list on every call, so the caller owns it and may
 * keep it; entries keep the order in which they are added.
 */
package com.norrovio.android.uniwuppertal.opensourcelicenses;

import android.content.Context;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Class to get all used open source libraries and its licenses.
 */
public class OpenSourceUtil {

    /**
     * Returns a {@link ArrayList} of {@link OpenSourceListItem}.
     * @param context Context
     * @return ArrayList of all used open source libraries and its licenses.
     */
    public static ArrayList<OpenSourceListItem> getOpenSourceItems(Context context) {

        // Nine entries are added below; the list's index order is both the display order and the
        // click index used to look up a URL.
        ArrayList<OpenSourceListItem> openSourceListItems = new ArrayList<>();

        // Each entry takes its headline, subheadline, description and URL strings in that order;
        // getString resolves them for the configuration of the given context, so a context with
        // another locale yields the matching translated strings where the resources provide them.
        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl1_headline),
                context.getString(R.string.osl1_subheadline),
                context.getString(R.string.osl1_description),
                context.getString(R.string.osl1_url)
        ));

        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl2_headline),
                context.getString(R.string.osl2_subheadline),
                context.getString(R.string.osl2_description),
                context.getString(R.string.osl2_url)
        ));

        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl3_headline),
                context.getString(R.string.osl3_subheadline),
                context.getString(R.string.osl3_description),
                context.getString(R.string.osl3_url)
        ));

        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl4_headline),
                context.getString(R.string.osl4_subheadline),
                context.getString(R.string.osl4_description),
                context.getString(R.string.osl4_url)
        ));

        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl5_headline),
                context.getString(R.string.osl5_subheadline),
                context.getString(R.string.osl5_description),
                context.getString(R.string.osl5_url)
        ));

        // The resources numbered 7 are added before those numbered 6, so entry 7 sits at index 5
        // and entry 6 at index 6; a new entry goes where it should appear on screen, not by its
        // resource number.
        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl7_headline),
                context.getString(R.string.osl7_subheadline),
                context.getString(R.string.osl7_description),
                context.getString(R.string.osl7_url)
        ));

        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl6_headline),
                context.getString(R.string.osl6_subheadline),
                context.getString(R.string.osl6_description),
                context.getString(R.string.osl6_url)
        ));

        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl8_headline),
                context.getString(R.string.osl8_subheadline),
                context.getString(R.string.osl8_description),
                context.getString(R.string.osl8_url)
        ));

        openSourceListItems.add(new OpenSourceListItem(
                context.getString(R.string.osl9_headline),
                context.getString(R.string.osl9_subheadline),
                context.getString(R.string.osl9_description),
                context.getString(R.string.osl9_url)
        ));

        // Returns the nine entries at indices 0 to 8.
        return openSourceListItems;
    }
}
