/*
 * Reports the outcome of one credit-card charge: a success flag, the amount, an optional premium
 * event id and gift code, and four failure flags. getErrorMessage folds the failure flags into one
 * text value for display or logging.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class CreditCardChargeReport implements Serializable, IsSerializable {
	private static final long serialVersionUID = 5426886581034518513L;
	
	boolean success;
	/**
	 * Defaults to Integer.MIN_VALUE rather than 0 when never set.
	 */
	int premiumEventId = Integer.MIN_VALUE;
	double amount;
	/**
	 * Each flag is independent. More than one may be set on one report, and getErrorMessage joins
	 * every one that is true.
	 */
	boolean addressFail, cardFail, codeFail, subscriptionFail;
	String giftCode;
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public boolean isAddressFail() {
		return addressFail;
	}
	public void setAddressFail(boolean addressFail) {
		this.addressFail = addressFail;
	}
	public boolean isCardFail() {
		return cardFail;
	}
	public void setCardFail(boolean cardFail) {
		this.cardFail = cardFail;
	}
	public boolean isCodeFail() {
		return codeFail;
	}
	public void setCodeFail(boolean codeFail) {
		this.codeFail = codeFail;
	}
	public boolean isSubscriptionFail() {
		return subscriptionFail;
	}
	public void setSubscriptionFail(boolean subscriptionFail) {
		this.subscriptionFail = subscriptionFail;
	}
	public String getGiftCode() {
		return giftCode;
	}
	public void setGiftCode(String giftCode) {
		this.giftCode = giftCode;
	}
	public int getPremiumEventId() {
		return premiumEventId;
	}
	public void setPremiumEventId(int premiumEventId) {
		this.premiumEventId = premiumEventId;
	}
	
	/** Returns a comma separated list of all faults (or an empty string if none). */
	public String getErrorMessage() {
    	// Appends names in a fixed order: address, card, code, subscription. For example, cardFail
    	// and subscriptionFail true with the rest false gives "card,subscription". With no flags
    	// set the result is an empty string.
    	StringBuilder errorMessage = new StringBuilder();
		if (addressFail) {
			errorMessage.append("address");
		}
		if (cardFail) {
			// A comma goes in only when something is already written, so the text never starts
			// with a separator.
			if(errorMessage.length() > 0) {
    			errorMessage.append(',');
			}
			errorMessage.append("card");
		}
		if (codeFail) {
			if(errorMessage.length() > 0) {
    			errorMessage.append(',');
			}
			errorMessage.append("code");
		}
		if (subscriptionFail) {
			if(errorMessage.length() > 0) {
    			errorMessage.append(',');
			}
			errorMessage.append("subscription");
		}
		return errorMessage.toString();
	}
	
}
