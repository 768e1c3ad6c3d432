package com.calnorel.events;

import com.sb.data.client.document.storage.FolderContentNode;

/**
 * Event that indicates that an interest has been added.
 */
public class InterestAddedEvent {

  /**
   * Stored without a null check; toString handles null separately.
   */
  private final FolderContentNode mFolderContentNode;

  /**
   * Constructor.
   *
   * @param folderContentNode The interest class that was added.
   */
  public InterestAddedEvent(FolderContentNode folderContentNode) {
    this.mFolderContentNode = folderContentNode;
  }

  public FolderContentNode getFolderContentNode() {
    return mFolderContentNode;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("InterestAddedEvent{");
    sb.append("mFolderContentNode=");

    // Fill out just what's needed to identify what was added.
    if (mFolderContentNode != null) {
      // Only the name and key are printed, for example 'Biology' (123), which keeps log lines
      // short.
      sb.append('\'').append(mFolderContentNode.getName())
          .append("' (").append(mFolderContentNode.getKey()).append(")");
    } else {
      sb.append("null");
    }

    sb.append('}');
    return sb.toString();
  }
}
