package com.calnorel.events;

/**
 * Notifies when the student clicks on the blur text.
 */
public class BlurTextClickEvent {

  /**
   * Position of the clicked blur text. No range check is applied.
   */
  private final int recycPosition;

  public BlurTextClickEvent(int recycPosition) {
    this.recycPosition = recycPosition;
  }

  public int getRecycPosition() {
    return recycPosition;
  }
}
