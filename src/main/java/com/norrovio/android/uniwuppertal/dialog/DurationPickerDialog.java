/*
 * Asks the user for a duration as hours from 0 to 11 and minutes in steps of 5, then reports it
 * through a callback. newInstance stores the listener and the starting values in plain fields.
 * onCreateDialog reads those fields to build two NumberPickers, and the OK button hands the chosen
 * values to the listener. Nothing is put into the fragment arguments, so a copy the system
 * re-creates through the no-arg constructor starts at 0 hours, 0 minutes and no listener.
 */
package com.norrovio.android.uniwuppertal.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import de.uniwuppertal.campusapp.R;

/**
 * Dialog that lets user select hours and minutes.
 * Minutes are selected in steps of 5.
 */
public class DurationPickerDialog extends DialogFragment {

    /**
     * When the listener is null, pressing OK just closes the dialog without reporting anything.
     */
    private DurationPickerDialogListener mListener;
    private int mHour;
    private int mMinute;

    public interface DurationPickerDialogListener {
        void onDurationPicked(int hours, int minutes);
    }

    /**
     * The minute argument is turned into a picker index later in onCreateDialog, so any value is
     * accepted here.
     */
    public static DurationPickerDialog newInstance(DurationPickerDialogListener listener,
                                                   int hour, int minute) {
        DurationPickerDialog dialog = new DurationPickerDialog();
        dialog.mListener = listener;
        dialog.mHour = hour;
        dialog.mMinute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Without an activity the builder is given no view and no buttons, so create() returns an
        // empty dialog.
        if (getActivity() != null) {
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View root = inflater.inflate(R.layout.dialog_duration, null);

            NumberPicker npHour = root.findViewById(R.id.npHour);
            npHour.setMinValue(0);
            // The hour picker only offers 0 to 11, so no duration of 12 hours or more can be
            // chosen.
            npHour.setMaxValue(11);
            // Blocking descendant focus stops the picker's inner text field from taking focus. The
            // values can then only be changed by scrolling or tapping.
            npHour.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            npHour.setValue(mHour);

            // Builds the labels "0", "5" and so on up to "55". Picker index i is displayed as i*5.
            final String[] arMinutes = new String[12];
            for (int i = 0; i < arMinutes.length; i++) {
                arMinutes[i] = Integer.toString(i * 5);
            }

            NumberPicker npMinute = root.findViewById(R.id.npMinute);
            npMinute.setMinValue(0);
            npMinute.setMaxValue(arMinutes.length - 1);
            npMinute.setDisplayedValues(arMinutes);
            npMinute.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Integer division rounds down to the nearest 5-minute slot. For example, 17 gives
            // index 3, which is displayed as 15.
            npMinute.setValue(mMinute / 5);

            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            builder.setView(root)
                    // Add action buttons
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (mListener != null) {
                            // The index is turned back into minutes, so index 3 reports 15. Hours
                            // are reported as the raw picker value.
                            mListener.onDurationPicked(npHour.getValue(), npMinute.getValue() * 5);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        // Do nothing
                    });
        }

        return builder.create();
    }
}
