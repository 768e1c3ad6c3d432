/*
 * Carries study-session information: a map from SessionFilter to an integer, a base url for the
 * progress graph and a nullable progress percent. The sized graph url is built on demand from the
 * base, while the annotated no-argument getter serializes the base exactly as stored.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Map;

@LegacyType("com.sb.data.client.scoring.SessionInfo")
@WebServiceValue("sessionInfo")
public class SessionInfo implements Serializable, IsSerializable, WebServiceObject {
	private static final long serialVersionUID = 1L;
	
	//Serialized fields	
	private Map<SessionFilter, Integer> filterTypes;
		
	private String progressGraphUrl; //Base URL; getProgressGraphUrl(int, int) appends the size.
	/**
	 * Boxed, so a progress that was never set stays null instead of reading as 0.
	 */
	private Integer progress;		

	
	//----------------------------------------------------------------------------------------------
	// filterTypes
	//----------------------------------------------------------------------------------------------

	@JsonProperty("filterTypes")
	@WebServiceValue("filterTypes")
	public Map<SessionFilter, Integer> getFilterTypes() {
		return filterTypes;
	}

	/**
	 * Keeps the caller's map object itself; a filter with no entry has no value.
	 */
	public void setFilterTypes(Map<SessionFilter, Integer> filterTypes) {
		this.filterTypes = filterTypes;
	}

	
	//----------------------------------------------------------------------------------------------
	// progress graph
	//----------------------------------------------------------------------------------------------

	/** Returns the progress graph url with the size appended as 'widthxheight'; ex: 400x300 */
	public String getProgressGraphUrl(int width, int height) {
		// Concatenates with no separator, so the base must end where the size belongs: base "g/"
		// with 400 by 300 gives "g/400x300"; a null base returns null.
		if( progressGraphUrl != null ) { return progressGraphUrl + width + "x" + height; }
		return progressGraphUrl;
	}

	@JsonProperty("progressGraphUrl")
	@WebServiceValue("progressGraphUrl")
	public String getProgressGraphUrl() {
		return progressGraphUrl;
	}

	/** Sets the progress graph base url */
	public void setProgressGraphUrl(String progressGraphUrl) {
		this.progressGraphUrl = progressGraphUrl;
	}

	//----------------------------------------------------------------------------------------------
	// progress percent
	//----------------------------------------------------------------------------------------------
	
	/** Sets the progress PERCENT */
	public void setProgress(Integer progress) {
		this.progress = progress;
	}

	/** Returns the progress PERCENT */
	@JsonProperty("progress")
	@WebServiceValue("progress")
	public Integer getProgress() {
		return progress;
	}
}
