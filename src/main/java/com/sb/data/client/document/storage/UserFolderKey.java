package com.sb.data.client.document.storage;

import com.sb.data.client.user.UserKey;

/**
 * The pair of a user key and a folder key.
 */
public interface UserFolderKey {

	/**
	 * Interface for anything that can report both a folder key and its user key.
	 */
	public FolderKey getFolderKey();

	public UserKey getUser();
	
}
