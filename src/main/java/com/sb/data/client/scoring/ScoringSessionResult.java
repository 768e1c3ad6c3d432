/*
 * Summarizes the outcome of a scoring session. It holds progress and spark graphs as GraphResult
 * pairs of score and url, a circle graph as a bare string, a completion flag, counts of correct,
 * studied, incorrect and not-studied cards, and a percent score. Each value is serialized under
 * the name given on its getter's annotations. Values are stored exactly as set, and no method
 * derives one from another, so callers must keep the counts and percentScore consistent.
 */
package com.sb.data.client.scoring;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.scoring.ScoringSessionResult")
@WebServiceValue("scoringSessionResult")
public class ScoringSessionResult implements Serializable, WebServiceObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null until set; both graph fields use GraphResult, whose no-argument constructor gives score
	 * 0 and an empty url.
	 */
	private GraphResult progressGraph;
	private GraphResult sparkGraph;
	/**
	 * Unlike the two other graphs, this one is a plain string with no score.
	 */
	private String circleGraph;
	
	/**
	 * Read through isComplete() but serialized under the name complete.
	 */
	private boolean isComplete;
	/**
	 * Every count defaults to 0, and its setter accepts any int, negatives included.
	 */
	private int correctCards;
	private int studiedCards;
	private int incorrectCards;
	private int notStudied;
	/**
	 * Stored as given, with no range check.
	 */
	private int percentScore;
	
	//----------------------------------------------------------------------------------------
	// Serialization
	//----------------------------------------------------------------------------------------
	@JsonProperty("progressGraph")
	@WebServiceValue("progressGraph")
	public GraphResult getProgressGraph(){
		return progressGraph;
	}

	public void setProgressGraph(GraphResult progressGraph){
		this.progressGraph = progressGraph;
	}

	//----------------------------------------------------------------------------------------

	@JsonProperty("sparkGraph")
	@WebServiceValue("sparkGraph")
	public GraphResult getSparkGraph(){
		return sparkGraph;
	}

	public void setSparkGraph(GraphResult sparkGraph){
		this.sparkGraph = sparkGraph;
	}

	//----------------------------------------------------------------------------------------

	@JsonProperty("circleGraph")
	@WebServiceValue("circleGraph")
	public String getCircleGraph(){
		return circleGraph;
	}

	public void setCircleGraph(String circleGraph){
		this.circleGraph = circleGraph;
	}
	
	//----------------------------------------------------------------------------------------

	@JsonProperty("complete")
	@WebServiceValue("complete")	
	public boolean isComplete() {
		return isComplete;
	}
	
	public void setComplete(boolean isComplete){
		this.isComplete = isComplete;
	}
	
	//----------------------------------------------------------------------------------------
	
	@JsonProperty("correctCards")
	@WebServiceValue("correctCards")
	public int getCorrectCards(){
		return correctCards;
	}

	public void setCorrectCards(int correctCards){
		this.correctCards = correctCards;
	}
	
	//----------------------------------------------------------------------------------------
	
	@JsonProperty("studiedCards")
	@WebServiceValue("studiedCards")
	public int getStudiedCards(){
		return studiedCards;
	}

	public void setStudiedCards(int studiedCards){
		this.studiedCards = studiedCards;
	}
	//----------------------------------------------------------------------------------------
	
	@JsonProperty("incorrectCards")
	@WebServiceValue("incorrectCards")
	public int getIncorrectCards(){
		return incorrectCards;
	}

	public void setIncorrectCards(int incorrectCards){
		this.incorrectCards = incorrectCards;
	}
	
	//----------------------------------------------------------------------------------------
	
	@JsonProperty("percentScore")
	@WebServiceValue("percentScore")
	public int getPercentScore(){
		return percentScore;
	}
	
	public void setPercentScore(int percentScore){
		this.percentScore = percentScore;
	}
	
	//----------------------------------------------------------------------------------------
	
	@JsonProperty("notStudied")
	@WebServiceValue("notStudied")
	public int getNotStudied() {
		return notStudied;
	}

	public void setNotStudied(int notStudied) {
		this.notStudied = notStudied;
	}


	
}
