/*
 * Builds the pager adapter for a library detail screen from the given bundle: a list of library
 * items under libraryItems and the two info strings.
 */
package com.norrovio.android.uniwuppertal.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.adapter.LibraryViewPagerAdapter;

import java.util.ArrayList;

public class LibraryDetailActivity extends AbstractViewPagerActivity
{
    @Override
    protected FragmentStatePagerAdapter getPagingAdapter(final Bundle args)
    {
        // Returns an adapter only when the intent has extras. Without them this method always
        // returns null.
        if (args != null)
        {
            @SuppressWarnings("unchecked")
            final ArrayList libraryItems = (ArrayList) args.getSerializable("libraryItems");
            final String libraryInfo = args.getString("libraryInfo");
            final String libraryAdditionalInfo = args.getString("libraryAdditionalInfo");
            return new LibraryViewPagerAdapter(getSupportFragmentManager(), libraryItems, libraryInfo, libraryAdditionalInfo);
        }
        return null;
    }
}
