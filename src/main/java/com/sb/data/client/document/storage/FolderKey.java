/*
 * Folder key that is also a job artifact: it stores an int id through the inherited setter and
 * always reports its artifact type as FOLDER.
 */
package com.sb.data.client.document.storage;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.document.storage.FolderKey")
public class FolderKey extends JobArtifact implements Serializable, IsSerializable {

	private static final long serialVersionUID = 1L;
	
	public FolderKey() {}
	
	public FolderKey(int id) {
		setId(id);
	}

	@Override
	public JobArtifactType getArtifactType() {
		return JobArtifactType.FOLDER;
	}
}
