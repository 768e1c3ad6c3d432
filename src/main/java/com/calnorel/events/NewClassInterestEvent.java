/*
 * Carries one folder id, set at construction and returned by getmFolderId.
 */
package com.calnorel.events;

public class NewClassInterestEvent {

  private final int mFolderId;

  public NewClassInterestEvent(int folderId) {
    this.mFolderId = folderId;
  }


  public int getmFolderId() {
    return mFolderId;
  }
}
