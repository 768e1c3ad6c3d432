package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassMaterial {
	
	/**
	 * The JSON key has a leading "@", so the Java name and the wire name differ. Keep the
	 * annotation when renaming the field.
	 */
	@SerializedName("@type")
	@Expose
	private String type;
	/**
	 * Read as Long, while Data maps the same key to Integer.
	 */
	@SerializedName("id")
	@Expose
	private Long id;
	@SerializedName("version")
	@Expose
	private Long version;
	@SerializedName("isBookmarkedToClass")
	@Expose
	private Boolean isBookmarkedToClass;
	/**
	 * Timestamps are plain JSON numbers here and are kept as Long, not Date. createdOn below is
	 * read the same way.
	 */
	@SerializedName("updatedOn")
	@Expose
	private Long updatedOn;
	@SerializedName("isProcessed")
	@Expose
	private Boolean isProcessed;
	/**
	 * The URL fields and subType are typed Object, so Gson accepts any JSON value. A string stays
	 * a String, a number becomes a Double, and an object becomes a map. Check the runtime type
	 * before casting.
	 */
	@SerializedName("pdfURL")
	@Expose
	private Object pdfURL;
	@SerializedName("swfURL")
	@Expose
	private Object swfURL;
	@SerializedName("htmlURL")
	@Expose
	private Object htmlURL;
	@SerializedName("previewURL")
	@Expose
	private Object previewURL;
	@SerializedName("blurredURL")
	@Expose
	private Object blurredURL;
	@SerializedName("numberOfCards")
	@Expose
	private Long numberOfCards;
	@SerializedName("isDraft")
	@Expose
	private Boolean isDraft;
	@SerializedName("privacy")
	@Expose
	private String privacy;
	@SerializedName("createdOn")
	@Expose
	private Long createdOn;
	@SerializedName("views")
	@Expose
	private Long views;
	@SerializedName("hasV2Cards")
	@Expose
	private Boolean hasV2Cards;
	@SerializedName("anonymous")
	@Expose
	private Boolean anonymous;
	@SerializedName("subType")
	@Expose
	private Object subType;
	@SerializedName("name")
	@Expose
	private String name;

	/**
	* 
	* @return
	* The type
	*/
	public String getType() {
	return type;
	}

	/**
	* 
	* @param type
	* The @type
	*/
	public void setType(String type) {
	this.type = type;
	}

	/**
	* 
	* @return
	* The id
	*/
	public Long getId() {
	return id;
	}

	/**
	* 
	* @param id
	* The id
	*/
	public void setId(Long id) {
	this.id = id;
	}

	/**
	* 
	* @return
	* The version
	*/
	public Long getVersion() {
	return version;
	}

	/**
	* 
	* @param version
	* The version
	*/
	public void setVersion(Long version) {
	this.version = version;
	}

	/**
	* 
	* @return
	* The isBookmarkedToClass
	*/
	public Boolean getIsBookmarkedToClass() {
	return isBookmarkedToClass;
	}

	/**
	* 
	* @param isBookmarkedToClass
	* The isBookmarkedToClass
	*/
	public void setIsBookmarkedToClass(Boolean isBookmarkedToClass) {
	this.isBookmarkedToClass = isBookmarkedToClass;
	}

	/**
	* 
	* @return
	* The updatedOn
	*/
	public Long getUpdatedOn() {
	return updatedOn;
	}

	/**
	* 
	* @param updatedOn
	* The updatedOn
	*/
	public void setUpdatedOn(Long updatedOn) {
	this.updatedOn = updatedOn;
	}

	/**
	* 
	* @return
	* The isProcessed
	*/
	public Boolean getIsProcessed() {
	return isProcessed;
	}

	/**
	* 
	* @param isProcessed
	* The isProcessed
	*/
	public void setIsProcessed(Boolean isProcessed) {
	this.isProcessed = isProcessed;
	}

	/**
	* 
	* @return
	* The pdfURL
	*/
	public Object getPdfURL() {
	return pdfURL;
	}

	/**
	* 
	* @param pdfURL
	* The pdfURL
	*/
	public void setPdfURL(Object pdfURL) {
	this.pdfURL = pdfURL;
	}

	/**
	* 
	* @return
	* The swfURL
	*/
	public Object getSwfURL() {
	return swfURL;
	}

	/**
	* 
	* @param swfURL
	* The swfURL
	*/
	public void setSwfURL(Object swfURL) {
	this.swfURL = swfURL;
	}

	/**
	* 
	* @return
	* The htmlURL
	*/
	public Object getHtmlURL() {
	return htmlURL;
	}

	/**
	* 
	* @param htmlURL
	* The htmlURL
	*/
	public void setHtmlURL(Object htmlURL) {
	this.htmlURL = htmlURL;
	}

	/**
	* 
	* @return
	* The previewURL
	*/
	public Object getPreviewURL() {
	return previewURL;
	}

	/**
	* 
	* @param previewURL
	* The previewURL
	*/
	public void setPreviewURL(Object previewURL) {
	this.previewURL = previewURL;
	}

	/**
	* 
	* @return
	* The blurredURL
	*/
	public Object getBlurredURL() {
	return blurredURL;
	}

	/**
	* 
	* @param blurredURL
	* The blurredURL
	*/
	public void setBlurredURL(Object blurredURL) {
	this.blurredURL = blurredURL;
	}

	/**
	* 
	* @return
	* The numberOfCards
	*/
	public Long getNumberOfCards() {
	return numberOfCards;
	}

	/**
	* 
	* @param numberOfCards
	* The numberOfCards
	*/
	public void setNumberOfCards(Long numberOfCards) {
	this.numberOfCards = numberOfCards;
	}

	/**
	* 
	* @return
	* The isDraft
	*/
	public Boolean getIsDraft() {
	return isDraft;
	}

	/**
	* 
	* @param isDraft
	* The isDraft
	*/
	public void setIsDraft(Boolean isDraft) {
	this.isDraft = isDraft;
	}

	/**
	* 
	* @return
	* The privacy
	*/
	public String getPrivacy() {
	return privacy;
	}

	/**
	* 
	* @param privacy
	* The privacy
	*/
	public void setPrivacy(String privacy) {
	this.privacy = privacy;
	}

	/**
	* 
	* @return
	* The createdOn
	*/
	public Long getCreatedOn() {
	return createdOn;
	}

	/**
	* 
	* @param createdOn
	* The createdOn
	*/
	public void setCreatedOn(Long createdOn) {
	this.createdOn = createdOn;
	}

	/**
	* 
	* @return
	* The views
	*/
	public Long getViews() {
	return views;
	}

	/**
	* 
	* @param views
	* The views
	*/
	public void setViews(Long views) {
	this.views = views;
	}

	/**
	* 
	* @return
	* The hasV2Cards
	*/
	public Boolean getHasV2Cards() {
	return hasV2Cards;
	}

	/**
	* 
	* @param hasV2Cards
	* The hasV2Cards
	*/
	public void setHasV2Cards(Boolean hasV2Cards) {
	this.hasV2Cards = hasV2Cards;
	}

	/**
	* 
	* @return
	* The anonymous
	*/
	public Boolean getAnonymous() {
	return anonymous;
	}

	/**
	* 
	* @param anonymous
	* The anonymous
	*/
	public void setAnonymous(Boolean anonymous) {
	this.anonymous = anonymous;
	}

	/**
	* 
	* @return
	* The subType
	*/
	public Object getSubType() {
	return subType;
	}

	/**
	* 
	* @param subType
	* The subType
	*/
	public void setSubType(Object subType) {
	this.subType = subType;
	}

	/**
	* 
	* @return
	* The name
	*/
	public String getName() {
	return name;
	}

	/**
	* 
	* @param name
	* The name
	*/
	public void setName(String name) {
	this.name = name;
	}

}
