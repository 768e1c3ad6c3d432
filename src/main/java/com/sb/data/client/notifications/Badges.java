/*
 * Holds two badge counters, unread messages and overdue reminders, which Jackson exposes under
 * those names.
 */
package com.sb.data.client.notifications;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.notifications.Badges")
@WebServiceValue("badges")
public class Badges implements WebServiceObject {

	/**
	 * Both counters start at 0, so a Badges that is never filled in reports zero for each. The
	 * setters accept any int, negatives included.
	 */
	int unreadMessages = 0;
	int overdueReminders = 0;

	public void setUnreadMessages(int unreadMessages) {
		this.unreadMessages = unreadMessages;
	}

	@JsonProperty("unreadMessages")
	@WebServiceValue("unreadMessages")
	public int getUnreadMessages() {
		return unreadMessages;
	}

	public void setOverdueReminders(int overdueReminders) {
		this.overdueReminders = overdueReminders;
	}

	@JsonProperty("overdueReminders")
	@WebServiceValue("overdueReminders")
	public int getOverdueReminders() {
		return overdueReminders;
	}

}
