/*
 * Notification payload about a document. It adds the document's display form to the shared
 * notification record and instigator. Equality is inherited, so two payloads with equal
 * notification records match whatever their documents are.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentDisplayBase;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.message.notification.NotificationDoc")
@WebServiceValue("notificationBase")
public class NotificationDoc extends NotificationBase
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Display data for the document the notification refers to, exposed as the "document"
	 * property.
	 */
	private DocumentDisplayBase document;

	@JsonProperty("document")
	@WebServiceValue("document")
	public DocumentDisplayBase getDocument()
	{
		return document;
	}

	public void setDocument(DocumentDisplayBase document)
	{
		this.document = document;
	}
}
