/*
 * Carries one folder author's details: user and folder keys, first and last name, picture link and
 * a count of public documents. The three-argument constructor copies four values out of a
 * UserDisplay and takes the folder key and count as given, while the no-arg constructor fills both
 * keys with keys built from -1. Each getter is marked JsonProperty so Jackson writes it.
 */
package com.sb.data.client.search;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.storage.FolderKey;
import com.sb.data.client.user.UserDisplay;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

/**
 * Object describing the author of a folder: his user key, his name, profile
 * pic link and a number of his public documents
 */
public class FolderAuthorInfo implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private UserKey userKey;
	private FolderKey folderKey;
	private int numPublicDocuments;
	private String firstName;
	private String lastName;
	private String picLink;
	
	public FolderAuthorInfo() {
		// Keys built from -1 keep both getters non-null on a blank object; names and picture link
		// stay null and the count stays 0.
		this.userKey = new UserKey(-1);
		this.folderKey = new FolderKey(-1);
	}
	
	public FolderAuthorInfo(UserDisplay user, FolderKey folder, int numPublicDocuments) {
		this.folderKey = folder;
		this.numPublicDocuments = numPublicDocuments;
		
		// user must be non-null; its values are read once here, so later changes to the
		// UserDisplay's fields do not reach this object.
		userKey = user.getUserKey();
		firstName = user.getFirstName();
		lastName = user.getLastName();
		picLink = user.getPicLink();
	}
	
	@JsonProperty
	public UserKey getUserKey() {
		return userKey;
	}
	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}
	@JsonProperty
	public FolderKey getFolderKey() {
		return folderKey;
	}
	public void setFolderKey(FolderKey folderKey) {
		this.folderKey = folderKey;
	}
	@JsonProperty
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	@JsonProperty
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	@JsonProperty
	public String getPicLink() {
		return picLink;
	}
	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}
	@JsonProperty
	public int getNumPublicDocuments() {
		return numPublicDocuments;
	}
	public void setNumPublicDocuments(int numPublicDocuments) {
		this.numPublicDocuments = numPublicDocuments;
	}

}
