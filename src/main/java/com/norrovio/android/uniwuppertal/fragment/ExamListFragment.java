/*
 * Shows a list of exams, handed in through the fragment arguments, in a ListView with one
 * list_item_exam row per exam.
 */
package com.norrovio.android.uniwuppertal.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norrovio.android.uniwuppertal.adapter.ExamListAdapter;
import com.norrovio.android.uniwuppertal.model.Exam;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class ExamListFragment extends Fragment {

    private static final String ARG_SEMESTER_EXAMS = "exams";

    private ArrayList<Exam> mExamList;

    /**
     * Stores the list as a Serializable under the key that onCreate reads back; fragment arguments
     * survive re-creation of the fragment.
     */
    public static ExamListFragment newInstance(ArrayList<Exam> exams) {
        ExamListFragment fragment = new ExamListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SEMESTER_EXAMS, exams);
        fragment.setArguments(args);
        return fragment;
    }

    public ExamListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mExamList = (ArrayList<Exam>) getArguments().getSerializable(ARG_SEMESTER_EXAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);

        ListView exams = view.findViewById(android.R.id.list);
        // Without exams in the arguments the list gets no adapter and no empty view.
        if (mExamList != null) {
            ExamListAdapter adapter = new ExamListAdapter(getActivity(), R.layout.list_item_exam, mExamList);
            exams.setAdapter(adapter);
            // The tvNoResult view takes the list's place while the exam list is empty.
            exams.setEmptyView(view.findViewById(R.id.tvNoResult));
        }

        return view;
    }
}
