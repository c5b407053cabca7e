/*
 * Loads the tips list (actions) from the backend and shows it in a RecyclerView, falling back to a
 * cached copy when the request fails. onCreateView passes the last-modified stamp stored under
 * prefLastModifiedActions to ServiceInterface.getActions, with this fragment as both the success
 * and the error listener. A successful response is shown and then written to LocalPersistence
 * under the key actions, together with its new stamp. On error the cached object is read back and
 * handed to onFinished, which shows it or the error view.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.adapter.ActionsAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.itemdecoration.DividerItemDecoration;
import com.norrovio.android.uniwuppertal.model.ActionResponse;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class ActionListFragment extends BaseFragment implements Response.Listener<ActionResponse>,Response.ErrorListener {
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_action_list, container, false);
        mRecyclerView = view.findViewById(R.id.listActions);

        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(activity, LinearLayout.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // This value is sent as the last-modified stamp when no activity is available or no stamp
        // has been stored yet.
        String lastModified = "0";

        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences(
                activity.getPackageName(), Context.MODE_PRIVATE);
            lastModified = prefs.getString("prefLastModifiedActions", "0");
        }
        ServiceInterface.getInstance(activity).getActions(this, this, lastModified);
        return view;
    }

    private void showActions(ActionResponse actionResponse) {
        View view = getView();
        ArrayList<ActionResponse.ActionItem> actionItems = actionResponse.getActions();

        // getView() returns null when no view exists, for example when the response arrives after
        // the view was destroyed; nothing is shown then.
        if (view != null) {
            ActionsAdapter actionsAdapter = new ActionsAdapter(actionItems, getActivity());
            mRecyclerView.setAdapter(actionsAdapter);
            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            onFinished(LocalPersistence.readObject(activity, "actions",
                ActionResponse.class), error);
        }
    }

    @Override
    public void onResponse(ActionResponse response, int status) {
        // The response is displayed first; caching needs an attached activity and is skipped
        // without one.
        showActions(response);
        FragmentActivity activity = getActivity();

        if (activity != null) {
            LocalPersistence.writeObject(activity, "actions", response,
                "prefLastModifiedActions", response.getLastModified());
        }
    }

    /**
     * Shows the given actions, or the error view if there is no data.
     *
     */
    public void onFinished(final ActionResponse response, final VolleyError error) {
        // A null response means no cached copy exists, so the Volley error decides which message
        // appears.
        if (response != null) {
            showActions(response);
        } else {
            showErrorView(error);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_tips_and_tricks);
    }
}
