/*
 * Notification payload about a comment. It carries the comment and the document it belongs to on
 * top of the shared notification and instigator. Equality comes from NotificationBase, so neither
 * added field affects it.
 */
package com.sb.data.client.message.notification;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.asset.CommentDisplay;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentDisplayBase;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.message.notification.NotificationComment")
@WebServiceValue("notificationBase")
public class NotificationComment extends NotificationBase
{
	private static final long	serialVersionUID	= 1L;

	private CommentDisplay comment;
	/**
	 * Display form of the document that holds the comment, kept next to the comment itself.
	 */
	private DocumentDisplayBase document;

	@JsonProperty("comment")
	@WebServiceValue("comment")
	public CommentDisplay getComment()
	{
		return comment;
	}

	public void setComment(CommentDisplay comment)
	{
		this.comment = comment;
	}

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
