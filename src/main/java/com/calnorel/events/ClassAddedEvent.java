/*
 * Wraps the FolderDisplay for an added class in a final field set by the constructor and returned
 * unchanged by getFolderDisplay; toString embeds that object's own text, or null.
 */
package com.calnorel.events;

import com.sb.data.client.document.storage.FolderDisplay;

/**
 * Indicator that an add class has been completed.
 */
public class ClassAddedEvent {

  private final FolderDisplay mFolderDisplay;

  public ClassAddedEvent(FolderDisplay folderDisplay) {
    this.mFolderDisplay = folderDisplay;
  }

  public FolderDisplay getFolderDisplay() {
    return mFolderDisplay;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("ClassAddedEvent{");
    sb.append("mFolderDisplay=").append(mFolderDisplay);
    sb.append('}');
    return sb.toString();
  }
}
