/*
 * Models a true/false question: it holds one answer card and a boolean exposed under the name
 * correctAnswer. Its type is fixed as TRUE_FALSE.
 */
package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.webservice.WebServiceValue;

@LegacyType("com.sb.data.client.quiz.question.TrueFalseQuestion")
public class TrueFalseQuestion extends QuizQuestion {

	private boolean trueOrFalse;

	private CardDisplay answer;

	public TrueFalseQuestion() {
		super( QuestionType.TRUE_FALSE );
	}

	public void setTrueOrFalse( boolean trueOrFalse ) {
		this.trueOrFalse = trueOrFalse;
	}

	public void setAnswer( CardDisplay answer ) {
		this.answer = answer;
	}
	
	/**
	 * The trueOrFalse field is serialized as correctAnswer, so clients see that name rather than
	 * the field name.
	 */
	@JsonProperty("correctAnswer")
	@WebServiceValue("correctAnswer")
	public boolean isTrueOrFalse() {
		return trueOrFalse;
	}
	
	@JsonProperty("answer")
	@WebServiceValue("answer")
	public CardDisplay getAnswer() {
		return answer;
	}

}
