/*
 * Names the card side whose audio recording was cancelled; the side sits in a public final field
 * set by the constructor and appears in the toString output.
 */
package com.calnorel.events;

import com.calnorel.ui.cardcreate.CardSide;

/**
 * Sent when the user cancels an audio recording.
 */
public class AudioRecordCancelEvent {

  public final CardSide cardSide;

  public AudioRecordCancelEvent(CardSide cardSide) {
    this.cardSide = cardSide;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AudioRecordCancelEvent{");
    sb.append("cardSide=").append(cardSide);
    sb.append('}');
    return sb.toString();
  }
}
