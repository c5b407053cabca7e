/*
 * Provides a long-click driven multiple selection mode for a ListView, run as a support action
 * mode. A Controller installs itself as the list's long-click listener. A long click records that
 * item and starts the mode; mode creation then takes over item and child clicks, switches the list
 * to multiple choice and checks the recorded items. Each click reports the new checked state to
 * the MultiChoiceModeListener and ends the mode once nothing is checked. Ending the mode unchecks
 * all items, restores the earlier click listeners and defers the choice mode reset. Checked ids
 * can be saved to a Bundle and restored, which restarts the mode once the adapter holds a matching
 * id.
 */
package com.norrovio.android.uniwuppertal.util;

import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import java.util.HashSet;

public class MultiSelectionUtil {
  /**
   * Adds a per-item callback to the action mode callbacks; the controller calls it after each user
   * toggle and for every item it checks when a mode is created.
   */
  public interface MultiChoiceModeListener extends ActionMode.Callback {
    void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
  }

  /**
   * Attaches a multi selection controller to the given {@link ListView}. A long
   * click on an item starts a support action mode in which items can be checked;
   * the given {@link MultiChoiceModeListener} receives the action mode callbacks.
   */
  public static Controller attachMultiSelectionController(final ListView listView,
    final AppCompatActivity activity,
    final MultiChoiceModeListener multiChoiceModeListener) {
    return Controller.attach(listView, activity, multiChoiceModeListener);
  }

  /**
   * See {@link #attachMultiSelectionController(ListView, AppCompatActivity, MultiChoiceModeListener)}.
   * <p>
   * The additional child click listener is set again on an
   * {@link android.widget.ExpandableListView} once the action mode ends.
   */
  public static Controller attachMultiSelectionController(final ListView listView,
    final AppCompatActivity activity,
    final MultiChoiceModeListener multiChoiceModeListener,
    final ExpandableListView.OnChildClickListener oldChildClickListener) {
    return Controller.attach(listView, activity, multiChoiceModeListener, oldChildClickListener);
  }

