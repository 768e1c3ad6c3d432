/*
 * Notification payload about a family. It adds the family's display data to the shared
 * notification record and instigator. Equality comes from NotificationBase, so the family is not
 * compared.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.message.notification.NotificationFamilyMate")
@WebServiceValue("notificationBase")
public class NotificationFamilyMate extends NotificationBase
{
	private static final long	serialVersionUID	= 1L;

	private FamilyDisplay family;

	/**
	 * Public no-argument constructor; serialization frameworks create the object through it and
	 * then fill it with setters.
	 */
	public NotificationFamilyMate()
	{

	}

	@JsonProperty("family")
	@WebServiceValue("family")
	public FamilyDisplay getFamily()
	{
		return family;
	}

	public void setFamily(FamilyDisplay family)
	{
		this.family = family;
	}
}
