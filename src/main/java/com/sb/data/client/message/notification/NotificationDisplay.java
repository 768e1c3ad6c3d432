/*
 * Entity recording one notification: its key, category, who receives it, when it was created, the
 * entity it concerns, who caused it, and a document type. Payload classes built on
 * NotificationBase wrap it, and Entity identifies it through getEntityKey, which returns the
 * notification key. Most getters carry matching JSON and web-service property names.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.network.structure.FamilyKey;
import com.sb.data.client.network.structure.GroupKey;
import com.sb.data.client.user.UserKey;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.message.notification.NotificationDisplay")
@WebServiceValue("notification")
public class NotificationDisplay extends Entity implements WebServiceObject
{
	private static final long	serialVersionUID	= 1L;

	private NotificationKey notificationKey;
	private NotificationType type;
	private UserKey receiver;
	private Date created;
	private EntityKey entity;
	private UserKey instigator;
	/**
	 * Group and family receivers sit beside the single receiver user; nothing in this class
	 * requires any of the three to be set.
	 */
	private GroupKey receiverGroup;
	private FamilyKey receiverFamily;
	/**
	 * Package-private, with accessors that carry no JSON or web-service annotations.
	 */
	DocumentBase.DOC_TYPE docType;

	@Override
	public EntityKey getEntityKey()
    {
		// The notification key doubles as the Entity identity, so it stays null until
		// setNotificationKey is called.
		return notificationKey;
    }

	@JsonProperty("notificationKey")
	@WebServiceValue("notificationKey")
	public NotificationKey getNotificationKey()
    {
    	return notificationKey;
    }

	public void setNotificationKey(NotificationKey notificationKey)
    {
    	this.notificationKey = notificationKey;
    }

	@JsonProperty("type")
	@WebServiceValue("type")
	public NotificationType getType()
	{
		return type;
	}

	public void setType(NotificationType type)
	{
		this.type = type;
	}

	@JsonProperty("receiver")
	@WebServiceValue("receiver")
	public UserKey getReceiver()
	{
		return receiver;
	}

	public void setReceiver(UserKey receiver)
	{
		this.receiver = receiver;
	}

	@JsonProperty("created")
	@WebServiceValue("created")
	public Date getCreated()
	{
		return created;
	}

	public void setCreated(Date created)
	{
		this.created = created;
	}

	public EntityKey getEntity()
	{
		return entity;
	}

	public void setEntity(EntityKey entity)
	{
		this.entity = entity;
	}

	@JsonProperty("instigator")
	@WebServiceValue("instigator")
	public UserKey getInstigator()
	{
		return instigator;
	}

	public void setInstigator(UserKey instigator)
	{
		this.instigator = instigator;
	}

	@JsonProperty("receiverGroup")
	@WebServiceValue("receiverGroup")
	public GroupKey getReceiverGroup()
	{
		return receiverGroup;
	}

	public void setReceiverGroup(GroupKey receiverGroup)
	{
		this.receiverGroup = receiverGroup;
	}

	@JsonProperty("receiverFamily")
	@WebServiceValue("receiverFamily")
	public FamilyKey getReceiverFamily()
	{
		return receiverFamily;
	}

	public void setReceiverFamily(FamilyKey receiverFamily)
	{
		this.receiverFamily = receiverFamily;
	}
	
	public void setDocType(DocumentBase.DOC_TYPE type)
	{
		docType = type;
	}

	public DocumentBase.DOC_TYPE getDocType()
	{
		return docType;
	}
}
