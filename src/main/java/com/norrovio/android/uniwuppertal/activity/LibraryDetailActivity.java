package com.norrovio.android.uniwuppertal.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentStatePagerAdapter;

import com.norrovio.android.uniwuppertal.adapter.LibraryViewPagerAdapter;

import java.util.ArrayList;

public class LibraryDetailActivity extends AbstractViewPagerActivity
{
    @Override
    protected FragmentStatePagerAdapter getPagingAdapter(final Bundle savedInstanceState)
    {
        // Returns an adapter only when state is being restored. On a fresh start this method
        // always returns null.
        if (savedInstanceState != null)
        {
            // The keys read here must match the ones the items and info texts were saved under.
            @SuppressWarnings("unchecked")
            final ArrayList libraryItems = (ArrayList) savedInstanceState.getSerializable("libraryItems");
            final String libraryInfo = savedInstanceState.getString("libraryInfo");
            final String libraryAdditionalInfo = savedInstanceState.getString("libraryAdditionalInfo");
            return new LibraryViewPagerAdapter(getSupportFragmentManager(), libraryItems, libraryInfo, libraryAdditionalInfo);
        }
        return null;
    }
}
