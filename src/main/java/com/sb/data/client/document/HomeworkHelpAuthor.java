package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.user.UserKey;

public class HomeworkHelpAuthor {

	@SerializedName("cardId")
	@Expose
	private Long cardId;
	@SerializedName("docFamilyKey")
	@Expose
	private DocFamilyKey docFamilyKey;
	@SerializedName("docKey")
	@Expose
	private DocKey docKey;
	@SerializedName("documentName")
	@Expose
	private String documentName;
	@SerializedName("firstName")
	@Expose
	private String firstName;
	@SerializedName("folderName")
	@Expose
	private String folderName;
	@SerializedName("lastName")
	@Expose
	private String lastName;
	/**
	 * Boxed Long, so a missing "numberOfCards" reads as null rather than 0.
	 */
	@SerializedName("numberOfCards")
	@Expose
	private Long numberOfCards;
	@SerializedName("picLink")
	@Expose
	private String picLink;
	/**
	 * Both timestamps stay as the raw strings received. No date parsing happens during binding.
	 */
	@SerializedName("timeCreated")
	@Expose
	private String timeCreated;
	@SerializedName("timeUpdated")
	@Expose
	private String timeUpdated;
	@SerializedName("userKey")
	@Expose
	private UserKey userKey;

	/**
	* 
	* @return
	*     The cardId
	*/
	public Long getCardId() {
	// Null until cardId has been set or read from a payload that carries "cardId".
	return cardId;
	}

	/**
	* 
	* @param cardId
	*     The cardId
	*/
	public void setCardId(long cardId) {
	// The primitive parameter is boxed, so this setter never stores null.
	this.cardId = cardId;
	}

	/**
	* 
	* @return
	*     The docFamilyKey
	*/
	public DocFamilyKey getDocFamilyKey() {
	return docFamilyKey;
	}

	/**
	* 
	* @param docFamilyKey
	*     The docFamilyKey
	*/
	public void setDocFamilyKey(DocFamilyKey docFamilyKey) {
	this.docFamilyKey = docFamilyKey;
	}

	/**
	* 
	* @return
	*     The docKey
	*/
	public DocKey getDocKey() {
	return docKey;
	}

	/**
	* 
	* @param docKey
	*     The docKey
	*/
	public void setDocKey(DocKey docKey) {
	this.docKey = docKey;
	}

	/**
	* 
	* @return
	*     The documentName
	*/
	public String getDocumentName() {
	return documentName;
	}

	/**
	* 
	* @param documentName
	*     The documentName
	*/
	public void setDocumentName(String documentName) {
	this.documentName = documentName;
	}

	/**
	* 
	* @return
	*     The firstName
	*/
	public String getFirstName() {
	return firstName;
	}

	/**
	* 
	* @param firstName
	*     The firstName
	*/
	public void setFirstName(String firstName) {
	this.firstName = firstName;
	}

	/**
	* 
	* @return
	*     The folderName
	*/
	public String getFolderName() {
	return folderName;
	}

	/**
	* 
	* @param folderName
	*     The folderName
	*/
	public void setFolderName(String folderName) {
	this.folderName = folderName;
	}

	/**
	* 
	* @return
	*     The lastName
	*/
	public String getLastName() {
	return lastName;
	}

	/**
	* 
	* @param lastName
	*     The lastName
	*/
	public void setLastName(String lastName) {
	this.lastName = lastName;
	}

	/**
	* 
	* @return
	*     The numberOfCards
	*/
	public Long getNumberOfCards() {
	return numberOfCards;
	}

	/**
	* 
	* @param numberOfCards
	*     The numberOfCards
	*/
	public void setNumberOfCards(Long numberOfCards) {
	this.numberOfCards = numberOfCards;
	}

	/**
	* 
	* @return
	*     The picLink
	*/
	public String getPicLink() {
	return picLink;
	}

	/**
	* 
	* @param picLink
	*     The picLink
	*/
	public void setPicLink(String picLink) {
	this.picLink = picLink;
	}

	/**
	* 
	* @return
	*     The timeCreated
	*/
	public String getTimeCreated() {
	return timeCreated;
	}

	/**
	* 
	* @param timeCreated
	*     The timeCreated
	*/
	public void setTimeCreated(String timeCreated) {
	this.timeCreated = timeCreated;
	}

	/**
	* 
	* @return
	*     The timeUpdated
	*/
	public String getTimeUpdated() {
	return timeUpdated;
	}

	/**
	* 
	* @param timeUpdated
	*     The timeUpdated
	*/
	public void setTimeUpdated(String timeUpdated) {
	this.timeUpdated = timeUpdated;
	}

	/**
	* 
	* @return
	*     The userKey
	*/
	public UserKey getUserKey() {
	return userKey;
	}

	/**
	* 
	* @param userKey
	*     The userKey
	*/
	public void setUserKey(UserKey userKey) {
	this.userKey = userKey;
	}

}
