/*
 * Immutable result of a deck discard attempt: the success flag is set once by the constructor,
 * read through isSuccess, and shown by toString.
 */
package com.calnorel.events;

/**
 * The deck discard event.
 */
public class DiscardDeckEvent {

  private final boolean mSuccess;

  public DiscardDeckEvent(boolean mSuccess) {
    this.mSuccess = mSuccess;
  }

  public boolean isSuccess() {
    return mSuccess;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("DiscardDeckEvent{");
    sb.append("mSuccess=").append(mSuccess);
    sb.append('}');
    return sb.toString();
  }
}
