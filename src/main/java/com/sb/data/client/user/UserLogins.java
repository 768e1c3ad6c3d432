/*
 * Tracks one user's logins to one app: the last and prior login times, a login count, a location,
 * and the app and OS version numbers with a device description. A plain bean with no logic; every
 * value is stored exactly as given.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;

import java.io.Serializable;
import java.util.Date;

public class UserLogins implements Serializable, IsSerializable   {

	private SbApps app;
	
	private UserKey user;
	
	private Date lastLogin;
	
	/**
	 * Setters impose no order between lastLogin and priorLogin and no link to loginCount.
	 */
	private Date priorLogin;

	private Integer loginCount;

	/**
	 * Latitude and longitude are primitives that default to 0.0, so an unset location reads the
	 * same as the point 0, 0.
	 */
	private double latitude;

	private double longitude;

	/**
	 * Version parts are boxed and stay null when unknown; the OS version has a third, debug part
	 * that the app version lacks.
	 */
	private Integer appMajor;
	
	private Integer appMinor;
	
	private Integer osMajor;
	
	private Integer osMinor;
	
	private Integer osDebug;
	
	/**
	 * Free-form device text, not parsed here.
	 */
	private String deviceDetails;

	public UserKey getUser() {
		return user;
	}

	public void setUser(UserKey user) {
		this.user = user;
	}

	public SbApps getApp() {
		return app;
	}

	public void setApp(SbApps app) {
		this.app = app;
	}

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public Date getPriorLogin() {
		return priorLogin;
	}

	public void setPriorLogin(Date priorLogin) {
		this.priorLogin = priorLogin;
	}

	public Integer getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(Integer loginCount) {
		this.loginCount = loginCount;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Integer getAppMajor() {
		return appMajor;
	}

	public void setAppMajor(Integer appMajor) {
		this.appMajor = appMajor;
	}

	public Integer getAppMinor() {
		return appMinor;
	}

	public void setAppMinor(Integer appMinor) {
		this.appMinor = appMinor;
	}

	public Integer getOsMajor() {
		return osMajor;
	}

	public void setOsMajor(Integer osMajor) {
		this.osMajor = osMajor;
	}

	public Integer getOsMinor() {
		return osMinor;
	}

	public void setOsMinor(Integer osMinor) {
		this.osMinor = osMinor;
	}

	public Integer getOsDebug() {
		return osDebug;
	}

	public void setOsDebug(Integer osDebug) {
		this.osDebug = osDebug;
	}

	public String getDeviceDetails() {
		return deviceDetails;
	}

	public void setDeviceDetails(String deviceDetails) {
		this.deviceDetails = deviceDetails;
	}
}
