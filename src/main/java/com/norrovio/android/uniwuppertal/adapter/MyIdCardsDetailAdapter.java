/*
 * Shows each ID card as a full detail row. Each row has a header image loaded through
 * PicassoHelper with the card title as placeholder, then either the student's data for study cards
 * or an asynchronously built barcode for every other type, plus an overlay for invalid cards.
 * onCreateViewHolder sizes each header to a fixed ratio of the screen width once per holder, and
 * onBindViewHolder fills everything else on every bind. Delete button clicks go to the
 * IdCardRemoveListener given through setRemoveListener, and removeItem takes a card out by card
 * type. mHelpers keeps each image helper referenced until its onFinish callback.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.norrovio.android.uniwuppertal.backend.PicassoHelper;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.interfaces.IdCardRemoveListener;
import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.List;

public class MyIdCardsDetailAdapter extends RecyclerView.Adapter<MyIdCardsDetailAdapter.IdCardViewHolder> implements PicassoHelper.PicassoFinishCallback {
	
	private Vibrator mVibratorService;
	private List<IdCardViewModel> mItems;
	private Context mContext;
	/**
	 * Null until setRemoveListener is called; delete clicks are ignored while it is null.
	 */
	private IdCardRemoveListener mListener;
	
	private ArrayList<PicassoHelper> mHelpers = new ArrayList<>();
	
	public MyIdCardsDetailAdapter(Context context, List<IdCardViewModel> items) {
		mVibratorService = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		mContext = context;
		// The given list is used directly, so removeItem also removes from the caller's list; null
		// becomes an empty list.
		mItems = items == null ? new ArrayList<IdCardViewModel>() : items;
	}
	
	@Override
	public IdCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		IdCardViewHolder holder = new IdCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_id_card, parent, false));
		final Resources resources = mContext.getResources();
		final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		// The header width is the screen width minus a medium margin on each side, and its height
		// is width * 895 / 1440. Multiplying first means integer division loses only the fraction.
		// Example: a 1080 px screen with 32 px margins gives a 1016 px width and a height of 1016
		// * 895 / 1440 = 631 px.
		final int width = displayMetrics.widthPixels - 2 * resources.getDimensionPixelSize(R.dimen.margin_medium);
		holder.ivHeader.getLayoutParams().height = width * 895 / 1440;
		return holder;
	}

	@Override
	public void onBindViewHolder(IdCardViewHolder holder, final int position) {
		// A long press vibrates for 50 ms and returns false, so the long click is not consumed.
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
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
		IdCardViewModel idCard = mItems.get(position);
		holder.tvPlaceholder.setText(idCard.getTitle(mContext));
		holder.tvPlaceholder.setVisibility(View.VISIBLE);
		String prefLastModified = idCard.getPrefLastModified();
		ImageView headerImageView = holder.ivHeader;
		String imageUrl = idCard.getImageUrl(mContext);
		TextView tvPlaceHolder = holder.tvPlaceholder;
		
		// Every bind starts a new load with a new helper, kept in mHelpers until onFinish; the
		// load is given the application context.
		PicassoHelper helper = new PicassoHelper(imageUrl, headerImageView);
		helper.setFinalCallback(this);
		mHelpers.add(helper);
		
		helper.loadImage(mContext.getApplicationContext(), tvPlaceHolder, prefLastModified, R.drawable.placeholder, false);
		
		holder.tvTitle.setText(idCard.getTitle(mContext));
		holder.overlayInvalid.setVisibility(View.VISIBLE);
		
		holder.ibDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes true as the delete flag; nothing happens when no listener is set.
				if (mListener != null)
					mListener.onRemoveCardClicked(idCard, true);
			}
		});
		
		// card type 0 shows the student data, all other types show a barcode
		if (idCard.getCardType() == CommonConstants.CARD_TYPE_STUDY) {
			holder.layoutStudy.setVisibility(View.VISIBLE);
			holder.layoutOther.setVisibility(View.GONE);
			
			String name, matriculationNr, birthday;
			
			// Each empty student field shows "-" on its own; with no student at all, name and
			// birthday show "-" and the matriculation number shows an en dash.
			if (idCard.mStudent != null) {
				matriculationNr = TextUtils.isEmpty(idCard.mStudent.matriculationNumber) ? "-" : idCard.mStudent.matriculationNumber;
				name = TextUtils.isEmpty(idCard.mStudent.name) ? "-" : idCard.mStudent.name;
				birthday = TextUtils.isEmpty(idCard.mStudent.getBirthdayString(mContext)) ? "-" : idCard.mStudent.getBirthdayString(mContext);
			}
			else {
				name = birthday = "-";
				matriculationNr = "\u2013";
			}
			
			
			holder.tvName.setText(name);
			holder.tvMatriculationNr.setText(matriculationNr);
			holder.tvBirthday.setText(birthday);
			holder.tvValidity.setText(idCard.getValidityString(mContext));
			
			holder.tvHintStudy.setText(idCard.getHint(mContext));
		} else {
			holder.layoutStudy.setVisibility(View.GONE);
			holder.layoutOther.setVisibility(View.VISIBLE);
			
			holder.tvHintOther.setText(idCard.getHint(mContext));
			
			// Until the callback runs, the barcode frame stays visible with the image invisible,
			// so it keeps its space, and the progress bar is shown.
			holder.flBarcode.setVisibility(View.VISIBLE);
			holder.ivBarcode.setVisibility(View.INVISIBLE);
			holder.barcodeProgressBar.setVisibility(View.VISIBLE);
			// The tag is set before the request starts, so even a result delivered at once finds
			// it in place.
			holder.ivBarcode.setTag(idCard);
			idCard.getBarcodeAsync((barcode, bitmap) -> {
				// The bitmap is used only if the returned code equals the card's non-empty
				// mBarcode. Otherwise the whole barcode frame is hidden. The callback writes to
				// the holder captured at bind time, unless it has been bound to another card since.
				if (holder.ivBarcode.getTag() != idCard) {
					return;
				}
				if (!TextUtils.isEmpty(idCard.mBarcode) && idCard.mBarcode.equals(barcode)) {
					holder.barcodeProgressBar.setVisibility(View.GONE);
					holder.ivBarcode.setImageBitmap(bitmap);
					holder.ivBarcode.setVisibility(View.VISIBLE);
					holder.flBarcode.setVisibility(View.VISIBLE);
				} else {
					holder.flBarcode.setVisibility(View.GONE);
				}
			});
		}
		// The overlay's final state depends only on isValid: shown for invalid cards, hidden
		// otherwise.
		if (idCard.isValid()) {
			holder.overlayInvalid.setVisibility(View.GONE);
		} else {
			holder.overlayInvalid.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public int getItemCount() {
		return mItems.size();
	}
	
	/**
	 * Replaces any earlier listener; passing null turns delete clicks into no-ops.
	 */
	public void setRemoveListener(IdCardRemoveListener listener) {
		mListener = listener;
	}
	
	/**
	 * Removes the first card whose type matches model's and notifies only that row's removal; does
	 * nothing if no type matches.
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
		}
	}
	
	/**
	 * Drops the finished helper from mHelpers.
	 */
	@Override
	public void onFinish(PicassoHelper helper) {
		if (mHelpers.isEmpty() == false) {
			mHelpers.remove(helper);
		}
	}
	
	/**
	 * Holds the views of one detail row, looked up once when the row is inflated.
	 */
	static class IdCardViewHolder extends RecyclerView.ViewHolder {
		
		ImageView ivHeader;
		TextView tvPlaceholder;
		
		//overlays
		Group overlayInvalid;
		ImageButton ibDelete;
		
		TextView tvTitle;
		//student layout
		ViewGroup layoutStudy, layoutOther;
		TextView tvName, tvMatriculationNr, tvBirthday, tvValidity, tvHintStudy, tvHintOther;
		//barcode layout
		ViewGroup flBarcode;
		ImageView ivBarcode;
		ProgressBar barcodeProgressBar;
		
		IdCardViewHolder(View itemView) {
			super(itemView);
			
			ivHeader = itemView.findViewById(R.id.ivHeaderImage);
			tvPlaceholder = itemView.findViewById(R.id.tvPlaceholder);
			
			overlayInvalid = itemView.findViewById(R.id.invalidGroup);
			ibDelete = itemView.findViewById(R.id.ibDelete);
			
			tvTitle = itemView.findViewById(R.id.tvTitle);
			
			layoutStudy = itemView.findViewById(R.id.layoutStudy);
			layoutOther = itemView.findViewById(R.id.layoutOther);
			tvName = layoutStudy.findViewById(R.id.tvName);
			tvMatriculationNr = layoutStudy.findViewById(R.id.tvMatriculation);
			tvBirthday = layoutStudy.findViewById(R.id.tvBirthday);
			tvValidity = layoutStudy.findViewById(R.id.tvValidity);
			tvHintStudy = layoutStudy.findViewById(R.id.tvHint);
			
			// Both the study and the other layout contain a view with id tvHint, so each hint is
			// looked up inside its own layout to get the right one.
			tvHintOther = layoutOther.findViewById(R.id.tvHint);
			
			flBarcode = itemView.findViewById(R.id.flBarcode);
			ivBarcode = itemView.findViewById(R.id.ivBarcode);
			barcodeProgressBar = itemView.findViewById(R.id.barcodeProgressBar);
		}
	}
}
