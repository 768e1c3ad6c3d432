package com.calnorel.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.calnorel.events.DatePickedEvent;

import org.holoeverywhere.app.DialogFragment;

import java.util.Calendar;
import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * Lets the user pick a date, starting at today. The choice is posted as a {@link DatePickedEvent}
 * with the date written as yyyy-MM-dd, the form the sign-up form checks.
 */
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is 0-based
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        EventBus.getDefault().post(new DatePickedEvent(this, date));
    }
}
