/*
 * Base key for entities a job can act on; each subclass reports its JobArtifactType, which Job
 * reads to write its message body.
 */
package com.sb.data.client.job;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.sb.data.client.EntityKey;

public abstract class JobArtifact extends EntityKey{
	
	
	private static final long serialVersionUID = 1L;	


	/**
	 * Blank constructor
	 */
	protected JobArtifact(){}
	
	protected JobArtifact(int id){
		super(id);
	}
	

	@JsonIgnore
	public abstract JobArtifactType getArtifactType();	

	/**
	 * The argument is ignored because each subclass fixes its type.
	 */
	public void setArtifactType(JobArtifactType type){
		// nothing to really do
	}
}