  /**
   * Runs a multiple choice support action mode on a {@link ListView} and forwards
   * its callbacks to a {@link MultiChoiceModeListener}.
   */
  public static class Controller implements ActionMode.Callback,
    AdapterView.OnItemClickListener,
    AdapterView.OnItemLongClickListener,
    ExpandableListView.OnChildClickListener {

    /**
     * Posts the choice mode reset after a mode ends, and lets a newly created mode cancel that
     * reset while it is still pending.
     */
    private Handler mHandler = new Handler();
    /**
     * Child click listener passed to attach; put back on an ExpandableListView when the mode ends.
     * It stays null with the three-argument attach, so the child listener is then set to null.
     */
    private ExpandableListView.OnChildClickListener mOldChildClickListener;
    /**
     * Item click listener the list had when the mode was created; replaced by this controller
     * during the mode and restored in onDestroyActionMode.
     */
    private AdapterView.OnItemClickListener mOldItemClickListener;

    private ListView mListView = null;
    /**
     * Set while a mode runs and cleared in onDestroyActionMode; long clicks are ignored and state
     * is saved only while it is set.
     */
    private ActionMode mActionMode;
    private AppCompatActivity mActivity = null;
    private MultiChoiceModeListener mListener = null;
    /**
     * Position and id pairs that onCreateActionMode checks; filled with one entry by a long click
     * or with the matches found by a restore.
     */
    private HashSet<Pair<Integer, Long>> mItemsToCheck;
    /**
     * Ids read from a saved Bundle that still wait for an adapter containing them; null when
     * nothing is pending.
     */
    private HashSet<Long> mTempIdsToCheckOnRestore;

    /**
     * Runs through mHandler after the current callback returns rather than inside
     * onDestroyActionMode; onCreateActionMode removes it so a mode started before it runs keeps
     * multiple choice.
     */
    private Runnable mSetChoiceModeNoneRunnable = () -> mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

    private Controller() {

    }

    /**
     * Only the long-click listener is set here; item and child click listeners are swapped when a
     * mode is created.
     */
    public static Controller attach(final ListView absListView, final AppCompatActivity appCompatActivity,
      final MultiChoiceModeListener multiChoiceModeListener) {
      final Controller controller = new Controller();
      controller.mListView = absListView;
      controller.mActivity = appCompatActivity;
      controller.mListener = multiChoiceModeListener;
      absListView.setOnItemLongClickListener(controller);
      return controller;
    }

    /**
     * Same as the other attach, but also keeps the child click listener to restore when the mode
     * ends.
     */
    public static Controller attach(final ListView absListView, final AppCompatActivity appCompatActivity,
      final MultiChoiceModeListener multiChoiceModeListener, final ExpandableListView.OnChildClickListener oldChildClickListener) {
      final Controller controller = new Controller();
      controller.mListView = absListView;
      controller.mActivity = appCompatActivity;
      controller.mListener = multiChoiceModeListener;
      controller.mOldChildClickListener = oldChildClickListener;
      absListView.setOnItemLongClickListener(controller);
      return controller;
    }

    /**
     * Replaces any pending ids with the long array stored under this list's state key; a null
     * bundle, missing key or empty array leaves nothing pending.
     */
    private void readInstanceState(final Bundle savedInstanceState) {
      mTempIdsToCheckOnRestore = null;
      if (savedInstanceState != null) {
        final String key = getStateKey();
        final long[] checkedItems = savedInstanceState.getLongArray(key);
        if (checkedItems != null && checkedItems.length > 0) {
          mTempIdsToCheckOnRestore = new HashSet<Long>();
          for (final long checkThat : checkedItems) {
            mTempIdsToCheckOnRestore.add(checkThat);
          }
        }
      }
    }

    /**
     * Reads the saved ids and tries to apply them at once. If the adapter is not set or holds none
     * of the ids, they stay pending, and the no-argument overload can be called again once data
     * arrives.
     */
    public void tryRestoreInstanceState(final Bundle savedInstanceState) {
      readInstanceState(savedInstanceState);
      tryRestoreInstanceState();
    }

    /**
     * Ending the mode leads to onDestroyActionMode; without a running mode nothing happens.
     */
    public void finish() {
      if (mActionMode != null) {
        mActionMode.finish();
      }
    }

    /**
     * Scans adapter positions from last to first and records each position whose id is pending.
     * Example: pending ids {7, 9} and adapter ids 5, 7, 9 at positions 0 to 2 give pairs (2, 9)
     * and (1, 7). Only when at least one id matched are the pending ids dropped and a mode
     * started, whose creation checks those pairs.
     */
    public void tryRestoreInstanceState() {
      if (mTempIdsToCheckOnRestore != null && mListView.getAdapter() != null) {
        boolean itemsChecked = false;
        final Adapter adapter = mListView.getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
          if (mTempIdsToCheckOnRestore.contains(adapter.getItemId(i))) {
            if (mItemsToCheck == null) {
              mItemsToCheck = new HashSet<Pair<Integer, Long>>();
            }
            mItemsToCheck.add(new Pair<>(i, adapter.getItemId(i)));
            itemsChecked = true;
          }
        }
        if (itemsChecked) {
          mTempIdsToCheckOnRestore = null;
          mActionMode = mActivity.startSupportActionMode(this);
        }
      }
    }

    /**
     * Writes the checked item ids and returns true only while a mode runs and the adapter reports
     * stable ids; otherwise writes nothing and returns false.
     */
    public boolean saveInstanceState(final Bundle outState) {
      if (mActionMode != null && mListView.getAdapter().hasStableIds()) {
        final long[] checkedItemIds = mListView.getCheckedItemIds();
        outState.putLongArray(getStateKey(), checkedItemIds);
        return true;
      } else {
        return false;
      }
    }

