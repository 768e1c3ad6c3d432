/*
 * Key for a textbook, built as a job artifact whose artifact type is always BOOK; the int
 * constructor passes the id on to JobArtifact.
 */
package com.sb.data.client.asset;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

public class TextBookKey extends JobArtifact implements Serializable, IsSerializable {
	private static final long serialVersionUID = 1L;

	public TextBookKey() {
	}

	public TextBookKey(int id) {
		super(id);
	}

	@Override
	public JobArtifactType getArtifactType() {
		return JobArtifactType.BOOK;
	}
}
