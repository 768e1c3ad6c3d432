package com.calnorel.events;

/**
 * Notifies listeners when swiping to a card.
 * This event is sent anytime a card is swiped to - either a new card or an
 * existing card.
 */
public class CrdCrtAdprSwipeToNewCardEvent {

  // bool to tell if it's a new card or existing card
  private final boolean mIsNewCard;

  /**
   * This event is sent for both new and existing cards, so listeners must check getIsNewCard
   * before treating the card as new.
   */
  public CrdCrtAdprSwipeToNewCardEvent(final boolean newCard) {
    this.mIsNewCard = newCard;
  }

  /**
   * Retrieve whether or not this is a new card (true) or existing card (false).
   *
   * @return Whether or not this is a new card or not.
   */
  public boolean getIsNewCard() {
    return mIsNewCard;
  }
}
