/*
 * A Gson data holder for one interest search result: a folder name with counts of users and
 * documents, all three fields marked @Expose so Gson includes them when configured to require that
 * annotation.
 */
package com.calnorel.models;

import com.google.gson.annotations.Expose;

public class InterestSearchResultV2 {
	@Expose
	private int numUsers;
	@Expose
	private int numDocuments;
	@Expose
	private String folderName;

	public int getNumUsers() {
		return numUsers;
	}
	public void setNumUsers(int numUsers) {
		this.numUsers = numUsers;
	}
	public int getNumDocuments() {
		return numDocuments;
	}
	public void setNumDocuments(int numDocuments) {
		this.numDocuments = numDocuments;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

}
