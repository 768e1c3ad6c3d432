/*
 * Carries the proof of a payment, tagged with the channel it came through. The only way to build
 * one is through the three static factories, so every instance has type CREDIT_CARD, GOOGLE or
 * IOS, and the type never changes after construction.
 */
package com.sb.data.client.user.billing;

public class PaymentDetails {

	private final PaymentType paymentType;
	
	private String receiptData;
	private String receiptSignature;
	private int receiptIndexNumber;
	
	
	/**
	 * Private, so a payment type is always paired with the receipt fields its factory fills.
	 * Fields a factory leaves out stay null or 0.
	 */
	private PaymentDetails(PaymentType pType) {
		paymentType = pType;
	}
	
	public String getReceiptData() {
		return receiptData;
	}
	
	public String getReceiptSignature() {
		return receiptSignature;
	}
	
	public int getReceiptIndexNumber() {
		return receiptIndexNumber;
	}
	
	public PaymentType getPaymentType() {
		return paymentType;
	}
	
	public static PaymentDetails forCreditCard(String receiptData) {
		PaymentDetails pd = new PaymentDetails(PaymentType.CREDIT_CARD);
		pd.receiptData = receiptData;
		return pd;
	}
	
	/**
	 * The only factory that sets the receipt signature and index number. Instances from the other
	 * two factories always report null and 0 for them.
	 */
	public static PaymentDetails forAndroid(String receiptData, String receiptSignature, int receiptIndexNumber) {
		PaymentDetails pd = new PaymentDetails(PaymentType.GOOGLE);
		pd.receiptData = receiptData;
		pd.receiptSignature = receiptSignature;
		pd.receiptIndexNumber = receiptIndexNumber;
		return pd;
	}

	public static PaymentDetails forIOS(String receiptData) {
		PaymentDetails pd = new PaymentDetails(PaymentType.IOS);
		pd.receiptData = receiptData;
		return pd;
	}
}
