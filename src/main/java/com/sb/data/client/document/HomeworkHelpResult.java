/*
 * Gson-bound entry in a homework-help search. Fields marked Expose with SerializedName map to the
 * JSON keys of the same name. Four more fields have no annotation and hold client-side state: a
 * checked flag, a deck id and name, and the id the result gets once added to a deck. Whether Gson
 * writes those four depends on how the Gson instance is built: one made with
 * excludeFieldsWithoutExposeAnnotation skips them.
 */
package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HomeworkHelpResult {

	/**
	 * A nested object bound to HomeworkHelpAuthor.
	 */
	@SerializedName("author")
	@Expose
	private HomeworkHelpAuthor author;
	@SerializedName("definition")
	@Expose
	private String definition;
	/**
	 * Boxed types such as Long and Boolean let an absent key stay null. Unboxing getStarred() into
	 * a boolean throws NullPointerException when "starred" was missing.
	 */
	@SerializedName("numAuthors")
	@Expose
	private Long numAuthors;
	@SerializedName("resultId")
	@Expose
	private String resultId;
	@SerializedName("starred")
	@Expose
	private Boolean starred;
	@SerializedName("term")
	@Expose
	private String term;
	/**
	 * Kept as the raw string from the payload, with no date parsing here.
	 */
	@SerializedName("timeCreated")
	@Expose
	private String timeCreated;
	
	/**
	 * A primitive that starts as false until setChecked is called.
	 */
	private boolean checked;
	private String deckId;
	/**
	 * Kept apart from resultId, so the result keeps its own id after a deck id has been assigned.
	 */
	private String idAfterAddedToDeck;
	private String deckName;
	
	/**
	* 
	* @return
	*     The author
	*/
	public HomeworkHelpAuthor getAuthor() {
	return author;
	}

	/**
	* 
	* @param author
	*     The author
	*/
	public void setAuthor(HomeworkHelpAuthor author) {
	this.author = author;
	}

	/**
	* 
	* @return
	*     The definition
	*/
	public String getDefinition() {
	return definition;
	}

	/**
	* 
	* @param definition
	*     The definition
	*/
	public void setDefinition(String definition) {
	this.definition = definition;
	}

	/**
	* 
	* @return
	*     The numAuthors
	*/
	public Long getNumAuthors() {
	return numAuthors;
	}

	/**
	* 
	* @param numAuthors
	*     The numAuthors
	*/
	public void setNumAuthors(Long numAuthors) {
	this.numAuthors = numAuthors;
	}

	/**
	* 
	* @return
	*     The resultId
	*/
	public String getResultId() {
	return resultId;
	}

	/**
	* 
	* @param resultId
	*     The resultId
	*/
	public void setResultId(String resultId) {
	this.resultId = resultId;
	}

	/**
	* 
	* @return
	*     The starred
	*/
	public Boolean getStarred() {
	return starred;
	}

	/**
	* 
	* @param starred
	*     The starred
	*/
	public void setStarred(Boolean starred) {
	this.starred = starred;
	}

	/**
	* 
	* @return
	*     The term
	*/
	public String getTerm() {
	return term;
	}

	/**
	* 
	* @param term
	*     The term
	*/
	public void setTerm(String term) {
	this.term = term;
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

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getDeckId() {
		return deckId;
	}

	public void setDeckId(String deckId) {
		this.deckId = deckId;
	}

	public String getDeckName() {
		return deckName;
	}

	public void setDeckName(String deckName) {
		this.deckName = deckName;
	}

	public String getIdAfterAddedToDeck() {
		return idAfterAddedToDeck;
	}

	public void setIdAfterAddedToDeck(String idAfterAddedToDeck) {
		this.idAfterAddedToDeck = idAfterAddedToDeck;
	}
	
}
