/*
 * Pairs a graph's integer score with its url, exposed through annotated getters under the names
 * score and url. An instance is built either empty, with score 0 and an empty url, or from a raw
 * map whose first entry supplies both values.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;
import java.util.Map;

@LegacyType("com.sb.data.client.scoring.GraphResult")
@WebServiceValue("graph")
public class GraphResult implements Serializable, WebServiceObject {
	private static final long serialVersionUID = 1L;
	
	private int score;
	private String url;
	
	public GraphResult(){
	  score = 0;
	  url = "";
	}
	
	/** Takes the first key of the map as the score and its value as the url. */
	public GraphResult(Map<Integer, String> rawResultMap){
		// Which key comes first depends on the map's iteration order, so a map with several
		// entries yields whichever key it iterates first; an empty map makes next() throw
		// NoSuchElementException.
		score = rawResultMap.keySet().iterator().next();
		url = rawResultMap.get(score);
	}
	
	//----------------------------------------------------------------------------------------------
	// score
	//----------------------------------------------------------------------------------------------
	public void setScore(int score) {
		this.score = score;
	}
	@JsonProperty("score")
	@WebServiceValue("score")
	public int getScore() {
		return score;
	}
	
	//----------------------------------------------------------------------------------------------
	// url
	//----------------------------------------------------------------------------------------------
	public void setUrl(String url) {
		this.url = url;
	}
	@JsonProperty("url")
	@WebServiceValue("url")
	public String getUrl(){
		return url;
	}
	
}
