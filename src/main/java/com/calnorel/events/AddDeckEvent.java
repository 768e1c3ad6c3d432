/*
 * Immutable result of an add-deck attempt: the success flag is fixed at construction, read through
 * isSuccess, and rendered by toString as AddDeckEvent{mSuccess=true}.
 */
package com.calnorel.events;

/**
 * The AddDeck complete event.
 */
public class AddDeckEvent {

  private final boolean mSuccess;

  public AddDeckEvent(boolean mSuccess) {
    this.mSuccess = mSuccess;
  }

  public boolean isSuccess() {
    return mSuccess;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AddDeckEvent{");
    sb.append("mSuccess=").append(mSuccess);
    sb.append('}');
    return sb.toString();
  }
}
