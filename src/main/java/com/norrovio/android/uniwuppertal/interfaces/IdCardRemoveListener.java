/*
 * Callback for when removal of an ID card is requested, with a flag saying whether to confirm
 * first.
 */
package com.norrovio.android.uniwuppertal.interfaces;

import com.norrovio.android.uniwuppertal.viewmodel.IdCardViewModel;

public interface IdCardRemoveListener {

    void onRemoveCardClicked(IdCardViewModel idCardViewModel, boolean showRemoveConfirmationDialog);
}
