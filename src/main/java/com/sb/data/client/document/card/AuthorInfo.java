/*
 * Holds one entry of CardDataV2's authorInfos list: the user's key, names and picture link, the
 * document's keys, names and privacy, the original card, a card count, media fields and
 * timestamps. Gson maps each field under a key equal to its name, and each field has a plain
 * getter and setter pair with no validation. Every value is a boxed or reference type, so keys
 * absent from the JSON leave their fields null.
 */
package com.sb.data.client.document.card;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthorInfo {

    /**
     * userKey is a Long here, while CardAutoSaveEvent carries a UserKey object; no conversion
     * between the two happens in this class.
     */
    @SerializedName("userKey")
    @Expose
    private Long userKey;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("picLink")
    @Expose
    private String picLink;
    /**
     * All the doc keys are Long values, and docNetworkName is a string stored beside
     * docNetworkKey; this class does not check that the two agree.
     */
    @SerializedName("docKey")
    @Expose
    private Long docKey;
    @SerializedName("docNetworkKey")
    @Expose
    private Long docNetworkKey;
    @SerializedName("docNetworkName")
    @Expose
    private String docNetworkName;
    @SerializedName("docFamilyKey")
    @Expose
    private Long docFamilyKey;
    @SerializedName("docGroupKey")
    @Expose
    private Long docGroupKey;
    @SerializedName("docSubjectKey")
    @Expose
    private Long docSubjectKey;
    /**
     * Initialized to null like CardDataV2.authorInfos, so a missing "docTextBooks" key leaves no
     * list, while an empty JSON array gives an empty list.
     */
    @SerializedName("docTextBooks")
    @Expose
    private List<Long> docTextBooks = null;
    @SerializedName("folderName")
    @Expose
    private String folderName;
    @SerializedName("documentName")
    @Expose
    private String documentName;
    /**
     * privacy is a plain string rather than an enum, so any value in the JSON is accepted as is.
     */
    @SerializedName("privacy")
    @Expose
    private String privacy;
    /**
     * originalCard is a Long here, whereas CardDisplay keeps its original card as a CardKey.
     */
    @SerializedName("originalCard")
    @Expose
    private Long originalCard;
    /**
     * numberOfCards is a Long, so counts beyond the int range still fit, and null means the key
     * was absent.
     */
    @SerializedName("numberOfCards")
    @Expose
    private Long numberOfCards;
    @SerializedName("termMedia")
    @Expose
    private String termMedia;
    @SerializedName("definitionMedia")
    @Expose
    private String definitionMedia;
    /**
     * Boxed Booleans keep null distinct from false when the key is missing.
     */
    @SerializedName("termImageFill")
    @Expose
    private Boolean termImageFill;
    @SerializedName("definitionImageFill")
    @Expose
    private Boolean definitionImageFill;
    /**
     * Times are held as raw Long values with no unit conversion.
     */
    @SerializedName("timeCreated")
    @Expose
    private Long timeCreated;
    @SerializedName("timeUpdated")
    @Expose
    private Long timeUpdated;

    public Long getUserKey() {
        return userKey;
    }

    public void setUserKey(Long userKey) {
        this.userKey = userKey;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPicLink() {
        return picLink;
    }

    public void setPicLink(String picLink) {
        this.picLink = picLink;
    }

    public Long getDocKey() {
        return docKey;
    }

    public void setDocKey(Long docKey) {
        this.docKey = docKey;
    }

    public Long getDocNetworkKey() {
        return docNetworkKey;
    }

    public void setDocNetworkKey(Long docNetworkKey) {
        this.docNetworkKey = docNetworkKey;
    }

    public String getDocNetworkName() {
        return docNetworkName;
    }

    public void setDocNetworkName(String docNetworkName) {
        this.docNetworkName = docNetworkName;
    }

    public Long getDocFamilyKey() {
        return docFamilyKey;
    }

    public void setDocFamilyKey(Long docFamilyKey) {
        this.docFamilyKey = docFamilyKey;
    }

    public Long getDocGroupKey() {
        return docGroupKey;
    }

    public void setDocGroupKey(Long docGroupKey) {
        this.docGroupKey = docGroupKey;
    }

    public Long getDocSubjectKey() {
        return docSubjectKey;
    }

    public void setDocSubjectKey(Long docSubjectKey) {
        this.docSubjectKey = docSubjectKey;
    }

    public List<Long> getDocTextBooks() {
        return docTextBooks;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getDocTextBooks.
     */
    public void setDocTextBooks(List<Long> docTextBooks) {
        this.docTextBooks = docTextBooks;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public Long getOriginalCard() {
        return originalCard;
    }

    public void setOriginalCard(Long originalCard) {
        this.originalCard = originalCard;
    }

    public Long getNumberOfCards() {
        return numberOfCards;
    }

    public void setNumberOfCards(Long numberOfCards) {
        this.numberOfCards = numberOfCards;
    }

    public String getTermMedia() {
        return termMedia;
    }

    public void setTermMedia(String termMedia) {
        this.termMedia = termMedia;
    }

    public String getDefinitionMedia() {
        return definitionMedia;
    }

    public void setDefinitionMedia(String definitionMedia) {
        this.definitionMedia = definitionMedia;
    }

    public Boolean getTermImageFill() {
        return termImageFill;
    }

    public void setTermImageFill(Boolean termImageFill) {
        this.termImageFill = termImageFill;
    }

    public Boolean getDefinitionImageFill() {
        return definitionImageFill;
    }

    public void setDefinitionImageFill(Boolean definitionImageFill) {
        this.definitionImageFill = definitionImageFill;
    }

    public Long getTimeCreated() {
        return timeCreated;
    }

    public void setTimeCreated(Long timeCreated) {
        this.timeCreated = timeCreated;
    }

    public Long getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(Long timeUpdated) {
        this.timeUpdated = timeUpdated;
    }
}
