/*
 * Key for a bookmark: an int id set through the inherited setter, plus optional keys for the user,
 * document and folder that the bookmark ties together.
 */
package com.sb.data.client.document.storage;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.EntityKey;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.user.UserKey;

import java.io.Serializable;

@LegacyType("com.sb.data.client.document.storage.BookmarkKey")
public class BookmarkKey extends EntityKey implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	private UserKey user;
	private DocumentKey document;
	private FolderKey folder;
	
	public BookmarkKey() {}
	
	public BookmarkKey(int id) {
		// Sets the id through setId, not through a superclass constructor; the user, document and
		// folder keys stay null until their setters are called.
		setId(id);
	}
	
	public UserKey getUser() {
		return user;
	}
	
	public void setUser(UserKey user) {
		this.user = user;
	}

	public DocumentKey getDocument() {
		return document;
	}

	public void setDocument(DocumentKey document) {
		this.document = document;
	}

	public FolderKey getFolder() {
		return folder;
	}
	
	public void setFolder(FolderKey folder) {
		this.folder = folder;
	}
}
