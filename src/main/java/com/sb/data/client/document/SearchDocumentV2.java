/*
 * Gson-bound search hit that pairs a document's display data with its first card, folder, network,
 * relevancy and size. Each field maps to the JSON key named in its SerializedName.
 */
package com.sb.data.client.document;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sb.data.client.search.SearchRelevancy;

public class SearchDocumentV2 {
	/**
	 * Gson builds the declared type, DocumentDisplay, so fields that exist only in subclasses such
	 * as DocumentUserDisplay are not filled when reading.
	 */
	@SerializedName("data")
	@Expose
	private DocumentDisplay data;
	
	@SerializedName("firstCard")
	@Expose
	private FirstCard firstCard;
	
	@SerializedName("folder")
	@Expose
	private String folder;
	
	@SerializedName("network")
	@Expose
	private Network network;
	
	@SerializedName("relevancy")
	@Expose
	private SearchRelevancy relevancy;
	
	/**
	 * A boxed Integer, so it stays null when "size" is absent from the payload.
	 */
	@SerializedName("size")
	@Expose
	private Integer size;

	/**
	* 
	* @return
	*     The firstCard
	*/
	public FirstCard getFirstCard() {
	return firstCard;
	}

	/**
	* 
	* @param firstCard
	*     The firstCard
	*/
	public void setFirstCard(FirstCard firstCard) {
	this.firstCard = firstCard;
	}

	/**
	* 
	* @return
	*     The network
	*/
	public Network getNetwork() {
	return network;
	}

	/**
	* 
	* @param network
	*     The network
	*/
	public void setNetwork(Network network) {
	this.network = network;
	}

	/**
	* 
	* @return
	*     The folder
	*/
	public String getFolder() {
	return folder;
	}

	/**
	* 
	* @param folder
	*     The folder
	*/
	public void setFolder(String folder) {
	this.folder = folder;
	}

	/**
	* 
	* @return
	*     The size
	*/
	public Integer getSize() {
	return size;
	}

	/**
	* 
	* @param size
	*     The size
	*/
	public void setSize(Integer size) {
	this.size = size;
	}

	public SearchRelevancy getRelevancy() {
		return relevancy;
	}

	public void setRelevancy(SearchRelevancy relevancy) {
		this.relevancy = relevancy;
	}
	
	public DocumentDisplay getData() {
		return data;
	}

	public void setData(DocumentDisplay data) {
		this.data = data;
	}

}
