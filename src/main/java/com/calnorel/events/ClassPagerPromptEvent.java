package com.calnorel.events;

/**
 * Notifies that the class pager page at the given position needs to be refreshed.
 */
public class ClassPagerPromptEvent {

  /**
   * Index of the pager page to refresh. It is not range-checked here.
   */
  private final int position;

  public ClassPagerPromptEvent(int position) {
    this.position = position;
  }

  public int getPosition() {
    return position;
  }
}
