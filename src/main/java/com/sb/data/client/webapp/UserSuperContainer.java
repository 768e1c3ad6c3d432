/*
 * Bundles one user's account view for the client: the user, notification, privacy and experience
 * preferences, tip states, installed apps, devices, root document folder and login count. Setters
 * store the given collection or object itself and getters hand that same reference back, so
 * changes made through either side show in the container. Identity rests on the user alone: equals
 * and hashCode look at nothing else, so two containers for the same user match even when their
 * preferences differ.
 */
package com.sb.data.client.webapp;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.SbApps;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.message.notification.NotificationLevel;
import com.sb.data.client.message.notification.NotificationType;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDevice;
import com.sb.data.client.user.detail.UserExperienceTipType;
import com.sb.data.client.user.detail.UserPreferenceType;
import com.sb.data.client.user.detail.UserPrivacyLevel;
import com.sb.data.client.user.detail.UserPrivacyType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserSuperContainer implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;

	// User related
	private UserContainer user;
	/**
	 * Each map stays null until set; nothing in this class fills in defaults.
	 */
	Map<NotificationType, NotificationLevel> notificationPrefs;
	Map<UserPrivacyType, UserPrivacyLevel> privacyPrefs;
	Map<UserPreferenceType, String> experiencePrefs;
	Map<UserExperienceTipType, String> experienceTips;

	// Apps
	private Set<SbApps> userApps;

	// Devices
	List<UserDevice> userDevices;

	// Document Storage
	FolderDisplay rootFolder;

	private int loginCount;

	public FolderDisplay getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(final FolderDisplay rootFolder) {
		this.rootFolder = rootFolder;
	}

	public Map<NotificationType, NotificationLevel> getNotificationPrefs() {
		return notificationPrefs;
	}

	public void setNotificationPrefs(final Map<NotificationType, NotificationLevel> notificationPrefs) {
		this.notificationPrefs = notificationPrefs;
	}

	public Map<UserPrivacyType, UserPrivacyLevel> getPrivacyPrefs() {
		return privacyPrefs;
	}

	public void setPrivacyPrefs(final Map<UserPrivacyType, UserPrivacyLevel> privacyPrefs) {
		this.privacyPrefs = privacyPrefs;
	}

	public Map<UserPreferenceType, String> getExperiencePrefs() {
		return experiencePrefs;
	}

	public void setExperiencePrefs(final Map<UserPreferenceType, String> experiencePrefs) {
		this.experiencePrefs = experiencePrefs;
	}

	public Map<UserExperienceTipType, String> getExperienceTips() {
		return experienceTips;
	}

	public void setExperienceTips(final Map<UserExperienceTipType, String> experienceTips) {
		this.experienceTips = experienceTips;
	}

	public UserContainer getUser() {
		return user;
	}

	public void setUser(final UserContainer user) {
		this.user = user;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(final int loginCount) {
		this.loginCount = loginCount;
	}

	public void setUserApps(final Set<SbApps> userApps) {
		this.userApps = userApps;
	}

	public Set<SbApps> getUserApps() {
		return userApps;
	}

	/**
	 * True when the app set holds at least one of ANDROID, IPAD or IPHONE; a null set gives false
	 * rather than throwing, and other apps are ignored, so a set holding only non-mobile apps also
	 * gives false.
	 */
	public boolean hasMobileApps() {
		if (userApps != null) {
			if (userApps.contains(SbApps.ANDROID) || userApps.contains(SbApps.IPAD) || userApps.contains(SbApps.IPHONE)) {
				return true;
			}
		}
		return false;
	}

	public List<UserDevice> getUserDevices() {
		return userDevices;
	}

	public void setUserDevices(final List<UserDevice> userDevices) {
		this.userDevices = userDevices;
	}

	/**
	 * Uses only the user, matching equals; with no user the result is 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (user == null ? 0 : user.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so a subclass instance never equals a UserSuperContainer, even
		// with the same user.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final UserSuperContainer other = (UserSuperContainer) obj;
		// Two null users count as equal.
		if (user == null) {
			if (other.user != null) {
				return false;
			}
		} else if (!user.equals(other.user)) {
			return false;
		}
		return true;
	}

}
