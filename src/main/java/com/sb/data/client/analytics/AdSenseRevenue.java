/*
 * Holds two numbers for an ad revenue report, the revenue and the rpm, and can be sent through
 * Java serialization or GWT RPC.
 */
package com.sb.data.client.analytics;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public class AdSenseRevenue implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	private double revenue;
	private double rpm;

	public AdSenseRevenue() {

	}

	public AdSenseRevenue(double revenue, double rpm) {
		super();
		this.revenue = revenue;
		this.rpm = rpm;
	}

	public double getRevenue() {
		return this.revenue;
	}

	public void setRevenue(double revenue) {
		this.revenue = revenue;
	}

	public double getRpm() {
		return this.rpm;
	}

	public void setRpm(double rpm) {
		this.rpm = rpm;
	}
}
