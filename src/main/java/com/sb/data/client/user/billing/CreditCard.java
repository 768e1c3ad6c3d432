/*
 * Holds an order's card number, security code and expiry month and year, filled through setters;
 * the fields have no getters and are package-private, so code outside the package has no accessor
 * to read them.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Payment card details of an order. Every field starts as null or 0.
 */
public class CreditCard implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	String cardNumber;
	String cardCode;
	int cardExpMonth;
	int cardExpYear;

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public void setCardExpMonth(int cardExpMonth) {
		this.cardExpMonth = cardExpMonth;
	}

	public void setCardExpYear(int cardExpYear) {
		this.cardExpYear = cardExpYear;
	}
}
