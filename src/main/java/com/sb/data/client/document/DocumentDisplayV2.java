/*
 * Flat Gson model of a document: each field carries @Expose and @SerializedName, so Gson maps JSON
 * keys straight onto fields and the getters and setters only pass values through. It stands alone
 * rather than extending the document base classes, yet declares the same legacy type name and web
 * service value as DocumentDisplay. All fields are boxed, so a key absent from the JSON leaves its
 * field null.
 */
package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.Date;

@LegacyType("com.sb.data.client.document.DocumentDisplay")
@WebServiceValue("document")
public class DocumentDisplayV2 implements WebServiceObject {
  private static final long serialVersionUID = 1L;

  @Expose
  @SerializedName("id")
  private Integer id;
  @Expose
  @SerializedName("version")
  private Integer version;
  @Expose
  @SerializedName("isDraft")
  private Boolean isDraft;
  @Expose
  @SerializedName("numberOfCards")
  private Integer numberOfCards;
  @Expose
  @SerializedName("isProcessed")
  private Boolean isProcessed;
  /**
   * Parsed as a Date, so the JSON value must match the date format the Gson instance is configured
   * with.
   */
  @Expose
  @SerializedName("createdOn")
  private Date createdOn;
  @Expose
  @SerializedName("pdfURL")
  private String pdfURL;
  @Expose
  @SerializedName("swfURL")
  private String swfURL;
  @Expose
  @SerializedName("htmlURL")
  private String htmlURL;
  @Expose
  @SerializedName("previewURL")
  private String previewURL;
  /**
   * Typed as Object, so Gson keeps whatever JSON shape arrives: a string stays a String, while an
   * object or array becomes a map or list; callers must check the runtime type before using it as
   * text.
   */
  @Expose
  @SerializedName("blurredURL")
  private Object blurredURL;
  @Expose
  @SerializedName("privacy")
  private String privacy;
  /**
   * Kept as raw text rather than an enum, so unknown type values pass through unchanged.
   */
  @Expose
  @SerializedName("type")
  private String type;
  @Expose
  @SerializedName("views")
  private Integer views;
  @Expose
  @SerializedName("subType")
  private String subType;
  @Expose
  @SerializedName("anonymous")
  private Boolean anonymous;
  @Expose
  @SerializedName("updatedOn")
  private Date updatedOn;
  @Expose
  @SerializedName("name")
  private String name;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Boxed flags may be null when the key was missing, so unboxing them directly can throw.
   */
  public Boolean getIsDraft() {
    return isDraft;
  }

  public void setIsDraft(Boolean isDraft) {
    this.isDraft = isDraft;
  }

  public Integer getNumberOfCards() {
    return numberOfCards;
  }

  public void setNumberOfCards(Integer numberOfCards) {
    this.numberOfCards = numberOfCards;
  }

  public Boolean getIsProcessed() {
    return isProcessed;
  }

  public void setIsProcessed(Boolean isProcessed) {
    this.isProcessed = isProcessed;
  }

  public Date getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(Date createdOn) {
    this.createdOn = createdOn;
  }

  public String getPdfURL() {
    return pdfURL;
  }

  public void setPdfURL(String pdfURL) {
    this.pdfURL = pdfURL;
  }

  public String getSwfURL() {
    return swfURL;
  }

  public void setSwfURL(String swfURL) {
    this.swfURL = swfURL;
  }

  public String getHtmlURL() {
    return htmlURL;
  }

  public void setHtmlURL(String htmlURL) {
    this.htmlURL = htmlURL;
  }

  public String getPreviewURL() {
    return previewURL;
  }

  public void setPreviewURL(String previewURL) {
    this.previewURL = previewURL;
  }

  public Object getBlurredURL() {
    return blurredURL;
  }

  public void setBlurredURL(Object blurredURL) {
    this.blurredURL = blurredURL;
  }

  public String getPrivacy() {
    return privacy;
  }

  public void setPrivacy(String privacy) {
    this.privacy = privacy;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Integer getViews() {
    return views;
  }

  public void setViews(Integer views) {
    this.views = views;
  }

  public String getSubType() {
    return subType;
  }

  public void setSubType(String subType) {
    this.subType = subType;
  }

  public Boolean getAnonymous() {
    return anonymous;
  }

  public void setAnonymous(Boolean anonymous) {
    this.anonymous = anonymous;
  }

  public Date getUpdatedOn() {
    return updatedOn;
  }

  public void setUpdatedOn(Date updatedOn) {
    this.updatedOn = updatedOn;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Private ids matching the values DocumentDisplay uses for its two named placeholder entries.
   */
  private static final int WITH_MY_INSTRUCTOR_ID = 1;
  private static final int WITH_OTHER_INSTRUCTOR_ID = 2;
}
