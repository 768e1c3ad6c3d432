package com.sb.data.client.document;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

/**
 * Very simple data object that contains the primary key for a document.
 * It can be used for when you don't need the extra data in the DocumentDisplay.
 */
public class DocumentKey extends JobArtifact implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The no-arg constructor is needed by GWT RPC deserialisation.
	 */
	public DocumentKey() { }
	
	public DocumentKey(int documentKey) {
		super(documentKey);
	}
	
	@Override
	public JobArtifactType getArtifactType() {
		return JobArtifactType.DOCUMENT;
	}
}
