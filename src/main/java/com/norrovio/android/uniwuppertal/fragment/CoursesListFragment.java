/*
 * Shows either current or canceled lectures as an expandable list, chosen by a CoursesType passed
 * in the arguments. onCreateView reads the type, sets the matching empty-list text, and asks
 * ServiceInterface for that kind of lecture with the stored last-modified stamp. A successful
 * response is cached through LocalPersistence under a type-specific key with its new stamp; a
 * failed request falls back to the cache through onFinished. Both paths store the data in
 * mLectureResponse and call initListView, which builds the adapter, writes the date into the
 * parent fragment's tvDate and hides the spinner. Tapping a group toggles it with an arrow
 * animation, and tapping a lecture opens the detail screen.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norrovio.android.uniwuppertal.activity.SingleDetailActivity;
import com.norrovio.android.uniwuppertal.adapter.ExpandableCoursesAdapter;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.constant.ExtraConstants;
import com.norrovio.android.uniwuppertal.model.LecturesResponse;
import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.norrovio.android.uniwuppertal.util.LocalPersistence;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CoursesListFragment extends BaseFragment implements Response.Listener<LecturesResponse>,
    Response.ErrorListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    private ExpandableCoursesAdapter mAdapter;
    /**
     * Set only from the arguments in onCreateView. The response callbacks and initListView switch
     * on it to pick cache keys and lecture lists, so it must be set before a response arrives.
     */
    private CoursesType mType;
    /**
     * Holds the most recent data, from the network or from the cache; initListView does nothing
     * while it is null.
     */
    private LecturesResponse mLectureResponse;

    public enum CoursesType {
        COURSES_CURRENT,
        COURSES_CANCELED
    }

    /**
     * The type is kept in the arguments so it comes back when the fragment is recreated.
     */
    public static CoursesListFragment newInstance(CoursesType type) {
        CoursesListFragment fragment = new CoursesListFragment();
        Bundle args = new Bundle();
        args.putSerializable("coursesType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_courses_list, container, false);

        if (activity != null) {
            Bundle args = getArguments();
            SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(),
                Context.MODE_PRIVATE);

            if (args != null) {
                mType = (CoursesType) args.getSerializable("coursesType");
            }

            // Without a type no request is sent, and the list is never filled.
            if (mType != null) {
                switch (mType) {
                    case COURSES_CURRENT:
                        // Each type has its own preference key for the last-modified stamp, which
                        // defaults to "0" when none is stored. This key is the same one onResponse
                        // writes.
                        ServiceInterface.getInstance(activity).getCurrentLectures(this, this,
                            prefs.getString("prefLastModifiedLecturesCurrent",
                                "0"));
                        ((TextView)view.findViewById(R.id.tvNoResult))
                            .setText(R.string.courses_current_empty);
                        break;
                    case COURSES_CANCELED:
                        ServiceInterface.getInstance(activity).getCanceledLectures(this, this,
                            prefs.getString("prefLastModifiedLecturesCanceled",
                                "0"));
                        ((TextView)view.findViewById(R.id.tvNoResult))
                            .setText(R.string.courses_canceled_empty);
                        break;
                    default:
                        break;
                }
            }
        }

        return view;
    }

    private void initListView() {
        View view = getView();

        if (view != null && mLectureResponse != null) {
            ArrayList<LecturesResponse.Lecture> lectureItems = null;

            switch (mType) {
                case COURSES_CURRENT:
                    lectureItems = mLectureResponse.getCurrentLectures();
                    break;
                case COURSES_CANCELED:
                    lectureItems = mLectureResponse.getCanceledLectures();
                    break;
                default:
                    break;
            }

            // getDay() is read as epoch milliseconds and shown as a long date without time.
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(mLectureResponse.getDay());

            // The date label belongs to the parent fragment's layout, so it is only updated when
            // this list is nested and the parent's view exists.
            if (getParentFragment() != null && getParentFragment().getView() != null) {
                ((TextView)getParentFragment().getView().findViewById(R.id.tvDate))
                    .setText(DateUtil.getLongDateFormatWithoutTime(getContext(), c.getTime()));
            }

            ExpandableListView listView = view.findViewById(R.id.expandableList);
            // A new adapter is built on every call, and mAdapter keeps it so onChildClick can look
            // up lectures.
            listView.setAdapter(mAdapter = new ExpandableCoursesAdapter(getActivity(), lectureItems));
            listView.setEmptyView(view.findViewById(R.id.tvNoResult));
            listView.setOnGroupClickListener(CoursesListFragment.this);
            listView.setOnChildClickListener(CoursesListFragment.this);
            listView.setVisibility(View.VISIBLE);
            view.findViewById(R.id.pbLoading).setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getActivity() != null) {
            // Reads the cache entry that onResponse wrote for the same type. A null result makes
            // onFinished show the error view instead.
            switch (mType) {
                case COURSES_CURRENT:
                    onFinished(LocalPersistence.readObject(getActivity(),
                        "lectures/current", LecturesResponse.class), error);
                    break;
                case COURSES_CANCELED:
                    onFinished(LocalPersistence.readObject(getActivity(),
                        "lectures/canceled", LecturesResponse.class), error);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResponse(LecturesResponse lectureResponse, int statusCode) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            switch (mType) {
                case COURSES_CURRENT:
                    LocalPersistence.writeObject(activity, "lectures/current",
                        lectureResponse, "prefLastModifiedLecturesCurrent",
                        lectureResponse.getLastModified());
                    break;
                case COURSES_CANCELED:
                    LocalPersistence.writeObject(activity, "lectures/canceled",
                        lectureResponse, "prefLastModifiedLecturesCanceled",
                        lectureResponse.getLastModified());
                    break;
                default:
                    break;
            }

            // The data is stored after it has been cached, so the cache holds exactly what is then
            // displayed.
            mLectureResponse = lectureResponse;
            initListView();
        }
    }

    /**
     * Depending on whether {@code lectureResponse} was fetched or not, sets listView's content
     * to it or shows {@code tvErrorText} of this fragment's layout instead.
     *
     */
    public void onFinished(final LecturesResponse lectureResponse,
                           final VolleyError error) {
        if (lectureResponse != null) {
            mLectureResponse = lectureResponse;
            initListView();
        } else {
            showErrorView(error);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        ImageView ivExpander = v.findViewById(R.id.ivExpander);
        // The list scrolls before the toggle. On expand the arrow rotates from 0 to 180 degrees;
        // on collapse it rotates from -180 back to 0.
        parent.smoothScrollToPosition(groupPosition);

        if (parent.isGroupExpanded(groupPosition)) {
            ObjectAnimator.ofFloat(ivExpander, View.ROTATION, -180, 0).start();
            parent.collapseGroup(groupPosition);
        } else {
            ObjectAnimator.ofFloat(ivExpander, View.ROTATION, 0, 180).start();
            parent.expandGroup(groupPosition, true);
        }

        // Returning true marks the click as handled, so the list's own expand/collapse does not
        // run a second time.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        LecturesResponse.Lecture lecture = null;

        // Without an adapter, before any data arrives, the detail screen still opens, only without
        // the id and title extras.
        if (mAdapter != null) {
            lecture = mAdapter.getLectureAtPosition(groupPosition, childPosition);
        }

        Intent intent = new Intent(getActivity(), SingleDetailActivity.class);
        intent.putExtra("singleActivityType", ExtraConstants.TYPE_LECTURE_DETAIL);

        if (lecture != null) {
            intent.putExtra("id", lecture.id);
            intent.putExtra("title", lecture.getTitle());
        }

        startActivity(intent);
        return true;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.drawer_course);
    }
}
