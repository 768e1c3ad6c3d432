package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.webservice.WebServiceValue;

/**
 * Fill-in-the-blank question: the user types the answer to the card's front.
 */
@LegacyType("com.sb.data.client.quiz.question.ShortAnswerQuestion")
public class ShortAnswerQuestion extends QuizQuestion {

	/**
	 * The text the user must type.
	 */
	private String answer;

	public ShortAnswerQuestion() {
		super( QuestionType.FILL_IN_THE_BLANK );
	}

	public void setAnswer( String answer ) {
		this.answer = answer;
	}

	@JsonProperty("answer")
	@WebServiceValue("answer")
	public String getAnswer() {
		return answer;
	}
}
