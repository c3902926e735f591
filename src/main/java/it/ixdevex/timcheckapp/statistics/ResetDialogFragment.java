/*
 * Lets the user pick a reset date between the first day stored in the statistics history and
 * today, and passes it as a yyyyMMdd string to the hosting activity, which must implement
 * ResetDateListener. onAttach binds that listener. onCreateDialog reads the first stored day from
 * preferences, bounds the date picker and preselects yesterday. The picker's change listener keeps
 * selectedDate current, so the OK button can hand it on. When the history starts today, the picker
 * is hidden, a warning is shown and only Cancel is offered.
 */
package it.ixdevex.timcheckapp.statistics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import it.ixdevex.timcheckapp.R;
import it.ixdevex.timcheckapp.application.TimCheckApp;
import it.ixdevex.timcheckapp.core.FormatUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ResetDialogFragment extends DialogFragment {

    ResetDateListener listener;
    Context context;

    private DatePicker datePicker;
    private TextView messageView;

    SharedPreferences prefs;

    /**
     * Today as a yyyyMMdd string, set in onCreateDialog and compared there with the first stored
     * day.
     */
    private String today;

    /**
     * A yyyyMMdd string first set to the preselected day in onCreateDialog, then overwritten by
     * DateChangedListener. Pressing OK without touching the picker therefore delivers yesterday.
     */
    private String selectedDate;

    public static ResetDialogFragment newInstance() {
        return new ResetDialogFragment();
    }

    public ResetDialogFragment() {
        TimCheckApp.getComponent().inject(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        try {
            // A host activity that does not implement ResetDateListener fails here, and the
            // exception is rethrown with the activity's description in its message.
            listener = (ResetDialogFragment.ResetDateListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnDataChangeListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle);
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.fragment_reset_dialog, null);

        builder.setView(v);

        messageView = (TextView) v.findViewById(R.id.textMsg);
        datePicker = (DatePicker) v.findViewById(R.id.datepicker_reset);

        // get today as yyyyMMdd string
        today = FormatUtils.getTodayString();
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // A missing preference defaults to today, which makes the dialog take the
        // history-too-short branch below.
        String firstDbDay = prefs.getString("firstdayInDb", today);
        Date firstDay = null;
        try {
            firstDay = format.parse(firstDbDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // If the stored day cannot be parsed, the picker gets no lower bound.
        if (firstDay != null) {
            long firstDayMillis = firstDay.getTime();
            // Block dates earlier than the first db date
            datePicker.setMinDate(firstDayMillis);
        }

        Date maxDay = null;
        try {
            // set the maximum selectable date = today
            maxDay = format.parse(today);
        } catch (ParseException e) {
            e.printStackTrace();
            // The fallback is the current moment. The calendar has not yet been moved back a day
            // at this point, because that step comes after.
            maxDay = calendar.getTime();
        }

        // check if the stats history is long enough
        boolean canReset = true;
        // Both strings are yyyyMMdd, so plain string equality means the history begins today.
        if (firstDbDay.equals(today)) {
            canReset = false;
            // Stats history too short
            messageView.setText(getString(R.string.stat_reset_warning1));
        } else {
            // preselect yesterday
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        // The OK button and the bounded picker exist only in this branch. Otherwise the user can
        // only cancel.
        if (canReset) {
            // Block dates after today
            long maxDayMillis = maxDay.getTime();
            datePicker.setMaxDate(maxDayMillis);
            // Initialize the date picker
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DateChangedListener());
            selectedDate = DateFormat.format("yyyyMMdd", calendar.getTime()).toString();
            // Add the buttons
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    if (selectedDate != null) {
                        // Pass the selected date on to the listener
                        listener.onDateSelected(selectedDate);
                        dialog.dismiss();
                    }
                }
            });
        } else {
            datePicker.setVisibility(View.GONE);
        }
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.cancel();
            }
        });

        // Create the AlertDialog & Return the dialog
        return builder.create();

    }

    class DateChangedListener implements DatePicker.OnDateChangedListener {

        public DateChangedListener() {
        }
        // Called upon date change
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            try {
                // DatePicker's monthOfYear is zero-based, as GregorianCalendar expects, so month
                // index 0 formats as 01 in the yyyyMMdd string.
                Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                // get the selected date as yyyyMMdd string
                selectedDate = DateFormat.format("yyyyMMdd", calendar.getTime()).toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The selected date arrives as a yyyyMMdd string.
     */
    public interface ResetDateListener {
        // Receives the selected reset date
        void onDateSelected(String selectedDate);
    }

}
