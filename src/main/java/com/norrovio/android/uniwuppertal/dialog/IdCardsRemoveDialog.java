/*
 * Asks the user to confirm removal of the stored ID cards and their PIN, and then removes them. If
 * the user is logged in, the dialog first checks the account password. When a password is held in
 * the key store, the check compares the two asynchronously. Otherwise it runs a login request, and
 * this fragment receives both the success and the error callback. Every path that succeeds ends in
 * reset, which clears the stored data, notifies the listener and dismisses the dialog. onResume
 * replaces the positive button's click handling so that a failed check leaves the dialog open.
 */
package com.norrovio.android.uniwuppertal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.transition.TransitionManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.constant.CommonConstants;
import com.norrovio.android.uniwuppertal.model.LoginResponse;
import com.norrovio.android.uniwuppertal.util.CommonUtil;
import com.norrovio.android.uniwuppertal.util.IdCardUtil;
import com.norrovio.android.uniwuppertal.util.KeyStoreHelper;

import de.uniwuppertal.campusapp.R;

public class IdCardsRemoveDialog extends DialogFragment implements Response.ErrorListener,
        Response.Listener<LoginResponse> {

    /**
     * Callback that the host registers through setListener; it runs after the ID card data has
     * been cleared.
     */
    public interface OnPinRemovedListener {
        void onPinRemoved();
    }

    private OnPinRemovedListener mListener;

    /**
     * The inflated layout is reused for both the logged-in and logged-out variants. The views
     * below are looked up only in the logged-in variant, and checkInput touches them only in its
     * logged-in branch.
     */
    private View mView;
    private TextView mTvError;
    private EditText mEtPassword;
    private View mViewValidating;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity there is nothing to inflate into or build from, so the default
        // dialog is returned.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_input_pin, null);

        TextView tvPinConfirmation = mView.findViewById(R.id.tvPinConfirmation);
        tvPinConfirmation.setVisibility(View.VISIBLE);
        // The layout's second PIN field is never used here, whichever branch runs below.
        mView.findViewById(R.id.tvPinRepeat).setVisibility(View.GONE);
        mView.findViewById(R.id.etPw2).setVisibility(View.GONE);
        if (ServiceInterface.isAuthenticated(getContext())) {
            tvPinConfirmation.setText(R.string.id_card_pin_reset_message_with_password);

            mTvError = mView.findViewById(R.id.tvError);
            mViewValidating = mView.findViewById(R.id.validating);

            TextView tvPin = mView.findViewById(R.id.tvPin);
            tvPin.setText(getString(R.string.settings_password));

            mEtPassword = mView.findViewById(R.id.etPw1);
            // Setting a password input type switches the field to a monospace typeface, so the
            // next line copies the label's typeface back.
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtPassword.setTypeface(tvPinConfirmation.getTypeface());
            mEtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // Pressing Done on the keyboard runs the same check as the positive button.
            mEtPassword.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkInput();
                    return true;
                }
                return false;
            });
        } else {
            tvPinConfirmation.setText(R.string.id_card_pin_reset_message);

            mView.findViewById(R.id.tvPin).setVisibility(View.GONE);
            mView.findViewById(R.id.etPw1).setVisibility(View.GONE);
        }

        // A null positive listener leaves the button without its own action until onResume
        // installs one. setCancelable(false) on the builder stops back presses and outside taps
        // from closing the dialog.
        builder.setView(mView)
                .setTitle(R.string.id_cards_btn_pin_forgotten)
                .setPositiveButton(R.string.id_card_pin_reset_title, null)
                .setNegativeButton(R.string.cancel, (dialog, which) -> getDialog().cancel())
                .setCancelable(false);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        // replace the positive button's click handling so the dialog stays open while validating
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setOnClickListener(view -> {
                    checkInput();
                });
            }
        }
    }

    /**
     * Runs from the Done key and the positive button. Empty input only reveals the error text.
     * Otherwise the field is disabled and the progress view shown until a result arrives, so the
     * same password cannot be submitted twice.
     */
    private void checkInput() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (ServiceInterface.isAuthenticated(context)) {
            //validate current password
            final String password = ((EditText) mView.findViewById(R.id.etPw1)).getText().toString();

            //validate input
            mTvError.setText(R.string.id_card_alert_set_error);
            if (TextUtils.isEmpty(password)) {
                TransitionManager.beginDelayedTransition((ViewGroup) mView);
                mTvError.setVisibility(View.VISIBLE);
                return;
            }

            CommonUtil.hideKeyboard(context, mView);
            TransitionManager.beginDelayedTransition((ViewGroup) mView);
            mTvError.setVisibility(View.GONE);
            mViewValidating.setVisibility(View.VISIBLE);
            mEtPassword.setEnabled(false);

            //try to login
            if (CommonConstants.KEY_STORE_SUPPORTED && KeyStoreHelper.hasPassword(context)) {
                // This path runs no network request; the typed password must equal the stored one
                // exactly. TextUtils.equals also treats two nulls as equal.
                KeyStoreHelper.getPasswordAsync(context, correctPassword -> {
                    // The dialog may have been cancelled while the password was read.
                    if (getContext() == null) {
                        return;
                    }
                    if(TextUtils.equals(password, correctPassword)) {
                        reset(context);
                    } else {
                        mTvError.setText(getString(R.string.id_card_alert_set_error));
                        mEtPassword.setEnabled(true);

                        TransitionManager.beginDelayedTransition((ViewGroup) mView);
                        mTvError.setVisibility(View.VISIBLE);
                        mViewValidating.setVisibility(View.GONE);
                    }
                });
            } else {
                // Without a stored matriculation number no login can be built, so an unknown error
                // is shown and the field is enabled again.
                String matriculationNumber = ServiceInterface.getMatriculationNumber(context);
                if (TextUtils.isEmpty(matriculationNumber)) {
                    mTvError.setText(R.string.error_unknown);
                    mEtPassword.setEnabled(true);

                    TransitionManager.beginDelayedTransition((ViewGroup) mView);
                    mTvError.setVisibility(View.VISIBLE);
                    mViewValidating.setVisibility(View.GONE);
                } else {
                    // This fragment is passed as both the response and the error listener, so the
                    // result comes back through onResponse or onErrorResponse.
                    ServiceInterface.getInstance(context).doLogin(context, matriculationNumber, password, this, this, false);
                }
            }
        } else {
            //user not logged in, reset can be performed without password
            reset(context);
        }
    }

    /**
     * Saving null clears the stored ID card password and the stored cards. The listener is
     * notified before the dismissal, and a listener that was never set is skipped.
     */
    private void reset(Context context) {
        IdCardUtil.saveIdCardsPassword(context, null);
        IdCardUtil.saveIdCards(context, null);

        if (mListener != null) {
            mListener.onPinRemoved();
        }

        if (getDialog() != null) {
            getDialog().dismiss();
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if (getContext() == null) {
            return;
        }

        String error;
        // The branches are tested in order, so a missing networkResponse takes priority. For
        // example, a TimeoutError with no networkResponse shows the no-connection text, not the
        // server-error text. An AuthFailureError that carries a response is reported as a wrong
        // password.
        if (volleyError == null || volleyError.networkResponse == null || volleyError instanceof NetworkError || volleyError instanceof RedirectError) { //server could not be reached
            error = getString(R.string.error_no_connection);
        } else if (volleyError instanceof ServerError || volleyError instanceof ParseError || volleyError instanceof TimeoutError) { //server error
            error = getString(R.string.error_server_error);
        } else if (volleyError instanceof AuthFailureError) { //wrong credentials
            error = getString(R.string.id_card_alert_set_error);
        } else { //invalid response from the server or something else
            error = getString(R.string.error_unknown);
        }

        // Every error puts the dialog back into its editable state, so the user can try again.
        mTvError.setText(error);
        mEtPassword.setEnabled(true);

        TransitionManager.beginDelayedTransition((ViewGroup) mView);
        mViewValidating.setVisibility(View.GONE);
        mTvError.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(LoginResponse response, int responseCode) {
        if (getContext() == null) {
            return;
        }

        // A response without a token counts as a failed login, even if the request itself
        // succeeded.
        if (response == null || response.getToken() == null) {
            mTvError.setText(getString(R.string.error_unknown));
            mEtPassword.setEnabled(true);

            TransitionManager.beginDelayedTransition((ViewGroup) mView);
            mViewValidating.setVisibility(View.GONE);
            mTvError.setVisibility(View.VISIBLE);
            return;
        }

        reset(getContext());
    }

    public void setListener(OnPinRemovedListener listener) {
        this.mListener = listener;
    }
}
