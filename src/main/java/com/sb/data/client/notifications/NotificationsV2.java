/*
 * Gson-mapped form of one notification. It holds keys, read state, timestamps, an HTML body, a
 * subject, a type, receiver targets and the nested instigator details. Each field pairs with a
 * plain getter and setter, and Gson fills each one from the JSON key of the same name.
 */
package com.sb.data.client.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class NotificationsV2 {
	@SerializedName("notificationKey")
    @Expose
    private Integer notificationKey;
	/**
	 * The instigator and the receiver are bare Integer ids here. The instigator's full record
	 * arrives separately in instigatorDetails.
	 */
	@SerializedName("instigator")
    @Expose
    private Integer instigator;
	/**
	 * A boxed Boolean, so a missing isRead key leaves it null. Unboxing it as a boolean then
	 * throws NullPointerException, so callers must handle null.
	 */
	@SerializedName("isRead")
    @Expose
    private Boolean isRead;
	/**
	 * created and updated are both parsed with the date format of the Gson instance in use.
	 */
	@SerializedName("created")
    @Expose
    private Date created;
	/**
	 * Holds HTML markup exactly as received, because this class neither escapes nor changes it.
	 */
	@SerializedName("notificationHTML")
    @Expose
    private String notificationHTML;
	@SerializedName("subject")
    @Expose
    private String subject;
	/**
	 * Typed Object, like receiverGroup, receiverFamily and threadKey, so Gson leaves it as a
	 * generic value. A number such as 12 arrives as the Double 12.0, and an object arrives as a
	 * Map.
	 */
	@SerializedName("documentId")
    @Expose
    private Object documentId;
	@SerializedName("updated")
    @Expose
    private Date updated;
	@SerializedName("type")
    @Expose
    private String type;
	@SerializedName("receiver")
    @Expose
    private Integer receiver;
	@SerializedName("receiverGroup")
    @Expose
    private Object receiverGroup;
	@SerializedName("receiverFamily")
    @Expose
    private Object receiverFamily;
	@SerializedName("instigatorDetails")
    @Expose
    private InstigatorDetails instigatorDetails;

    /**
     * Declared after instigatorDetails but read the same way, since field order plays no part in
     * how Gson matches keys.
     */
    @SerializedName("threadKey")
    @Expose
    private Object threadKey;
    
	public Integer getNotificationKey() {
		return notificationKey;
	}
	public void setNotificationKey(Integer notificationKey) {
		this.notificationKey = notificationKey;
	}
	public Object getThreadKey() {
		return threadKey;
	}
	public void setThreadKey(Object threadKey) {
		this.threadKey = threadKey;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Integer getReceiver() {
		return receiver;
	}
	public void setReceiver(Integer receiver) {
		this.receiver = receiver;
	}
	public Object getReceiverGroup() {
		return receiverGroup;
	}
	public void setReceiverGroup(Object receiverGroup) {
		this.receiverGroup = receiverGroup;
	}
	public Object getReceiverFamily() {
		return receiverFamily;
	}
	public void setReceiverFamily(Object receiverFamily) {
		this.receiverFamily = receiverFamily;
	}
	public Integer getInstigator() {
		return instigator;
	}
	public void setInstigator(Integer instigator) {
		this.instigator = instigator;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public String getNotificationHTML() {
		return notificationHTML;
	}
	public void setNotificationHTML(String notificationHTML) {
		this.notificationHTML = notificationHTML;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
	public InstigatorDetails getInstigatorDetails() {
		return instigatorDetails;
	}
	public void setInstigatorDetails(InstigatorDetails instigatorDetails) {
		this.instigatorDetails = instigatorDetails;
	}
	public Object getDocumentId() {
		return documentId;
	}
	public void setDocumentId(Object documentId) {
		this.documentId = documentId;
	}
	public Boolean getIsRead() {
		return isRead;
	}
	public void setIsRead(Boolean isRead) {
		this.isRead = isRead;
	}
}
