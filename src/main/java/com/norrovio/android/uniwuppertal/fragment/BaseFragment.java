/*
 * Abstract fragment base that sets the host BaseActivity's toolbar title from getTitle() once the
 * view exists. It turns Volley errors into messages in a tvErrorText view, can add a share menu
 * entry, and manages a single progress dialog. Subclasses supply getTitle(), may override
 * hasShareMenuItem() and shareContent() to enable sharing, and call the error and progress helpers
 * from their network callbacks.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RedirectError;
import com.norrovio.android.uniwuppertal.activity.BaseActivity;

import de.uniwuppertal.campusapp.R;

/**
 * A helper class providing error handling and progress displaying functionality
 * for easy implementations.
 *
 */
public abstract class BaseFragment extends Fragment {
    private ProgressDialog mProgressDialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is only set when the host is a BaseActivity; other hosts are left unchanged.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitle(getTitle());
        }
    }

    void showErrorView(VolleyError error) {
        View view = getView();

        if (view != null) {
            // The layout must contain tvErrorText, because this method uses it without a null
            // check.
            TextView errorText = view.findViewById(R.id.tvErrorText);

            if (error != null) {
                // Order matters here. A missing networkResponse counts as no connection before the
                // server, parse and timeout checks run, so a TimeoutError without a response shows
                // the no-connection message.
                if (error instanceof NetworkError || error instanceof RedirectError ||
                        error.networkResponse == null) {
                    errorText.setText(R.string.error_no_connection);
                } else if (error instanceof ServerError || error instanceof ParseError ||
                        error instanceof TimeoutError) {
                    errorText.setText(R.string.error_server_error);
                } else if (error instanceof AuthFailureError) {
                    errorText.setText(R.string.error_unauthorized);
                } else {
                    errorText.setText(R.string.error_unknown);
                }
            } else {
                errorText.setText(R.string.error_unknown);
            }

            // Layouts without a pbLoading spinner are allowed, which is why it is looked up before
            // being hidden.
            if (view.findViewById(R.id.pbLoading) != null) {
                view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            }

            errorText.setVisibility(View.VISIBLE);
        }
    }

    void hideErrorView() {
        View view = getView();

        if (view != null) {
            View errorText = view.findViewById(R.id.tvErrorText);

            if (errorText != null) {
                errorText.setVisibility(View.GONE);
            }
        }
    }

    protected abstract String getTitle();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Subclasses opt in by returning true from hasShareMenuItem(); selecting the item then
        // calls shareContent().
        if (hasShareMenuItem()) {
            inflater.inflate(R.menu.menu_share, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_share) {
            shareContent();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected boolean hasShareMenuItem() {
        return false;
    }

    /**
     * Empty by default, so the share item does nothing unless a subclass overrides this method.
     */
    protected void shareContent() {
    }

    void showProgressDialog(String message) {
        // Any dialog already showing is dismissed first, so mProgressDialog tracks at most one
        // dialog.
        hideProgressDialog();
        Context context = getContext();

        if (context != null) {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes repeated calls harmless no-ops.
            mProgressDialog = null;
        }
    }
}
