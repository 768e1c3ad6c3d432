/*
 * Pairs a card side with the Uri of its saved audio file. Both are public final fields set once in
 * the constructor, and toString lists them in declaration order.
 */
package com.calnorel.events;

import android.net.Uri;

import com.calnorel.ui.cardcreate.CardSide;

/**
 * Sent when an audio recording is successfully saved.
 */
public class AudioRecordSaveEvent {

  public final CardSide cardSide;

  public final Uri audioFileUri;

  public AudioRecordSaveEvent(CardSide cardSide, Uri audioFileUri) {
    this.cardSide = cardSide;
    this.audioFileUri = audioFileUri;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AudioRecordSaveEvent{");
    sb.append("cardSide=").append(cardSide);
    sb.append(", audioFileUri=").append(audioFileUri);
    sb.append('}');
    return sb.toString();
  }
}
