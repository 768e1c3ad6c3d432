package com.calnorel.events;

/**
 * Used to indicate a user has started studying.
 */
public class StudyStartEvent {

  /**
   * Id of the document being studied; it is not validated here.
   */
  private final int mDocumentId;

  public StudyStartEvent(final int documentId) {
    this.mDocumentId = documentId;
  }

  public int getDocumentId() {
    return mDocumentId;
  }
}
