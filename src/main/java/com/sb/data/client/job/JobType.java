package com.sb.data.client.job;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Identifies the type of a job
 *
 */
public enum JobType implements Serializable, IsSerializable {
	/**
	 * Names are stored in job message bodies and parsed with valueOf, so renames break pending
	 * jobs.
	 */
	CONVERSION, INDEX, DELETE, REMINDER, EVERNOTE, IDEAGRAPH
}
