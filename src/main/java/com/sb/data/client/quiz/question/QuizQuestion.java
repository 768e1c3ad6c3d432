/*
 * Holds the state shared by every quiz question: answered, correct and touched flags, the card
 * being asked about, its type and its position number. Subclasses fix the type through the
 * protected constructor, since there is no type setter. Quiz reads the answered and correct flags
 * together to sort questions into right and wrong.
 */
package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.io.Serializable;

@LegacyType("com.sb.data.client.quiz.question.QuizQuestion")
@WebServiceValue("quizQuestion")
public abstract class QuizQuestion implements IsSerializable, Serializable, WebServiceObject {

	private boolean answered;

	/**
	 * Only counts alongside answered: Quiz treats a question as right or wrong only when answered
	 * is also true.
	 */
	private boolean correct;

	private boolean touched;

	private CardDisplay cardDisplay;

	private QuestionType type;

	/** The position of this question within the quiz. */
	private int questionNum;

	/**
	 * Leaves the type null. A question built this way matches none of the type filters in Quiz's
	 * wrapper.
	 */
	public QuizQuestion() {
		this(null);
	}

	protected QuizQuestion( QuestionType type ) {
		this.type = type;
	}
	
	@JsonProperty("isAnswered")
	@WebServiceValue("isAnswered")
	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered( boolean answered ) {
		this.answered = answered;
	}
	
	@JsonProperty("isCorrect")
	@WebServiceValue("isCorrect")
	public boolean isCorrect() {
		return correct;
	}

	public void setCorrect( boolean correct ) {
		this.correct = correct;
	}
	
	/**
	 * Set only at construction, and exposed as questionType.
	 */
	@JsonProperty("questionType")
	@WebServiceValue("questionType")
	public QuestionType getType() {
		return type;
	}
	
	@JsonProperty("isTouched")
	@WebServiceValue("isTouched")
	public boolean isTouched() {
		return touched;
	}

	public void setTouched( boolean touched ) {
		this.touched = touched;
	}
	
	@JsonProperty("cardDisplay")
	@WebServiceValue("cardDisplay")
	public CardDisplay getCardDisplay() {
		return cardDisplay;
	}

	public void setCardDisplay( CardDisplay cardDisplay ) {
		this.cardDisplay = cardDisplay;
	}

	@JsonProperty("questionNumber")
	@WebServiceValue("questionNumber")
	public int getQuestionNum() {
		return questionNum;
	}

	public void setQuestionNum( int questionNum ) {
		this.questionNum = questionNum;
	}
}
