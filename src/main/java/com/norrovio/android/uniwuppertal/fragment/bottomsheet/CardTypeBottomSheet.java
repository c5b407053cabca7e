/*
 * Shows a bottom sheet with four card-type entries and reports which one was tapped. setupDialog
 * inflates the layout and registers the fragment itself as the click listener on each entry.
 * onClick passes the tapped view's resource id to the callback set through setOnClickCallback,
 * then closes the sheet.
 */
package com.norrovio.android.uniwuppertal.fragment.bottomsheet;

import android.app.Dialog;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import de.uniwuppertal.campusapp.R;

public class CardTypeBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    private CardTypeBottomSheetCallback callback;

    @Override
    public void setupDialog(Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_card_type, null);
        dialog.setContentView(contentView);

        contentView.findViewById(R.id.tvCardStudy).setOnClickListener(this);
        contentView.findViewById(R.id.tvCardLibrary).setOnClickListener(this);
        contentView.findViewById(R.id.tvCardFitness).setOnClickListener(this);
        contentView.findViewById(R.id.tvCardSportscard).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback is optional; without one a tap only dismisses the sheet.
        if (callback != null) {
            callback.onCardTypeClicked(v.getId());
        }

        dismiss();
    }

    public void setOnClickCallback(CardTypeBottomSheetCallback callback) {
        this.callback = callback;
    }

    public interface CardTypeBottomSheetCallback {
        void onCardTypeClicked(int viewId);
    }
}
