/*
 * Renders a non-clickable list of exams with one row per Exam, showing the title, a short date, a
 * combined grade and state line, and a colour strip. getView recycles rows through ViewHolder tags
 * and reads each model by position from the list given to the constructor. It builds the state
 * line with getExamStateString, which formats the grade with the shared DecimalFormat. The strip
 * uses the exam's status colour, or a default resource when that colour is 0.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.norrovio.android.uniwuppertal.model.Exam;
import com.norrovio.android.uniwuppertal.util.DateUtil;

import de.uniwuppertal.campusapp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExamListAdapter extends ArrayAdapter<Exam> {

    private ArrayList<Exam> mExamList;
    private Context mContext;

    // Formatter for adjusting exam results, like 2,0 or 1,3
    private static DecimalFormat mGradeFormatter;

    /**
     * The list must be an ArrayList at runtime because of the cast, which does not copy it. The
     * formatter is static, so each new adapter replaces it for all instances, fixed to exactly one
     * fraction digit in the device locale.
     */
    public ExamListAdapter(@NonNull Context context, int resource, @NonNull List<Exam> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mExamList = (ArrayList<Exam>) objects;
        mGradeFormatter = (DecimalFormat) DecimalFormat.getInstance(Locale.getDefault());
        mGradeFormatter.setMaximumFractionDigits(1);
        mGradeFormatter.setMinimumFractionDigits(1);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Views are inflated and looked up only for a fresh row; a recycled row carries its holder
        // in its tag.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.list_item_exam, parent, false);
            holder = new ViewHolder();
            holder.tvName = v.findViewById(R.id.tvName);
            holder.tvDate = v.findViewById(R.id.tvDate);
            holder.tvState = v.findViewById(R.id.tvExamInfo);
            holder.vColorState = v.findViewById(R.id.examState);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Get model
        Exam model = mExamList.get(position);

        // Name
        holder.tvName.setText(model.title);

        // Date
        String date = "";
        // A missing date gives an empty text, which also clears a date left on a recycled row.
        if (model.getDate() != null) {
            date = DateUtil.getShortDateFormat(mContext, model.getDate());
        }
        holder.tvDate.setText(date);

        // State and grade
        holder.tvState.setText(getExamStateString(model));

        // adjust exam state icon
        if (mContext != null) {
            // A status colour of 0 counts as no colour and is replaced by the exam_default
            // resource.
            if (model.getStatusColor(mContext) != 0) {
                holder.vColorState.setBackgroundColor(model.getStatusColor(mContext));
            } else {
                holder.vColorState.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.exam_default, null));
            }
        }

        return v;
    }

    /**
     * Generates a String made up of the Exam properties grade, stateKey, stateText and notation
     *
     * @param exam the exam to describe
     * @return exam status and grade as String
     */
    private String getExamStateString(Exam exam) {
        String result = "";

        // First append a grade if available
        if (exam.grade != 0) {
            double grade = exam.grade;
            result += mGradeFormatter.format(grade / 100);
        }

        // Each non-empty part gets a " / " prefix only when text comes before it. For example,
        // grade 200, stateKey "A", an empty stateText and notation "B" give "2,0 / A / B".
        if (!TextUtils.isEmpty(exam.stateKey)) {
            result += (!TextUtils.isEmpty(result)) ? " / " + exam.stateKey : exam.stateKey;
        }

        if (!TextUtils.isEmpty(exam.stateText)) {
            result += (!TextUtils.isEmpty(result)) ? " / " + exam.stateText: exam.stateText;
        }

        if (!TextUtils.isEmpty(exam.notation)) {
            result += (!TextUtils.isEmpty(result)) ? " / " + exam.notation : exam.notation;
        }

        return result;
    }

    @Override
    public int getCount() {
        return mExamList.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returning false for every position makes rows unclickable, and areAllItemsEnabled agrees by
     * also returning false.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private static class ViewHolder {
        public TextView tvName;
        public TextView tvDate;
        TextView tvState;
        View vColorState;
    }
}
