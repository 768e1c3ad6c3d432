/*
 * Display form of a bookmark: its key, a list of folders and a shared flag. The key and folders
 * carry JSON and web service annotations, while the shared flag's getter has none. A derived
 * getter exposes the first folder of the list.
 */
package com.sb.data.client.document.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.List;

@LegacyType("com.sb.data.client.document.storage.BookmarkDisplay")
@WebServiceValue("bookmark")
public class BookmarkDisplay implements Serializable, IsSerializable, WebServiceObject {

	private static final long serialVersionUID = 1L;
	private BookmarkKey bookmarkKey;
	/**
	 * Starts null, unlike the list fields in the card and folder node classes, so readers must
	 * allow for null.
	 */
	private List<FolderDisplay> folders;
	private boolean shared;
	
	@JsonProperty("bookmarkKey")
	@WebServiceValue("bookmarkKey")
	public BookmarkKey getBookmarkKey() {
		return bookmarkKey;
	}
	
	public void setBookmarkKey(BookmarkKey bookmarkKey) {
		this.bookmarkKey = bookmarkKey;
	}
	
	@JsonProperty("folders")
	@WebServiceValue("folders")
	public List<FolderDisplay> getFolders() {
		return folders;
	}
	
	public void setFolders(List<FolderDisplay> folders) {
		this.folders = folders;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}
	
	@WebServiceValue("folderWithoutParents")
	public FolderDisplay getFolderWithoutParents() {
		// Returns the first folder, or null when the list is null or empty; with folders [A, B] it
		// yields A, so the order the caller sets decides which folder is reported.
		if ((folders != null) && !folders.isEmpty()) {
			return folders.get(0);
		}
		else {
			return null;
		}
	}
}
