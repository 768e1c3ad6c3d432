/*
 * Describes a gift code and its rules, including validity, creation and expiry times, redemption
 * limits and counts, gift length, and optional user, network and marketing-group keys. randomize
 * makes a fresh code from a fixed character set. The static formatGiftCode takes loose user input,
 * keeps only characters from that set and groups them with hyphens. setGiftCode uppercases every
 * stored code.
 */
package com.sb.data.client.user.billing;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.internal.MarketingGroupKey;
import com.sb.data.client.network.NetworkKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class GiftCodeDisplay implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	
	private String giftCode;
	private boolean valid = false;
	/**
	 * Set to the construction time and replaced only through setTimeCreated.
	 */
	private Date timeCreated = new Date();
	private Date timeExpires;
	private Integer priceId;
	private String buyerEmail;
	private String recipientEmail;
	private Date redeemBy;
	/**
	 * By default a gift lasts one YEARS unit and can be redeemed once, starting from zero
	 * redemptions.
	 */
	private int giftLength = 1;
	private GiftUnits giftUnits = GiftUnits.YEARS;
	private int redeemCount = 0;
	private int maxRedeem = 1;
	private UserKey user;
	private NetworkKey requiredNetwork;
	private MarketingGroupKey group;

	/**
	 * Pairs each unit with a java.util.Calendar field constant. getCalendarUnits can then go with
	 * giftLength into Calendar's field-based arithmetic.
	 */
	public enum GiftUnits {
		DAYS(Calendar.DAY_OF_YEAR), WEEKS(Calendar.WEEK_OF_YEAR), MONTHS(Calendar.MONTH), 
		YEARS(Calendar.YEAR);
		
		private GiftUnits(int units) {
			this.calendarUnits = units;
		}
		private int calendarUnits;

		public int getCalendarUnits() {
			return calendarUnits;
		}
	}
	
	public String getGiftCode() {
		return giftCode;
	}
	public void setGiftCode(String giftCode) {
		// A null code is stored as null. Any other code is uppercased, so lowercase input matches
		// codes built by randomize.
		this.giftCode = giftCode != null ? giftCode.toUpperCase() : null;
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	public Date getTimeCreated() {
		return timeCreated;
	}
	public void setTimeCreated(Date timeCreated) {
		this.timeCreated = timeCreated;
	}
	public Date getTimeExpires() {
		return timeExpires;
	}
	public void setTimeExpires(Date timeExpires) {
		this.timeExpires = timeExpires;
	}
	public Integer getPriceId() {
		return priceId;
	}
	public void setPriceId(Integer priceId) {
		this.priceId = priceId;
	}
	public String getBuyerEmail() {
		return buyerEmail;
	}
	public void setBuyerEmail(String buyerEmail) {
		this.buyerEmail = buyerEmail;
	}
	public String getRecipientEmail() {
		return recipientEmail;
	}
	public void setRecipientEmail(String recipientEmail) {
		this.recipientEmail = recipientEmail;
	}
	public Date getRedeemBy() {
		return redeemBy;
	}
	public void setRedeemBy(Date redeemBy) {
		this.redeemBy = redeemBy;
	}
	public GiftUnits getGiftUnits() {
		return giftUnits;
	}
	public void setGiftUnits(GiftUnits giftUnits) {
		this.giftUnits = giftUnits;
	}
	public int getGiftLength() {
		return giftLength;
	}
	public void setGiftLength(int giftLength) {
		this.giftLength = giftLength;
	}
	public int getRedeemCount() {
		return redeemCount;
	}
	public void setRedeemCount(int redeemCount) {
		this.redeemCount = redeemCount;
	}
	public int getMaxRedeem() {
		return maxRedeem;
	}
	public void setMaxRedeem(int maxRedeem) {
		this.maxRedeem = maxRedeem;
	}
	public UserKey getUser() {
		return user;
	}
	public void setUser(UserKey user) {
		this.user = user;
	}
	public NetworkKey getRequiredNetwork() {
		return requiredNetwork;
	}
	public void setRequiredNetwork(NetworkKey requiredNetwork) {
		this.requiredNetwork = requiredNetwork;
	}
	public void setGroup(MarketingGroupKey group) {
		this.group = group;
	}
	public MarketingGroupKey getGroup() {
		return group;
	}
	
	/**
	 * The 28 characters allowed in a code. randomize draws only from this set, and formatGiftCode
	 * drops any character not in it.
	 */
	private static final String DIGITS = "ABCDEFGHJKMNPQRSTUWXY3456789";
	private static final int DIGIT_GROUPS = 3;
	private static final int DIGIT_GROUP_SIZE = 4;
	
	/**
	 * Builds DIGIT_GROUPS groups of DIGIT_GROUP_SIZE characters joined by '-', for example
	 * "K7QX-3MNP-WA9C", which is 14 characters. This replaces any existing code.
	 */
	public void randomize() {
		Random rand = new SecureRandom();
		StringBuffer code = new StringBuffer();
		for(int group=0; group < DIGIT_GROUPS; group++) {
			if(group > 0) {
				code.append('-');
			}
			for(int digit=0; digit < DIGIT_GROUP_SIZE; digit++) {
				// Each character is an independent draw from SecureRandom over the whole set,
				// giving 28^12 possible codes.
				code.append(DIGITS.charAt(rand.nextInt(DIGITS.length())));
			}
		}
		setGiftCode(code.toString());
	}
	
	/** Format a (presumably valid) string into a nice gift code sequence. */
	public static String formatGiftCode(String code) {
		// A null code throws NullPointerException here. Uppercasing first lets lowercase input
		// survive the set check below.
		code = code.toUpperCase();
		StringBuffer gif = new StringBuffer();
		boolean wasDigit = false;
		for(int ch=0; ch < code.length(); ch++) {
			char next = code.charAt(ch);
			// Characters outside the set, such as spaces, existing hyphens, '0', '1' or '2', are
			// skipped, so input with extra separators is regrouped cleanly.
			if(DIGITS.indexOf(next) >= 0) {
				if(wasDigit) {
					gif.append('-');
				}
				gif.append(next);
				// The flag turns true each time the output length modulo 5 reaches 4, which means
				// a group of four is complete. Trace "abcd efgh": after D the length is 4, so E is
				// preceded by '-', giving "ABCD-EFGH". Input is never trimmed to 12 characters, so
				// longer input yields more groups.
				wasDigit = (gif.length() % (DIGIT_GROUP_SIZE + 1)) == DIGIT_GROUP_SIZE;
			}
		}
		return gif.toString();
	}
}
