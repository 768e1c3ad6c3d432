package com.calnorel.events;

import java.lang.ref.WeakReference;

/**
 * Notifies that a dialog has been dismissed, holding a weak reference to the sender.
 */
public class DialogDismissEvent {

  private final WeakReference<Object> mSender;

  public DialogDismissEvent(Object sender) {
    this.mSender = new WeakReference<>(sender);
  }

  public Object getSender() {
    // Returns null once the sender has been garbage collected, so check the result before use.
    return mSender.get();
  }
}
