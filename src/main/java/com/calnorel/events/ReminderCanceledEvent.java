/*
 * Carries one reminder id, fixed at construction and returned by getReminderId.
 */
package com.calnorel.events;

public class ReminderCanceledEvent {

  private final int mReminderId;

  public ReminderCanceledEvent(int reminderId) {
    this.mReminderId = reminderId;
  }

  public int getReminderId() {
    return mReminderId;
  }
}
