/*
 * Wraps a received Intent in a final field and returns it through getIntent.
 */
package com.calnorel.events;

import android.content.Intent;

public class GCMReceivedEvent {

  private final Intent mIntent;

  public GCMReceivedEvent(Intent intent) {
    this.mIntent = intent;
  }

  public Intent getIntent() {
    return mIntent;
  }
}
