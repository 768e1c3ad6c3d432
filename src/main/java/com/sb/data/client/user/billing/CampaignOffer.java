/*
 * Holds a marketing campaign offer: its name, campaign tag, display texts, per-period discounts
 * and a start and end. Every field is marked with Gson's @Expose, so all of them take part in Gson
 * serialization when only exposed fields are included.
 */
package com.sb.data.client.user.billing;

import com.google.gson.annotations.Expose;

public class CampaignOffer {
	@Expose
	private String name, utmCampaign, landingPageText, billingText;
	/**
	 * Boxed Integer, so an offer can leave a period's discount null as distinct from a discount of
	 * 0.
	 */
	@Expose
	private Integer monthDiscount, semesterDiscount, yearDiscount;
	/**
	 * Held as Double numbers, not Date objects, and null when absent.
	 */
	@Expose
	private Double startDate, endDate;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUtmCampaign() {
		return utmCampaign;
	}
	public void setUtmCampaign(String utmCampaign) {
		this.utmCampaign = utmCampaign;
	}
	public String getLandingPageText() {
		return landingPageText;
	}
	public void setLandingPageText(String landingPageText) {
		this.landingPageText = landingPageText;
	}
	public String getBillingText() {
		return billingText;
	}
	public void setBillingText(String billingText) {
		this.billingText = billingText;
	}
	public Integer getMonthDiscount() {
		return monthDiscount;
	}
	public void setMonthDiscount(Integer monthDiscount) {
		this.monthDiscount = monthDiscount;
	}
	public Integer getSemesterDiscount() {
		return semesterDiscount;
	}
	public void setSemesterDiscount(Integer semesterDiscount) {
		this.semesterDiscount = semesterDiscount;
	}
	public Integer getYearDiscount() {
		return yearDiscount;
	}
	public void setYearDiscount(Integer yearDiscount) {
		this.yearDiscount = yearDiscount;
	}
	public Double getStartDate() {
		return startDate;
	}
	public void setStartDate(Double startDate) {
		this.startDate = startDate;
	}
	public Double getEndDate() {
		return endDate;
	}
	public void setEndDate(Double endDate) {
		this.endDate = endDate;
	}

	
}
