package com.calnorel.events;

/**
 * Notifies that a dialog with the given title has been dismissed, and whether it was saved.
 */
public class DialogDismissStrEvent {

  /**
   * The title identifies which dialog closed; mIsSaved separates a save from a plain dismiss.
   */
  private final String mTitleString;
  private final boolean mIsSaved;

  public DialogDismissStrEvent(String titleString, boolean isSaved) {
    mTitleString = titleString;
    mIsSaved = isSaved;
  }

  public boolean getIsSaved() {
    return mIsSaved;
  }

  public String getTitleString() {
    return mTitleString;
  }
}
