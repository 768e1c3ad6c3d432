/*
 * Loader that registers one mobile purchase with the server and yields the user's resulting
 * billing info. The constructor stores the token, receipt data, signature, premium level, time
 * period and receipt index. load() passes them unchanged to Billing.registerMobilePurchase, and
 * any SbException it throws propagates out of load.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.user.billing.PremiumLevel;
import com.sb.data.client.user.billing.UserBillingInfo;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Billing;

/**
 * Loader for registering purchase/upgrade with the server.
 */
public class BillingRegisterUpgradeLoader extends SbAsyncTaskLoader<UserBillingInfo> {

	private String signature;
	private String receiptData;
	private String token;
	private PremiumLevel premiumLevel;
	private int timePeriod;
	private int receiptIndexNumber;
	
	public BillingRegisterUpgradeLoader(Context ctx, String token, String receiptData, String signature, PremiumLevel level, int timePeriod, int receiptIndexNumber) {
		super(ctx);
		this.token = token;
		this.receiptData = receiptData;
		this.signature = signature;
		this.premiumLevel = level;
		this.timePeriod = timePeriod;
		this.receiptIndexNumber = receiptIndexNumber;
	}

	/**
	 * Each call repeats the registration with the same stored values.
	 */
	@Override
	public UserBillingInfo load() throws SbException {
		return Billing.registerMobilePurchase(token, receiptData, signature, premiumLevel, timePeriod, receiptIndexNumber);
	}

}