    /**
     * Combines this class name with the list's view id, so lists with different ids keep separate
     * entries in one Bundle.
     */
    private String getStateKey() {
      return MultiSelectionUtil.class.getSimpleName() + "_" + mListView.getId();
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
      // The controller sets up nothing unless the listener accepts the mode; returning false
      // cancels it and leaves the list unchanged.
      if (mListener.onCreateActionMode(mode, menu)) {
        mActionMode = mode;
        // Kept before being replaced so onDestroyActionMode can put it back.
        mOldItemClickListener = mListView.getOnItemClickListener();
        mListView.setOnItemClickListener(this);
        // Child clicks go to onChildClick, which toggles the check itself.
        if (mListView instanceof ExpandableListView) {
          ((ExpandableListView)mListView).setOnChildClickListener(this);
        }
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Cancels a reset still pending from an earlier mode, which would otherwise switch the
        // list back to no choice.
        mHandler.removeCallbacks(mSetChoiceModeNoneRunnable);
        // Checks the long-clicked or restored items and reports each one to the listener with the
        // current mode.
        if (mItemsToCheck != null) {
          for (final Pair<Integer, Long> itemToCheck : mItemsToCheck) {
            mListView.setItemChecked(itemToCheck.first, true);
            mListener.onItemCheckedStateChanged(mActionMode, itemToCheck.first, itemToCheck.second, true);
          }
        }
        return true;
      }
      return false;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
      // The mode reference is stored again only when the listener reports the menu as updated.
      if (mListener.onPrepareActionMode(mode, menu)) {
        mActionMode = mode;
        return true;
      }
      return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
      return mListener.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
      // Notifies the listener first, then unchecks each position the list tracks, restores the
      // click listeners, clears the mode and queues the choice mode reset.
      mListener.onDestroyActionMode(mode);
      final SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
      if (checkedItemPositions != null) {
        for (int i = 0; i < checkedItemPositions.size(); i++) {
          mListView.setItemChecked(checkedItemPositions.keyAt(i), false);
        }
      }
      mListView.setOnItemClickListener(mOldItemClickListener);
      if (mListView instanceof ExpandableListView) {
        ((ExpandableListView)mListView).setOnChildClickListener(mOldChildClickListener);
      }
      mActionMode = null;
      mHandler.post(mSetChoiceModeNoneRunnable);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // In multiple choice mode the list has already toggled the clicked item before this runs, so
      // this reads the new state.
      final boolean checked = mListView.isItemChecked(position);
      mListener.onItemCheckedStateChanged(mActionMode, position, id, checked);
      final SparseBooleanArray checkedItemPositions = mListView.getCheckedItemPositions();
      // Counts only entries whose value is true, since the sparse array can keep unchecked
      // positions. Example: {0: false, 3: true} gives 1, so the mode stays open.
      int checkedItemCount = 0;
      if (checkedItemPositions != null) {
        for (int i = 0; i < checkedItemPositions.size(); i++) {
          checkedItemCount += (checkedItemPositions.valueAt(i)) ? 1 : 0;
        }
      }
      // Leave the action mode once no item is checked anymore
      if (checkedItemCount <= 0) {
        mActionMode.finish();
      }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
      // Not consumed while a mode runs, so the list treats the long click as usual.
      if (mActionMode != null) {
        return false;
      }
      // A fresh set holds only the long-clicked item, which onCreateActionMode checks once the
      // mode starts.
      mItemsToCheck = new HashSet<Pair<Integer, Long>>();
      mItemsToCheck.add(new Pair<>(position, id));
      mActionMode = mActivity.startSupportActionMode(this);
      return true;
    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, final View v,
      final int groupPosition, final int childPosition,
      final long id) {
      // Turns group and child index into the flat list position that the ListView's check state
      // uses.
      final int flatListPosition = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
      // Toggles the check here, then reuses onItemClick for the notification and for leaving the
      // mode once nothing is checked.
      mListView.setItemChecked(flatListPosition, !mListView.isItemChecked(flatListPosition));
      onItemClick(parent, v, flatListPosition, id);
      return true;
    }
  }
}
