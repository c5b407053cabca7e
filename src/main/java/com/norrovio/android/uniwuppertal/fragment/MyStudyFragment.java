/*
 * Study hub with two entries that start the schedule or grades activity for a result, and four
 * entries that open web pages whose URLs come from UrlConfigUtil with a built-in fallback. The
 * arguments can ask for one of the two activities to start at once, and that request is consumed
 * so it happens only once. When either activity returns RESULT_OK, the host NavDrawerActivity is
 * told which study page to come back to and switches to settings with a login request.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrovio.android.uniwuppertal.activity.GradesActivity;
import com.norrovio.android.uniwuppertal.activity.ScheduleActivity;
import com.norrovio.android.uniwuppertal.backend.UrlConfigUtil;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerActivity;
import com.norrovio.android.uniwuppertal.navdrawer.NavDrawerConstants;
import com.norrovio.android.uniwuppertal.util.IntentUtil;

import de.uniwuppertal.campusapp.R;

/**
 * The myStudy fragment displays two buttons which allow you to view your time schedule or
 * check your grades. It also displays buttons allowing you to visit your educational websites.
 */
public class MyStudyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes that onActivityResult maps to 0 (schedule) and 1 (grades), the same numbering
     * as the "startActivity" argument.
     */
    private static final int RC_SCHEDULE_ACTIVITY = 100;
    private static final int RC_GRADES_ACTIVITY = 200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_study,
                container, false);
        rootView.findViewById(R.id.tvSchedule).setOnClickListener(this);
        rootView.findViewById(R.id.tvNotes).setOnClickListener(this);
        rootView.findViewById(R.id.tvWusel).setOnClickListener(this);
        rootView.findViewById(R.id.tvStudiLoewe).setOnClickListener(this);
        rootView.findViewById(R.id.tvMoodle).setOnClickListener(this);
        rootView.findViewById(R.id.tvWebmail).setOnClickListener(this);

        Bundle arguments = getArguments();
        // The value 0 starts the schedule and 1 starts the grades activity; other values start
        // nothing. The key is removed afterwards, so recreating the view does not start the
        // activity again.
        if (arguments != null && arguments.containsKey("startActivity")) {
            int shallStartActivity = arguments.getInt("startActivity", -1);
            switch (shallStartActivity) {
                case 0:
                    startActivityForResult(
                            new Intent(getActivity(), ScheduleActivity.class)
                            , RC_SCHEDULE_ACTIVITY);
                    break;
                case 1:
                    startActivityForResult(
                            new Intent(getActivity(), GradesActivity.class)
                            , RC_GRADES_ACTIVITY);
                    break;
            }
            arguments.remove("startActivity");
        }

        return rootView;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_my_study);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stays -1 for request codes other than the two defined here, and that value is still
        // passed to setGoBackToStudy.
        int requestedActivity = -1;
        switch (requestCode) {
            case RC_SCHEDULE_ACTIVITY:
                requestedActivity = 0;
                break;
            case RC_GRADES_ACTIVITY:
                requestedActivity = 1;
                break;
        }
        // RESULT_OK from either child is handled as a request to log in. The drawer is switched to
        // settings with "loginRequested", and only when the host is a NavDrawerActivity.
        if (resultCode == Activity.RESULT_OK && getActivity() instanceof NavDrawerActivity) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("loginRequested", true);
            // setup navDrawerActivity to return to schedule or grades part of My Study
            ((NavDrawerActivity) getActivity()).setGoBackToStudy(requestedActivity);
            ((NavDrawerActivity) getActivity()).selectItem(NavDrawerConstants.POSITION_SETTINGS, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        // The schedule and grades entries expect a result, while the four web entries only open a
        // URL looked up by key in UrlConfigUtil, with the given default used as the fallback.
        switch (v.getId()) {
            case R.id.tvSchedule:
                startActivityForResult(new Intent(getActivity(), ScheduleActivity.class),
                        RC_SCHEDULE_ACTIVITY);
                break;
            case R.id.tvNotes:
                startActivityForResult(new Intent(getActivity(), GradesActivity.class),
                        RC_GRADES_ACTIVITY);
                break;
            case R.id.tvWusel:
                IntentUtil.startWebIntent(getContext(),
                        UrlConfigUtil.getInstance(getContext()).getUrl("dsa_wusel",
                                "https://courses.campus.example"));
                break;
            case R.id.tvMoodle:
                IntentUtil.startWebIntent(getContext(),
                        UrlConfigUtil.getInstance(getContext()).getUrl("dsa_moodle",
                                "https://lms.campus.example/"));
                break;
            case R.id.tvStudiLoewe:
                IntentUtil.startWebIntent(getContext(),
                        UrlConfigUtil.getInstance(getContext()).getUrl("dsa_studiloewe",
                            "https://portal.campus.example/"));
                break;
            case R.id.tvWebmail:
                IntentUtil.startWebIntent(getContext(),
                        UrlConfigUtil.getInstance(getContext()).getUrl("dsa_webmail",
                            "https://webmail.campus.example"));
        }
    }
}
