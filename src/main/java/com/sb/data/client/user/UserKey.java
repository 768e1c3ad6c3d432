/*
 * Identifies a user by integer id as a JobArtifact of type USER; the id itself is held by the
 * superclass.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.job.JobArtifact;
import com.sb.data.client.job.JobArtifactType;

import java.io.Serializable;

@LegacyType("com.sb.data.client.user.UserKey")
public class UserKey extends JobArtifact implements Serializable, IsSerializable  {

	private static final long serialVersionUID = 1L;
	
	/**
	 * GWT RPC needs a no-argument constructor to rebuild instances.
	 */
	public UserKey() {
		
	}
	
	public UserKey(int id) {
		super(id);
		
	}

	@Override
	public JobArtifactType getArtifactType() {
		return JobArtifactType.USER;
	}

}
