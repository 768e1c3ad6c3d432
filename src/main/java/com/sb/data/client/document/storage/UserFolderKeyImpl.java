/*
 * Mutable holder pairing a user key with a folder key. Each getter returns exactly what the
 * constructor or the later setter stored; nulls are neither checked nor replaced.
 */
package com.sb.data.client.document.storage;

import com.sb.data.client.user.UserKey;

/**
 * A {@link UserFolderKey} implementation.
 */
public class UserFolderKeyImpl implements UserFolderKey {
	
	private UserKey userKey;
	private FolderKey folderKey;
	
	public UserFolderKeyImpl(UserKey userKey, FolderKey folderKey) {
		super();
		this.userKey = userKey;
		this.folderKey = folderKey;
	}

	@Override
	public UserKey getUser() {
		return userKey;
	}
	
	/**
	 * The setter is named for the field, not the interface getter: setUserKey is the pair of
	 * getUser.
	 */
	public void setUserKey(UserKey userKey) {
		this.userKey = userKey;
	}

	@Override
	public FolderKey getFolderKey() {
		return folderKey;
	}
	
	public void setFolderKey(FolderKey folderKey) {
		this.folderKey = folderKey;
	}
}
