/*
 * Pairs an existing master folder with an existing duplicate folder during a group merge.
 * GroupMerge keeps a list of these pairs and prints both folder names in its description, so each
 * pair must have both folders set before that call.
 */
package com.sb.data.client.comparator;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.storage.FolderDisplay;

import java.io.Serializable;

public class FolderMerge  implements Serializable, IsSerializable
{
	private static final long serialVersionUID = 1L;
	
	private FolderDisplay existingMasterFolder;
	private FolderDisplay existingDuplicateFolder;
	
	

	public FolderDisplay getExistingMasterFolder()
	{
		return existingMasterFolder;
	}

	public void setExistingMasterFolder(FolderDisplay existingMasterFolder)
	{
		this.existingMasterFolder = existingMasterFolder;
	}

	public FolderDisplay getExistingDuplicateFolder()
	{
		return existingDuplicateFolder;
	}

	public void setExistingDuplicateFolder(FolderDisplay existingDuplicateFolder)
	{
		this.existingDuplicateFolder = existingDuplicateFolder;
	}

	/**
	 * Drops both folder references so the same instance can be reused for another pair.
	 */
	public void clear()
	{
		this.existingMasterFolder = null;
		this.existingDuplicateFolder = null;
	}
}
