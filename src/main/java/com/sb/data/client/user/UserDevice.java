/*
 * Records which device a user has used with a given app, identified by the device's id, along with
 * when that device was last validated; a plain bean with no logic, transferable over Java
 * serialization and GWT RPC.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;

import java.io.Serializable;
import java.util.Date;

/**
 * Data for a single device used to log in to the app
**/
public class UserDevice implements Serializable, IsSerializable  {
	private static final long serialVersionUID = 1L;
	private SbApps app;
	private UserKey userKey;
	private String deviceId;
	/**
	 * Stored and returned as the same Date instance, so later changes to that object show through
	 * the getter.
	 */
	private Date lastValidated;
	
	public UserKey getUserKey() {
		return userKey;
	}
	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}
	public SbApps getApp() {
		return app;
	}
	public void setApp(SbApps app) {
		this.app = app;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public Date getLastValidated() {
		return lastValidated;
	}
	public void setLastValidated(Date lastValidated) {
		this.lastValidated = lastValidated;
	}
}
