/*
 * Shows the user's ID cards in a RecyclerView, followed by one extra tile for adding a card. The
 * tile always sits after the last card because getItemCount is the card count plus one and
 * getItemViewType gives the last position the add type. Binding a card row starts its image load
 * through a PicassoHelper, which mHelpers holds until the helper's onFinish callback drops it.
 * mEditMode decides whether every row shows its delete and reorder icons. Clicks, drag starts and
 * removal requests go to the MyIdCardOnItemClickListener, and undoRemoval puts back the card that
 * the last removeItem(int) call saved in mRemoved, so it must follow such a call.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.backend.PicassoHelper;
import com.norrovio.android.uniwuppertal.interfaces.IdCardRemoveListener;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;
import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Collections;

public class MyIdCardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PicassoHelper.PicassoFinishCallback {

	/**
	 * View type of the trailing add tile; card rows use VIEW_TYPE_CARD.
	 */
	public static final int VIEW_TYPE_ADD = 0;
	private static final int VIEW_TYPE_CARD = 1;
	
	private Vibrator mVibratorService;
	private ArrayList<IdCardViewModel> mItems;
	private Context mContext;
	private MyIdCardOnItemClickListener mOnItemClickListener;
	
	/**
	 * Read by onBindViewHolder for every card row; false until toggleEditMode flips it.
	 */
	private boolean mEditMode = false;
	
	/**
	 * Keeps each PicassoHelper referenced from the bind that creates it until its onFinish
	 * callback removes it.
	 */
	private ArrayList<PicassoHelper> mHelpers = new ArrayList<>();
	
	public MyIdCardsAdapter(Context context, ArrayList<IdCardViewModel> items, MyIdCardOnItemClickListener listener) {
		mVibratorService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mContext = context;
		// The given list is kept as is, not copied, so adding, moving and removing here also
		// change the caller's list; null becomes an empty list, which leaves only the add tile.
		mItems = items == null ? new ArrayList<IdCardViewModel>() : items;
		mOnItemClickListener = listener;
	}
	
	public void addItem(IdCardViewModel item) {
		mItems.add(item);
		// mItems.size() - 1 is the new card's position. With 2 cards, the new card lands at index 2
		// and the tile moves to 3.
		notifyItemInserted(mItems.size() - 1);
		notifyItemRangeChanged(getItemCount() - 1, mItems.size());
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The add tile keeps no child views, so an anonymous ViewHolder around the inflated layout
		// is enough.
		if (viewType == VIEW_TYPE_ADD) {
			return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_new_card, parent, false)) {};
		}
		else {
			return new IdCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof IdCardViewHolder) {
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View view) {
					// A long press vibrates for 50 ms; returning false leaves the long click
					// unconsumed.
					if(mVibratorService.hasVibrator()) { // just in case
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							mVibratorService.vibrate(50); // deprecated in API 26
						} else {
							mVibratorService.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
						}
					}
					return false;
				}
			});
			IdCardViewHolder idCardViewHolder = (IdCardViewHolder)holder;
			
			if (mEditMode) {
				idCardViewHolder.ivDelete.setVisibility(View.VISIBLE);
				idCardViewHolder.ivReorder.setVisibility(View.VISIBLE);
			}
			else {
				idCardViewHolder.ivDelete.setVisibility(View.GONE);
				idCardViewHolder.ivReorder.setVisibility(View.GONE);
			}
			
			final IdCardViewModel model = mItems.get(position);
			String lastModified = model.getPrefLastModified();
			ImageView imageView = idCardViewHolder.ivCardImage;
			String imageUrl = model.getImageUrl(mContext);
			TextView placeHolder = idCardViewHolder.tvPlaceholder;
			// The tag holds the URL string set on this image view at its last bind. The
			// placeholder title, the image load and the click listener are set up only when the
			// new URL is not that same object, so rebinding with the same object keeps the earlier
			// load and click listener.
			if (imageUrl != imageView.getTag()) {
				idCardViewHolder.tvPlaceholder.setText(model.getTitle(mContext));
				idCardViewHolder.tvPlaceholder.setVisibility(View.VISIBLE);
				
				// A new helper is made for each load and reports back to this adapter, which keeps
				// it in mHelpers until onFinish.
				PicassoHelper helper = new PicassoHelper(imageUrl, imageView);
				helper.setFinalCallback(this);
				mHelpers.add(helper);
				
				helper.loadImage(mContext, placeHolder, lastModified, R.drawable.placeholder, false);
			
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onCardClicked(model);
						}
					}
				});
			}
			imageView.setTag(imageUrl);
			
			// Pressing the reorder handle starts a drag at once on ACTION_DOWN; returning false
			// leaves the touch event to other handlers.
			idCardViewHolder.ivReorder.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onStartDrag(holder);
						}
					}
					
					return false;
				}
			});

			// The edit-mode icon reports false and the button ibDelete reports true, so the
			// listener can tell the two delete paths apart.
			idCardViewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRemove(model, false);
				}
			});
			
			idCardViewHolder.ibDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onRemove(model, true);
				}
			});
			
			// The invalid group is shown only for cards whose isValid is false.
			if (model.isValid()) {
				idCardViewHolder.invalidGroup.setVisibility(View.GONE);
			}
			else {
				idCardViewHolder.invalidGroup.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Any holder that is not an IdCardViewHolder is the add tile.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onAddNewIdCard();
					}
				}
			});
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// With 0 cards the count is 1 and position 0 is the add tile; with 3 cards, positions 0 to
		// 2 are cards and 3 is the tile.
		return position == getItemCount() - 1 ? VIEW_TYPE_ADD : VIEW_TYPE_CARD;
	}
	
	@Override
	public int getItemCount() {
		return mItems.size() + 1;
	}
	
	/**
	 * Moves a card by swapping neighbours step by step, which shifts the cards in between by one.
	 * Example: [A, B, C] from 0 to 2 swaps 0 and 1, then 1 and 2, giving [B, C, A]. Both positions
	 * must index mItems, so the add tile cannot be a source or target.
	 */
	public void moveItem(int fromPosition, int toPosition) {
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(mItems, i, i + 1);
			}
		}
		else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(mItems, i, i - 1);
			}
		}
		// One move notification matches the net effect of all the swaps.
		notifyItemMoved(fromPosition, toPosition);
	}
	
	/**
	 * The card last taken out by removeItem(int), kept so undoRemoval can put it back; undoRemoval
	 * clears it.
	 */
	private IdCardViewModel mRemoved;
	
	/**
	 * Unlike removeItem(IdCardViewModel), this overload saves the removed card for undoRemoval.
	 */
	public void removeItem(int position) {
		mRemoved = mItems.remove(position);
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, mItems.size());
	}
	
	/**
	 * Reinserts the saved card at position and stores it through IdCardUtil.addIdCard, unless a
	 * card of the same type is already listed, in which case nothing is added. mRemoved is cleared
	 * either way, so only the latest removal can be undone, and only once.
	 */
	public void undoRemoval(int position) {
		boolean contained = false;
		for(IdCardViewModel model : mItems) {
			// Cards are matched by card type, the same value getItemId returns as the row id.
			if (model.getCardType() == mRemoved.getCardType()) {
				contained = true;
				break;
			}
		}
		if (!contained) {
			mItems.add(position, mRemoved);
			notifyItemInserted(position);
			notifyItemRangeChanged(position, mItems.size());
			IdCardUtil.addIdCard(mContext, mRemoved, position);
		}
		mRemoved = null;
	}
	
	/**
	 * Removes the first card whose type matches model's; does nothing if none matches, and leaves
	 * mRemoved untouched.
	 */
	public void removeItem(IdCardViewModel model) {
		int pos = -1;
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getCardType() == model.getCardType()) {
				pos = i;
				break;
			}
		}
		if (pos != -1) {
			mItems.remove(pos);
			notifyItemRemoved(pos);
			notifyItemRangeChanged(pos, mItems.size());
		}
	}
	
	/**
	 * Reloads the stored cards and swaps them in only when the count differs, so a change that
	 * keeps the count, such as a reorder, is not picked up here. After a swap, mItems is the
	 * freshly read list, not the one passed to the constructor.
	 */
	public void checkListUpdated() {
		ArrayList<IdCardViewModel> list = IdCardUtil.readIdCards(mContext);
		if (list.size() < mItems.size() || list.size() > mItems.size()) {
			mItems = list;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public long getItemId(int position) {
		// Card rows use their card type as id; the add tile, at position mItems.size(), falls back
		// to the base implementation.
		long id;
		if (mItems.size() > position)
			id = mItems.get(position).getCardType();
		else 
			id = super.getItemId(position);
		return id;
	}
	
	/**
	 * Returns the live list, so changes made to it bypass the adapter's notifications.
	 */
	public ArrayList<IdCardViewModel> getItems() {
		return mItems;
	}
	
	/**
	 * A full data-set change rebinds every row, so each one applies the new icon visibility.
	 */
	public void toggleEditMode() {
		mEditMode = !mEditMode;
		notifyDataSetChanged();
	}
	
	public boolean isEditModeEnabled() {
		return mEditMode;
	}
	
	private void onRemove(IdCardViewModel model, boolean deleteClicked) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onRemoveCardClicked(model, deleteClicked);
		}
	}
	
	/**
	 * Drops the finished helper so mHelpers no longer refers to it.
	 */
	@Override
	public void onFinish(PicassoHelper helper) {
		if (mHelpers.isEmpty() == false) {
			mHelpers.remove(helper);
		}
	}
	
	/**
	 * Adds card clicks, the add tile and drag starts to the removal callback inherited from
	 * IdCardRemoveListener.
	 */
	public interface MyIdCardOnItemClickListener extends IdCardRemoveListener {
		void onCardClicked(IdCardViewModel model);
		void onAddNewIdCard();
		void onStartDrag(RecyclerView.ViewHolder holder);
	}
	
	/**
	 * Looks up a card row's views once per inflated layout; the card image comes from
	 * R.id.ivHeaderImage.
	 */
	static class IdCardViewHolder extends RecyclerView.ViewHolder {
		
		ImageView ivCardImage, ivDelete, ivReorder;
		TextView tvPlaceholder;
		Group invalidGroup;
		ImageButton ibDelete;
		
		IdCardViewHolder(View itemView) {
			super(itemView);
			ivCardImage = itemView.findViewById(R.id.ivHeaderImage);
			ivDelete = itemView.findViewById(R.id.ivDelete);
			ivReorder = itemView.findViewById(R.id.ivReorder);
			invalidGroup = itemView.findViewById(R.id.invalidGroup);
			ibDelete = itemView.findViewById(R.id.ibDelete);
			tvPlaceholder = itemView.findViewById(R.id.tvPlaceholder);
		}
	}
}
