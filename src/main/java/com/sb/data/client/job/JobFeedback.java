/*
 * Collects the outcome of a job run: a fixed title, counters that callers raise once per succeeded
 * or failed item, and an optional free-text message.
 */
package com.sb.data.client.job;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

/**
 * Feedback message for {@link Job}
 *
 */
public class JobFeedback implements Serializable,IsSerializable{
	
	private static final long serialVersionUID = 1L;

	/**
	 * Counts start at zero and the message at null; the title has no setter, so it is fixed here.
	 */
	public JobFeedback(String title){		
		this.title=title;
	}
	
	public int getSuccessCount() {
		return successCount;
	}
	public void incSuccessCount() {
		this.successCount++;
	}
	public int getFailureCount() {
		return failureCount;
	}
	public void incFailureCount() {
		this.failureCount++;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	private int successCount=0;
	private int failureCount=0;
	private String message=null;	
	private String title;

}
