/*
 * Lists kinds of shared content. toString lowercases the name, so FLASHCARD_SCORE becomes
 * flashcard_score, which is used as a utm_content value.
 */
package com.sb.data.client.referrers;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum ReferralContent implements Serializable, IsSerializable {
	EVERGREEN, SHARETAB, DOCUMENT, REFERRAL, FLASHCARD_SCORE, QUIZ_SCORE, REMINDER, QUIZ, CONNECT,
	INVITECLASSMATE, DECK, NOTE;
	
	@Override
	public String toString() {
		return super.toString().toLowerCase();
	}
}
