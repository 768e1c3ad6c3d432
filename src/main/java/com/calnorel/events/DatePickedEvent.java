/*
 * Reports a chosen date as a string, together with the DatePickerFragment that produced it; both
 * values are fixed at construction and returned as given by the two getters.
 */
package com.calnorel.events;

import com.calnorel.ui.dialog.DatePickerFragment;

/**
 * Notifies when the date picking fragment has chosen a date.
 */
public class DatePickedEvent {

  private final DatePickerFragment mDatePickerFragment;
  private final String mDateString;

  public DatePickedEvent(DatePickerFragment datePickerFragment, String dateString) {
    mDatePickerFragment = datePickerFragment;
    mDateString = dateString;
  }

  public DatePickerFragment getDatePickerFragment() {
    return mDatePickerFragment;
  }

  public String getDateString() {
    return mDateString;
  }
}
