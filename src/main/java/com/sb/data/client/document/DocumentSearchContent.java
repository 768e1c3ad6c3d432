/*
 * Holds one search hit whose kind is shown by which reference is filled: a document, a network, a
 * folder or a list of textbooks, plus matched file text. Nothing ties the fields together or stops
 * several being set at once.
 */
package com.sb.data.client.document;

import com.sb.data.client.asset.TextBook;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.network.NetworkDisplay;

import java.util.List;

/**
 * Object that holds all results for a different content types
 *
 */
public class DocumentSearchContent {
	private String fileText;
	private DocumentDisplay document; 
	private NetworkDisplay network;
	private FolderDisplay folder;
	private List<TextBook> books;
	
	public String getFileText() {
		return fileText;
	}
	public void setFileText(String fileText) {
		this.fileText = fileText;
	}
	public DocumentDisplay getDocument() {
		return document;
	}
	public void setDocument(DocumentDisplay document_) {
		document = document_;
	}
	
	public NetworkDisplay getNetwork() {
		return network;
	}
	public void setNetwork(NetworkDisplay network_) {
		network = network_;
	}

	public FolderDisplay getFolder() {
		return folder;
	}

	public void setFolder(FolderDisplay folder) {
		this.folder = folder;
	}

	public List<TextBook> getBooks() {
		return books;
	}
	/**
	 * The list is stored as given, so later changes by the caller show through getBooks.
	 */
	public void setBooks(List<TextBook> textBooks) {
		this.books = textBooks;
	}
}
