/*
 * Shows a DatePickerDialog that starts at a "yyyy-MM-dd" argument and passes the picked date to a
 * caller's listener, both as numbers and as formatted text. showInstance puts the text in the
 * fragment arguments, keeps the listener on the instance and shows the fragment. onCreateDialog
 * then parses that text, and onDateSet formats the picked date back into the same pattern.
 */
package com.jalridex.olislibrary_v3.view.DialogFragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker dialog that opens at the given date text ("yyyy-MM-dd"; today when empty or
 * unreadable) and hands the picked date back both as numbers and as text in the same format.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * The listener lives only on this instance, not in the arguments. A fragment that the system
     * rebuilds has it null, and then onDateSet reports nothing.
     */
    private OnDateSetListener onDateSetListener;

    public static DatePickerFragment showInstance(FragmentActivity activity, String date, OnDateSetListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("date", date);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(bundle);
        fragment.onDateSetListener = listener;
        fragment.show(activity.getSupportFragmentManager(), DatePickerFragment.class.getName());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        String date = getArguments() != null ? getArguments().getString("date") : null;
        // Null, empty or unparsable text leaves the calendar at the current date; a parse failure
        // only prints its trace.
        if (date != null && !date.isEmpty()) {
            try {
                calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so only year, month and day reach the text. The month
        // stays 0-based: month 0 and day 5 format as "-01-05".
        calendar.clear();
        calendar.set(year, month, day);
        String mDate = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
        if (onDateSetListener != null) onDateSetListener.onDateSet(view, year, month, day, mDate);
    }

    public interface OnDateSetListener {
        /**
         * month is 0-based as in DatePicker; mDate is the picked date as "yyyy-MM-dd".
         */
        void onDateSet(DatePicker view, int year, int month, int day, String mDate);
    }
}
