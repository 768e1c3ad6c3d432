/*
 * Holds a textbook's catalogue data (ISBN, title, author, edition, publisher, links, update time
 * and a list of other editions) as an Entity whose key is a TextBookKey. The id accessors read and
 * replace that key, so getId, getTextBookKey and getEntityKey all work on the same key object.
 */
package com.sb.data.client.asset;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.Entity;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;

import java.util.Date;
import java.util.List;

@LegacyType("com.sb.data.client.asset.TextBook")
public class TextBook extends Entity {
	private static final long serialVersionUID = 1L;

	private TextBookKey textBookKey;
	private String ISBN;
	private String title;
	private String author;
	private String edition;
	private String publisher;
	private String pictureLink;
	private String buyURL;
	private String sellURL;
	private String vendorLink;
	private Date lastUpdate;
	private List<TextBook> otherEditions;

	public TextBook() {
	}

	/**
	 * Builds a fresh key from the id; the no-argument constructor instead leaves the key null.
	 */
	public TextBook(int id) {
		textBookKey = new TextBookKey(id);
	}

	public TextBook(TextBookKey textBookKey) {
		this.textBookKey = textBookKey;
	}

	/**
	 * Returns null when no key has been set, as after the no-argument constructor, instead of
	 * throwing.
	 */
	public Integer getId() {
		return textBookKey != null ? textBookKey.getId() : null;
	}

	/**
	 * Replaces the whole key rather than changing its id; the key has only an int constructor, so
	 * a null id throws NullPointerException on unboxing.
	 */
	public void setId(Integer id) {
		textBookKey = new TextBookKey(id);
	}

	/**
	 * Returns the same key object as getTextBookKey, so the entity key follows every setId or
	 * setTextBookKey call.
	 */
	@Override
	public EntityKey getEntityKey() {
		return textBookKey;
	}

	@JsonProperty
	public TextBookKey getTextBookKey() {
		return textBookKey;
	}

	public void setTextBookKey(TextBookKey textBookKey) {
		this.textBookKey = textBookKey;
	}

	@JsonProperty
	public String getISBN() {
		return ISBN;
	}

	public void setISBN(String ISBN) {
		this.ISBN = ISBN;
	}

	@JsonProperty
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@JsonProperty
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@JsonProperty
	public String getEdition() {
		return edition;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	@JsonProperty
	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	@JsonProperty
	public String getPictureLink() {
		return pictureLink;
	}

	public void setPictureLink(String pictureLink) {
		this.pictureLink = pictureLink;
	}

	@JsonProperty
	public String getVendorLink() {
		return vendorLink;
	}

	public void setVendorLink(String vendorLink) {
		this.vendorLink = vendorLink;
	}

	@JsonProperty
	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	@JsonProperty
	public List<TextBook> getOtherEditions() {
		return otherEditions;
	}

	/**
	 * Stores the given list itself, so later changes to that list show through getOtherEditions.
	 */
	public void setOtherEditions(List<TextBook> otherEditions) {
		this.otherEditions = otherEditions;
	}

	public void setBuyURL(String buyURL) {
		this.buyURL = buyURL;
	}

	@JsonProperty
	public String getBuyURL() {
		return buyURL;
	}

	public void setSellURL(String sellURL) {
		this.sellURL = sellURL;
	}

	@JsonProperty
	public String getSellURL() {
		return sellURL;
	}	
}
