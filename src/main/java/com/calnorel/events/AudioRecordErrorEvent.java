package com.calnorel.events;

import com.calnorel.ui.cardcreate.CardSide;

/**
 * Sent when an error occurs when attempting to save an audio recording.
 */
public class AudioRecordErrorEvent {

  public final CardSide cardSide;

  /**
   * Cause of the failed save. toString prints it through its own toString, or "null" when it is
   * absent.
   */
  public final Throwable error;

  public AudioRecordErrorEvent(CardSide cardSide, Throwable error) {
    this.cardSide = cardSide;
    this.error = error;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AudioRecordErrorEvent{");
    sb.append("cardSide=").append(cardSide);
    sb.append(", error=").append(error);
    sb.append('}');
    return sb.toString();
  }
}
