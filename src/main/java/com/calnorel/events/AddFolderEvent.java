package com.calnorel.events;

/**
 * Indicator that an add folder has been completed.
 */
public class AddFolderEvent {

  /**
   * Fixed at construction; there is no setter, so the result never changes.
   */
  private final boolean mSuccessful;

  public AddFolderEvent(boolean successful) {
    this.mSuccessful = successful;
  }

  public boolean isSuccessful() {
    return mSuccessful;
  }
}
