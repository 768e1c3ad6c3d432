/*
 * Holds session settings: session type, filter and number of cards, serialized through annotated
 * getters and marked @Android like ScoringSession's active-session members.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.Android;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.scoring.SessionPreferences")
@WebServiceValue("sessionPreferences")
@Android
public class SessionPreferences implements WebServiceObject, Serializable {

	/**
	 * Package-private and null until set, so code in this package can read them directly.
	 */
	SessionType sessionType;
	SessionFilter sessionFilter;
	/**
	 * Defaults to 0 when unset; the setter accepts any value, including negatives.
	 */
	int numCards;

	public SessionPreferences() {};

	public void setSessionType(SessionType sessionType){
		this.sessionType = sessionType;
	}

	@JsonProperty("sessionType")
	@WebServiceValue("sessionType")
	public SessionType getSessionType(){
		return sessionType;
	}

	public void setSessionFilter(SessionFilter sessionFilter){
		this.sessionFilter = sessionFilter;
	}

	@JsonProperty("sessionFilter")
	@WebServiceValue("sessionFilter")
	public SessionFilter getSessionFilter(){
		return sessionFilter;
	}

	public void setNumCards(int numCards){
		this.numCards = numCards;
	}

	@JsonProperty("numCards")
	@WebServiceValue("numCards")
	public int getNumCards(){
		return numCards;
	}
}
