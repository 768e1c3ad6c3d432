package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.user.billing.PremiumLevel;

import java.io.Serializable;

/**
 * Holds a tally of premium purchases for one mix of platform, premium level, billing period,
 * renewal flag and document flag. It records how many there were and how many dollars they brought
 * in. The fields are public and also have accessors.
 */
public class PremiumStats implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults are UNKNOWN, NONE, false and zero, so a fresh instance stands for an empty tally.
	 */
	public SbApps platform = SbApps.UNKNOWN;
	public PremiumLevel level = PremiumLevel.NONE;
	public boolean monthly = false;
	public boolean renewal = false;
	public boolean document = false;
	public int count = 0;
	public double dollars = 0;

	public SbApps getPlatform() {
		return this.platform;
	}

	public void setPlatform(SbApps platform) {
		this.platform = platform;
	}

	public PremiumLevel getLevel() {
		return this.level;
	}

	public void setLevel(PremiumLevel level) {
		this.level = level;
	}

	public boolean isRenewal() {
		return this.renewal;
	}

	public void setRenewal(boolean renewal) {
		this.renewal = renewal;
	}

	public boolean isDocument() {
		return this.document;
	}

	public void setDocument(boolean document) {
		this.document = document;
	}

	public int getCount() {
		return this.count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getDollars() {
		return this.dollars;
	}

	public void setDollars(double dollars) {
		this.dollars = dollars;
	}

	public boolean isMonthly() {
		return this.monthly;
	}

	public void setMonthly(boolean monthly) {
		this.monthly = monthly;
	}
}
