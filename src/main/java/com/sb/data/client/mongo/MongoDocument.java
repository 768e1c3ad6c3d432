/*
 * Holds one stored document: an author's ordered list of live cards, a separate list of deleted
 * cards and a few optional flags and links. Its string id is read and written as the JSON property
 * "_id" and is built from the author and document ids by both id-taking constructors. The setters
 * for docID and authorID do not rebuild that string id, so changing either after construction
 * leaves id as it was.
 */
package com.sb.data.client.mongo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MongoDocument implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id; // format: (authorID % 1000) + "_" + documentID

    /**
     * Maps the field to the "_id" key in both directions, so JSON never carries a plain "id"
     * property for this class.
     */
    @JsonProperty("_id")
    public String getId() {
        return this.id;
    }

    @JsonProperty("_id")
    public void setId(String id) {
        this.id = id;
    }

    private int docID;
    private int authorID;
    /**
     * Stored separately from the cards list and never computed from it here; null when unset and
     * then omitted from JSON.
     */
    private Integer numCards;
    private boolean signatureV2;
    private List<MongoCard> cards;
    /**
     * Null until set; no method here moves cards between this list and cards.
     */
    private List<MongoCard> deletedCards;
    private Map<String, String> evernoteGuidUserMap;
    private String evernoteGuid;
    
    private Integer originalDocId;

    public MongoDocument(int docID, int authorID, List<MongoCard> cards) {
        // Author 12345 with document 7 gives 12345 % 1000 = 345 and id "345_7"; a negative author
        // such as -12345 gives "-345_7" because Java's remainder keeps the sign.
        this.id = Integer.toString(authorID % 1000) + "_" + Integer.toString(docID);
        this.docID = docID;
        this.authorID = authorID;
        this.cards = cards;
    }

    public MongoDocument(){
    	
    }
    /**
     * Both arguments are unboxed, so a null throws NullPointerException; cards stays null.
     */
    public MongoDocument(Integer docID, Integer authorID) {
        this.id = Integer.toString(authorID % 1000) + "_" + Integer.toString(docID);
        this.docID = docID;
        this.authorID = authorID;
    }

    public Map<String, String> getEvernoteGuidUserMap() {
        return evernoteGuidUserMap;
    }

    public void setEvernoteGuidUserMap(Map<String, String> evernoteGuidUserMap) {
        this.evernoteGuidUserMap = evernoteGuidUserMap;
    }

    public String getEvernoteGuid() {
        return evernoteGuid;
    }

    public void setEvernoteGuid(String evernoteGuid) {
        this.evernoteGuid = evernoteGuid;
    }

    public int getDocID() {
        return docID;
    }

    public void setDocID(int docID) {
        this.docID = docID;
    }

    public int getAuthorID() {
        return authorID;
    }

    public void setAuthorID(int authorID) {
        this.authorID = authorID;
    }

    public Integer getNumCards() {
        return numCards;
    }

    public void setNumCards(Integer numCards) {
        this.numCards = numCards;
    }

    public List<MongoCard> getCards() {
        return cards;
    }

    public void setCards(List<MongoCard> cards) {
        this.cards = cards;
    }

    public List<MongoCard> getDeletedCards() {
        return deletedCards;
    }

    public void setDeletedCards(List<MongoCard> deletedCards) {
        this.deletedCards = deletedCards;
    }

    public boolean isSignatureV2() {
        return signatureV2;
    }

    public void setSignatureV2(boolean signatureV2) {
        this.signatureV2 = signatureV2;
    }
    
    /**
     * Takes an int, so once set the Integer getter never returns null; it is null only if never
     * set.
     */
    public void setOriginalDocId(int originalDocID) {
    	this.originalDocId = originalDocID;
    }
    
    public Integer getOriginalDocId() {
    	return originalDocId;
    }
}
