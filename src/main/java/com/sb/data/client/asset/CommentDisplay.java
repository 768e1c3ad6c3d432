/*
 * Holds one comment for display: its key, its text, the document it belongs to, its author and its
 * creation date. It extends Entity and reports the comment key as its entity key. Its getters are
 * marked for both Jackson and the web-service layer, under the names given in the annotations.
 */
package com.sb.data.client.asset;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.asset.CommentDisplay")
@WebServiceValue("comment")
public class CommentDisplay extends Entity implements WebServiceObject {
	private static final long serialVersionUID = 1L;
	
	CommentKey commentKey;
	String comment;
	DocumentKey documentKey;
	UserDisplay author;
	Date createdOn;
	
	public CommentDisplay() {
		;
	}
	
	/**
	 * Unlike the other getters, this one carries no JsonProperty or WebServiceValue annotation.
	 */
	public DocumentKey getDocumentKey() {
        return documentKey;
    }

    public void setDocumentKey(DocumentKey documentKey) {
        this.documentKey = documentKey;
    }

    /**
     * The entity key is the comment key object itself, so a later setCommentKey call also changes
     * what this returns.
     */
    @Override
	public EntityKey getEntityKey() {
		return(commentKey);
	}
	
	@JsonProperty("commentKey")
	@WebServiceValue("commentKey")
	public CommentKey getCommentKey() {
		return(commentKey);
	}
	
	public void setCommentKey(CommentKey commentKey) {
		this.commentKey = commentKey;
	}
	
	@JsonProperty("comment")
	@WebServiceValue("comment")
	public String getComment() {
		return(comment);
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	@JsonProperty("author")
	@WebServiceValue("author")
	public UserDisplay getAuthor() {
		return(author);
	}
	
	public void setAuthor(UserDisplay author) {
		this.author = author;
	}
	
	@JsonProperty("createdOn")
    @WebServiceValue("createdOn")
	public Date getCreatedOn() {
		return(createdOn);
	}
	
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

}
