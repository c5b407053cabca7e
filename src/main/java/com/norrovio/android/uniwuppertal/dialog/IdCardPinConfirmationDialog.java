/*
 * Before the ID-card PIN is switched off, the user must re-enter it. The shared PIN layout is
 * reused with only its first input visible. Pressing Done on the keyboard and pressing the
 * positive button both run checkInput. checkInput compares the input against a salt and a PIN
 * value stored in the default preferences, then either clears the ID card password and notifies
 * the listener, or shows an error and leaves the dialog open.
 */
package com.norrovio.android.uniwuppertal.dialog;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norrovio.android.encryption.EncryptionUtil;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.util.CommonUtil;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;

import de.uniwuppertal.campusapp.R;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

/**
 * Dialog used to confirm the deactivation of PIN for ID card locking.
 * Requires the user to enter the ID card PIN to verify permission and then
 * executes the supplied callback
 */
public class IdCardPinConfirmationDialog extends DialogFragment {

    public interface OnPinDeactivatedListener {
        void onPinDeactivated();

        void onCancel();
    }

    /**
     * Set only through setListener and not saved with the fragment. While it is null, neither
     * success nor cancel is reported.
     */
    private OnPinDeactivatedListener mListener;
    /**
     * Kept so that checkInput can reach the input and error views after the dialog has been built.
     */
    private View mView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is nothing to inflate the layout into, so the plain default
        // dialog is returned.
        if (getActivity() == null) return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_pin, null);

        // show confirmation text, hide repeat input
        mView.findViewById(R.id.tvPinConfirmation).setVisibility(View.VISIBLE);
        // The layout also serves for creating a PIN. Here the repeat prompt and second field are
        // hidden because only one entry is checked.
        mView.findViewById(R.id.tvPinRepeat).setVisibility(View.GONE);
        mView.findViewById(R.id.etPw2).setVisibility(View.GONE);

        EditText etPw1 = mView.findViewById(R.id.etPw1);
        etPw1.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Returning true consumes the Done action, so the keyboard does not run its own default
        // handling after the check.
        etPw1.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkInput();
                return true;
            }
            return false;
        });

        // The positive button gets a null listener here. An AlertDialog dismisses itself after any
        // button click, so the real listener is attached in onResume to keep the dialog open after
        // a wrong PIN.
        builder.setView(mView)
                .setTitle(R.string.id_card_pin_confirmation_title)
                // Add action buttons
                .setPositiveButton(R.string.id_card_pin_confirmation_title, null)
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    // The dialog is cancelled first and onCancel is called afterwards.
                    getDialog().cancel();
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                })
                .setCancelable(false);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Buttons only exist after the dialog has been shown. The dialog is shown in onStart,
        // which runs before onResume, so getButton finds the button here.
        AlertDialog dlg = (AlertDialog) getDialog();
        if (dlg != null) {
            Button positiveButton = dlg.getButton(Dialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                // Replaces the default click handling. A click now runs the check without
                // dismissing the dialog.
                positiveButton.setOnClickListener(v -> checkInput());
            }
        }
    }

    public void setListener(OnPinDeactivatedListener listener) {
        mListener = listener;
    }

    private void checkInput() {
        // dismiss keyboard
        CommonUtil.hideKeyboard(getContext(), mView);

        Editable input = ((EditText) mView.findViewById(R.id.etPw1)).getText();
        View tvError = mView.findViewById(R.id.tvError);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Both values are stored as Base64 strings and decoded into bytes.
        // EncryptionUtil.authenticate takes the typed text along with the two byte arrays and
        // decides whether they match.
        byte[] salt = Base64.decode(prefs.getString(CommonConstants.PREF_PBKDF2_SALT, ""),
                Base64.DEFAULT);
        byte[] pin = Base64.decode(prefs.getString(CommonConstants.PREF_PIN_ID_CARDS, ""),
                Base64.DEFAULT);

        try {
            if (EncryptionUtil.authenticate(input.toString(), pin, salt)) {
                // reset pin for storage of ID card images
                IdCardUtil.saveIdCardsPassword(getContext(), null);

                // The listener is told before the dialog closes, so it runs while the fragment is
                // still attached.
                if (mListener != null) {
                    mListener.onPinDeactivated();
                }

                if (getDialog() != null)
                    getDialog().dismiss();
            } else {
                // On a wrong PIN only the error view is shown. The typed text stays in place so
                // the user can correct it and try again.
                tvError.setVisibility(View.VISIBLE);
            }
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            // A failure inside the key derivation is handled the same way as a wrong PIN: the
            // error appears and the PIN stays active.
            tvError.setVisibility(View.VISIBLE);
        }
    }
}
