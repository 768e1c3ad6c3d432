/*
 * Carries one recorded user action: who did it, in which session and on which platform, what kind
 * of action it was, when, and an optional note. The fields are public and also have getters and
 * setters, so callers can use either. It implements both Serializable and IsSerializable, so it
 * can go through Java serialization and GWT RPC.
 */
package com.sb.data.client;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;
import java.util.Date;

public class UserActivity implements Serializable, IsSerializable {
	private static final long serialVersionUID = -2524530994877622394L;
	public UserKey            user;
	public UserActivityEnum   activity;
	public String             sessionId;
	public Date               activityTimestamp;
	public String             note;
	public SbApps			  platform;

	/**
	 * The no-argument form uses UNKNOWN for the activity and the platform instead of null, so code
	 * reading those fields gets an enum value even when nothing was set.
	 */
	public UserActivity() {
		user = null;
		activity = UserActivityEnum.UNKNOWN;
		sessionId = null;
		activityTimestamp = null;
		note = null;
		platform = SbApps.UNKNOWN;
	}

	/**
	 * The arguments are in the order user, sessionId, activity, which is not the order of the
	 * fields; callers must follow this order.
	 */
	public UserActivity(final UserKey user,
						final String sessionId,
                        final UserActivityEnum activity,
                        final Date activityTimestamp,
                        final String note,
                        final SbApps platform
						) {
		super();
		this.user = user;
		this.activity = activity;
		this.sessionId = sessionId;
		this.activityTimestamp = activityTimestamp;
		this.note = note;
		this.platform = platform;
	}

	@Override
	public String toString() {
		// Joins user id, session, activity, timestamp and note with colons and leaves out the
		// platform; for user id 42 and session s1 the text starts "42:s1:". A missing user prints
		// as "null".
		return ((user != null ? user.getId() : null) + ":" + sessionId + ":" + activity + ":" + activityTimestamp + ":" + note);
	}

	public UserKey getUser() {
	    return user;
	}
	
	public void setUser(UserKey user) {
	    this.user = user;
	}
	
	public UserActivityEnum getActivity() {
	    return activity;
	}
	
	public void setActivity(UserActivityEnum activity) {
	    this.activity = activity;
	}
	
	public String getSessionId() {
	    return sessionId;
	}
	
	public void setSessionId(String sessionId) {
	    this.sessionId = sessionId;
	}
	
	public Date getActivityTimestamp() {
	    return activityTimestamp;
	}
	
	public void setActivityTimestamp(Date activityTimestamp) {
	    this.activityTimestamp = activityTimestamp;
	}
	
	public String getNote() {
	    return note;
	}
	
	public void setNote(String note) {
	    this.note = note;
	}
	
	public SbApps getPlatform() {
		return platform;
		}

	public void setPlatform(SbApps platform) {
		this.platform = platform;
		}
	}
