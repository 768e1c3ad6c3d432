/*
 * Bundles a list of notifications with a list of reminders, which Jackson exposes as notifications
 * and reminders.
 */
package com.sb.data.client.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.message.notification.NotificationBase;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

@LegacyType("com.sb.data.client.notifications.NotificationsBundle")
@WebServiceValue("notificationsBundle")
public class NotificationsBundle implements WebServiceObject {
	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getNotifications. The same holds for setReminders.
	 */
	public void setNotifications(List<NotificationBase> notificationsList) {
		this.notifications = notificationsList;
	}

	@JsonProperty("notifications")
	@WebServiceValue("notifications")
	public List<NotificationBase> getNotifications() {
		return notifications;
	}

	public void setReminders(List<ReminderDisplay> reminders) {
		this.reminders = reminders;
	}

	@JsonProperty("reminders")
	@WebServiceValue("reminders")
	public List<ReminderDisplay> getReminders() {
		return reminders;
	}

	/**
	 * Both lists stay null until their setters run.
	 */
	List<NotificationBase> notifications;
	List<ReminderDisplay> reminders;

}
