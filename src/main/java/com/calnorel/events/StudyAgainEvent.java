/*
 * Carries a single showDialog flag, fixed at construction and returned unchanged by getShowDialog.
 */
package com.calnorel.events;

public class StudyAgainEvent {

  private final boolean mShowDialog;

  public StudyAgainEvent(final boolean showDialog) {
    this.mShowDialog = showDialog;
  }

  public boolean getShowDialog() {
    return mShowDialog;
  }
}
