/*
 * Carries one app's mobile client details for a user: the app name, app and OS major and minor
 * versions, a device description and a login count. Each getter's bare @JsonProperty exposes it
 * under its bean property name, and the class is tagged userMobileDetails for web-service output;
 * UserContainer keeps a list of these. Unlike UserLogins, the app is a plain string, and there is
 * no OS debug part, location or login dates.
 */
package com.sb.data.client.user;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.user.UserMobileDetails")
@WebServiceValue("userMobileDetails")
public class UserMobileDetails  implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;
	private String app;
	private Integer appMajor;
	private Integer appMinor;
	private Integer osMajor;
	private Integer osMinor;
	private String deviceDetails;
	private Integer loginCount;
	
	/**
	 * Lets deserializers create an empty instance before filling its fields.
	 */
	public UserMobileDetails() {
	}
	
	/**
	 * Assigns each argument to the field of the same name without checks, so nulls are kept as
	 * given.
	 */
	public UserMobileDetails(String app, Integer appMajor, Integer appMinor, 
			Integer osMajor, Integer osMinor, String deviceDetails, Integer loginCount) {
		this.app = app;
		this.appMajor = appMajor;
		this.appMinor = appMinor;
		this.osMajor = osMajor;
		this.osMinor = osMinor;
		this.deviceDetails = deviceDetails;
		this.loginCount = loginCount;
	}
	
    @JsonProperty
	public String getApp() {
		return app;
	}
	public void setApp(String app) {
		this.app = app;
	}
    @JsonProperty
	public Integer getAppMajor() {
		return appMajor;
	}
	public void setAppMajor(Integer appMajor) {
		this.appMajor = appMajor;
	}
    @JsonProperty
	public Integer getAppMinor() {
		return appMinor;
	}
	public void setAppMinor(Integer appMinor) {
		this.appMinor = appMinor;
	}
    @JsonProperty
	public Integer getOsMajor() {
		return osMajor;
	}
	public void setOsMajor(Integer osMajor) {
		this.osMajor = osMajor;
	}
    @JsonProperty
	public Integer getOsMinor() {
		return osMinor;
	}
	public void setOsMinor(Integer osMinor) {
		this.osMinor = osMinor;
	}
    @JsonProperty
	public String getDeviceDetails() {
		return deviceDetails;
	}
	public void setDeviceDetails(String deviceDetails) {
		this.deviceDetails = deviceDetails;
	}
    @JsonProperty
	public Integer getLoginCount() {
		return loginCount;
	}
	public void setLoginCount(Integer loginCount) {
		this.loginCount = loginCount;
	}
	
	

}
