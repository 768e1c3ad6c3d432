/*
 * Gson model for one item in a user's materials list, mixing document data such as name, version
 * and card counts with per-viewer state such as bookmarks, stars, unlock flags and VIP status.
 * When Gson is built to require @Expose only marked fields are read, and each @SerializedName
 * fixes the JSON key. Values are boxed, so any key absent from the input stays null, and the
 * accessors pass values through without checks.
 */
package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DocumentMyMaterials {

  @Expose
  @SerializedName("@type")
  private String type;
  @Expose
  @SerializedName("id")
  private Integer id;
  @Expose
  @SerializedName("version")
  private Integer version;
  @Expose
  @SerializedName("privacy")
  private String privacy;
  @Expose
  @SerializedName("anonymous")
  private Boolean anonymous;
  /**
   * Timestamps here are Integer, unlike the Date fields of DocumentDisplayV2; Gson reads them as
   * ints, so a JSON value outside the int range fails deserialization rather than being truncated.
   */
  @Expose
  @SerializedName("createdOn")
  private Integer createdOn;
  @Expose
  @SerializedName("isDraft")
  private Boolean isDraft;
  @Expose
  @SerializedName("views")
  private Integer views;
  /**
   * hasV2Cards and numberOfCards come straight from the payload; this class does not check that
   * they agree.
   */
  @Expose
  @SerializedName("hasV2Cards")
  private Boolean hasV2Cards;
  @Expose
  @SerializedName("numberOfCards")
  private Integer numberOfCards;
  @Expose
  @SerializedName("isProcessed")
  private Boolean isProcessed;
  @Expose
  @SerializedName("isBookmarkedToClass")
  private Boolean isBookmarkedToClass;
  @Expose
  @SerializedName("updatedOn")
  private Integer updatedOn;
  @Expose
  @SerializedName("name")
  private String name;
  /**
   * The password and unlock flags repeat per-user state that DocumentUserDetails also carries,
   * here flattened into the same object as the document fields.
   */
  @Expose
  @SerializedName("needsPassword")
  private Boolean needsPassword;
  @Expose
  @SerializedName("selectedUnlocked")
  private Boolean selectedUnlocked;
  @Expose
  @SerializedName("premiumUnlocked")
  private Boolean premiumUnlocked;
  @Expose
  @SerializedName("bookmarksCount")
  private Integer bookmarksCount;
  @Expose
  @SerializedName("hasStarred")
  private Boolean hasStarred;
  /**
   * Boxed here while DocumentUserDetails uses a primitive int, so copying this value into that
   * class needs a null check to avoid an unboxing exception.
   */
  @Expose
  @SerializedName("vipStatus")
  private Integer vipStatus;

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getVersion() {
    return version;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public String getPrivacy() {
    return privacy;
  }

  public void setPrivacy(String privacy) {
    this.privacy = privacy;
  }

  public Boolean getAnonymous() {
    return anonymous;
  }

  public void setAnonymous(Boolean anonymous) {
    this.anonymous = anonymous;
  }

  public Integer getCreatedOn() {
    return createdOn;
  }

  public void setCreatedOn(Integer createdOn) {
    this.createdOn = createdOn;
  }

  /**
   * Getter names keep the is prefix of the JSON keys, giving getIsDraft and similar rather than
   * isDraft.
   */
  public Boolean getIsDraft() {
    return isDraft;
  }

  public void setIsDraft(Boolean isDraft) {
    this.isDraft = isDraft;
  }

  public Integer getViews() {
    return views;
  }

  public void setViews(Integer views) {
    this.views = views;
  }

  public Boolean getHasV2Cards() {
    return hasV2Cards;
  }

  public void setHasV2Cards(Boolean hasV2Cards) {
    this.hasV2Cards = hasV2Cards;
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

  public Boolean getIsBookmarkedToClass() {
    return isBookmarkedToClass;
  }

  public void setIsBookmarkedToClass(Boolean isBookmarkedToClass) {
    this.isBookmarkedToClass = isBookmarkedToClass;
  }

  public Integer getUpdatedOn() {
    return updatedOn;
  }

  public void setUpdatedOn(Integer updatedOn) {
    this.updatedOn = updatedOn;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Boolean getNeedsPassword() {
    return needsPassword;
  }

  public void setNeedsPassword(Boolean needsPassword) {
    this.needsPassword = needsPassword;
  }

  public Boolean getSelectedUnlocked() {
    return selectedUnlocked;
  }

  public void setSelectedUnlocked(Boolean selectedUnlocked) {
    this.selectedUnlocked = selectedUnlocked;
  }

  public Boolean getPremiumUnlocked() {
    return premiumUnlocked;
  }

  public void setPremiumUnlocked(Boolean premiumUnlocked) {
    this.premiumUnlocked = premiumUnlocked;
  }

  public Integer getBookmarksCount() {
    return bookmarksCount;
  }

  public void setBookmarksCount(Integer bookmarksCount) {
    this.bookmarksCount = bookmarksCount;
  }

  public Boolean getHasStarred() {
    return hasStarred;
  }

  public void setHasStarred(Boolean hasStarred) {
    this.hasStarred = hasStarred;
  }

  public Integer getVipStatus() {
    return vipStatus;
  }

  public void setVipStatus(Integer vipStatus) {
    this.vipStatus = vipStatus;
  }
}
