/*
 * Shows the stored ID cards in a horizontal list that snaps to one card at a time, opening at the
 * card type passed in the arguments. mCurrentIndex is shared state: the scroll listener sets it
 * from the first visible item once scrolling stops, the arrow items step it and scroll to it, and
 * onPrepareOptionsMenu uses it to enable the arrows. Removing a card asks for confirmation,
 * deletes the card from storage and the adapter, and finishes the host activity when no cards
 * remain.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.adapter.MyIdCardsDetailAdapter;
import com.norrovio.android.uniwuppertal.interfaces.IdCardRemoveListener;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;
import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

/**
 * Displays a detail view for id card(s).
 */
public class MyIdCardsDetailFragment extends BaseFragment implements IdCardRemoveListener {

    /**
     * Argument key holding the card type to show first; -1 is used when it is absent.
     */
    public static final String ARG_CARD = "argCard";

    private RecyclerView mRecyclerView;
    private MyIdCardsDetailAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Once a scroll settles, the first visible position becomes the current card and the arrows
     * are refreshed. This also corrects mCurrentIndex after the arrow handlers have stepped it.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager != null) {
                mCurrentIndex = mLayoutManager.findFirstVisibleItemPosition();
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    };
    /**
     * -1 means no card is selected; it stays -1 when the requested card type is not among the
     * stored cards.
     */
    private int mCurrentIndex = -1;

    public static MyIdCardsDetailFragment newInstance(int cardType) {
        MyIdCardsDetailFragment fragment = new MyIdCardsDetailFragment();
        Bundle args = new Bundle();

        args.putInt(ARG_CARD, cardType);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_id_cards, container, false);
        // Setup runs only on a fresh creation; when a saved state exists, the recycler, layout
        // manager and adapter are not set up here, and no options menu is requested.
        if (savedInstanceState == null) {
            mRecyclerView = rootView.findViewById(R.id.rvCards);
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                    false);
            setupRecyclerView();
            setHasOptionsMenu(true);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The scroll to the initial card waits 150 ms and runs only on a fresh creation with a
        // selected card. The context check skips the scroll if the fragment was detached in the
        // meantime.
        if (mCurrentIndex != -1 && savedInstanceState == null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getContext() == null) { // Fragment is detached
                    return;
                }
                mRecyclerView.smoothScrollToPosition(mCurrentIndex);
                    }, 150);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.detail_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItemBack = menu.findItem(R.id.menu_back);
        MenuItem menuItemForward = menu.findItem(R.id.menu_forward);

        if (mAdapter != null) {
            int itemSize = mAdapter.getItemCount();

            // With zero or one card both arrows are disabled. Otherwise, example with 3 cards at
            // index 0: back is disabled and forward is enabled.
            if (itemSize == 0 || itemSize == 1) {
                menuItemBack.setEnabled(false);
                menuItemForward.setEnabled(false);
            } else {
                menuItemBack.setEnabled(mCurrentIndex > 0);
                menuItemForward.setEnabled(mCurrentIndex < mAdapter.getItemCount() - 1);
            }

        } else {
            menuItemBack.setEnabled(false);
            menuItemForward.setEnabled(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_back:
                // The index is stepped before scrolling, so the arrow states for the target card
                // are in place as soon as the menu is refreshed, even before the scroll listener
                // confirms them.
                mRecyclerView.smoothScrollToPosition(--mCurrentIndex);
                return true;
            case R.id.menu_forward:
                mRecyclerView.smoothScrollToPosition(++mCurrentIndex);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_id_cards);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRemoveCardClicked(final IdCardViewModel idCardViewModel, boolean inlineView) {
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.id_card_invalid_title)
                    .setMessage(R.string.id_card_invalid_message)
                    .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                        // Storage is updated first, then the adapter. Example: removing the last
                        // of 3 cards at index 2 leaves 2 cards, so the index is clamped to 1.
                        IdCardUtil.removeIdCard(getContext(), idCardViewModel.getCardType());
                        if (mAdapter != null) {
                            mAdapter.removeItem(idCardViewModel);
                            // The next card takes the removed one's place, or the one before it
                            // at the end; the arrows follow.
                            mCurrentIndex = Math.min(mCurrentIndex, mAdapter.getItemCount() - 1);
                            // kill activity if no cards left
                            if (mAdapter.getItemCount() == 0 && getActivity() != null) {
                                getActivity().finish();
                            } else if (getActivity() != null) {
                                getActivity().invalidateOptionsMenu();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, (dialog, id) -> {
                        // User cancelled the dialog
                        dialog.dismiss();
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Sets up the recycler view and adapter.
     */
    private void setupRecyclerView() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        mRecyclerView.setLayoutManager(mLayoutManager);

        // When arguments exist, the index becomes the first card whose type matches the requested
        // type. Without arguments it is the first card, or -1 when the list is empty.
        ArrayList<IdCardViewModel> cards = IdCardUtil.readIdCards(context);
        mAdapter = new MyIdCardsDetailAdapter(context, cards);
        mAdapter.setRemoveListener(this);

        if (getArguments() != null) {
            int selectedCard = getArguments().getInt(ARG_CARD, -1);
            for (int i = 0; i < cards.size(); ++i) {
                if (cards.get(i).getCardType() == selectedCard) {
                    mCurrentIndex = i;
                    break;
                }
            }
        } else {
            mCurrentIndex = mAdapter.getItemCount() > 0 ? 0 : -1;
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mScrollListener);

        // Makes each fling stop on a whole card, which the scroll listener relies on to read the
        // current card from the first visible position.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);

        mRecyclerView.setVisibility(View.VISIBLE);
    }
}
