package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model for a document payload. It reads most of the same keys as ClassMaterial with narrower
 * types: Integer instead of Long, String instead of Object, and Date instead of Long. Fields are
 * boxed, so absent keys stay null.
 */
public class Data
{
	  /**
	   * Integer fields reject JSON numbers above 2147483647 with a parse error. ClassMaterial's
	   * Long fields accept such numbers.
	   */
	  @SerializedName("version")
	  @Expose
	  private Integer version;
	  @SerializedName("blurredURL")
	  @Expose
	  private String blurredURL;
	  @SerializedName("numberOfCards")
	  @Expose
	  private Integer numberOfCards;
	  @SerializedName("id")
	  @Expose
	  private Integer id;
	  /**
	   * Gson fills Date fields through its configured date handling, so the JSON value must match
	   * that format. createdOn below follows the same rule.
	   */
	  @SerializedName("updatedOn")
	  @Expose
	  private Date updatedOn;
	  /**
	   * The URL fields here are String, so a JSON object or array under these keys fails to parse.
	   * ClassMaterial types the same keys as Object.
	   */
	  @SerializedName("swfURL")
	  @Expose
	  private String swfURL;
	  /**
	   * Boolean keys left out of the JSON stay null. Unboxing them to boolean throws
	   * NullPointerException.
	   */
	  @SerializedName("isDraft")
	  @Expose
	  private Boolean isDraft;
	  @SerializedName("isProcessed")
	  @Expose
	  private Boolean isProcessed;
	  @SerializedName("createdOn")
	  @Expose
	  private Date createdOn;
	  @SerializedName("previewURL")
	  @Expose
	  private String previewURL;
	  @SerializedName("htmlURL")
	  @Expose
	  private String htmlURL;
	  @SerializedName("privacy")
	  @Expose
	  private String privacy;
	  @SerializedName("name")
	  @Expose
	  private String name;
	  @SerializedName("views")
	  @Expose
	  private Integer views;
	  @SerializedName("anonymous")
	  @Expose
	  private Boolean anonymous;
	  @SerializedName("pdfURL")
	  @Expose
	  private String pdfURL;
	  /**
	   * Kept as raw text, not mapped onto DocumentBase.DOC_SUB_TYPE, so any string is accepted.
	   */
	  @SerializedName("subType")
	  @Expose
	  private String subType;
	  /**
	   * The key is "type" without the "@" that ClassMaterial reads, so the two classes do not pick
	   * up the same type value from one payload.
	   */
	  @SerializedName("type")
	  @Expose
	  private String type;
	  /**
	   * 
	   * @return
	   *     The version
	   */
	  public Integer getVersion() {
	    return version;
	  }
	  /**
	   * 
	   * @param version
	   *     The version
	   */
	  public void setVersion(Integer version) {
	    this.version = version;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The blurredURL
	   */
	  public String getBlurredURL() {
	    return blurredURL;
	  }
	  /**
	   * 
	   * @param blurredURL
	   *     The blurredURL
	   */
	  public void setBlurredURL(String blurredURL) {
	    this.blurredURL = blurredURL;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The numberOfCards
	   */
	  public Integer getNumberOfCards() {
	    return numberOfCards;
	  }
	  /**
	   * 
	   * @param numberOfCards
	   *     The numberOfCards
	   */
	  public void setNumberOfCards(Integer numberOfCards) {
	    this.numberOfCards = numberOfCards;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The id
	   */
	  public Integer getId() {
	    return id;
	  }
	  /**
	   * 
	   * @param id
	   *     The id
	   */
	  public void setId(Integer id) {
	    this.id = id;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The updatedOn
	   */
	  public Date getUpdatedOn() {
	    return updatedOn;
	  }
	  /**
	   * 
	   * @param updatedOn
	   *     The updatedOn
	   */
	  public void setUpdatedOn(Date updatedOn) {
	    this.updatedOn = updatedOn;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The swfURL
	   */
	  public String getSwfURL() {
	    return swfURL;
	  }
	  /**
	   * 
	   * @param swfURL
	   *     The swfURL
	   */
	  public void setSwfURL(String swfURL) {
	    this.swfURL = swfURL;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The isDraft
	   */
	  public Boolean getIsDraft() {
	    return isDraft;
	  }
	  /**
	   * 
	   * @param isDraft
	   *     The isDraft
	   */
	  public void setIsDraft(Boolean isDraft) {
	    this.isDraft = isDraft;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The isProcessed
	   */
	  public Boolean getIsProcessed() {
	    return isProcessed;
	  }
	  /**
	   * 
	   * @param isProcessed
	   *     The isProcessed
	   */
	  public void setIsProcessed(Boolean isProcessed) {
	    this.isProcessed = isProcessed;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The createdOn
	   */
	  public Date getCreatedOn() {
	    return createdOn;
	  }
	  /**
	   * 
	   * @param createdOn
	   *     The createdOn
	   */
	  public void setCreatedOn(Date createdOn) {
	    this.createdOn = createdOn;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The previewURL
	   */
	  public String getPreviewURL() {
	    return previewURL;
	  }
	  /**
	   * 
	   * @param previewURL
	   *     The previewURL
	   */
	  public void setPreviewURL(String previewURL) {
	    this.previewURL = previewURL;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The htmlURL
	   */
	  public String getHtmlURL() {
	    return htmlURL;
	  }
	  /**
	   * 
	   * @param htmlURL
	   *     The htmlURL
	   */
	  public void setHtmlURL(String htmlURL) {
	    this.htmlURL = htmlURL;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The privacy
	   */
	  public String getPrivacy() {
	    return privacy;
	  }
	  /**
	   * 
	   * @param privacy
	   *     The privacy
	   */
	  public void setPrivacy(String privacy) {
	    this.privacy = privacy;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The name
	   */
	  public String getName() {
	    return name;
	  }
	  /**
	   * 
	   * @param name
	   *     The name
	   */
	  public void setName(String name) {
	    this.name = name;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The views
	   */
	  public Integer getViews() {
	    return views;
	  }
	  /**
	   * 
	   * @param views
	   *     The views
	   */
	  public void setViews(Integer views) {
	    this.views = views;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The anonymous
	   */
	  public Boolean getAnonymous() {
	    return anonymous;
	  }
	  /**
	   * 
	   * @param anonymous
	   *     The anonymous
	   */
	  public void setAnonymous(Boolean anonymous) {
	    this.anonymous = anonymous;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The pdfURL
	   */
	  public String getPdfURL() {
	    return pdfURL;
	  }
	  /**
	   * 
	   * @param pdfURL
	   *     The pdfURL
	   */
	  public void setPdfURL(String pdfURL) {
	    this.pdfURL = pdfURL;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The subType
	   */
	  public String getSubType() {
	    return subType;
	  }
	  /**
	   * 
	   * @param subType
	   *     The subType
	   */
	  public void setSubType(String subType) {
	    this.subType = subType;
	  }
	  
	  /**
	   * 
	   * @return
	   *     The type
	   */
	  public String getType() {
	    return type;
	  }
	  /**
	   * 
	   * @param type
	   *     The type
	   */
	  public void setType(String type) {
	    this.type = type;
	  }

}
