/*
 * Models a multiple-choice quiz question: a list of candidate answer cards plus the position of
 * the correct one. The type is fixed to MULTIPLE_CHOICE through the base constructor.
 */
package com.sb.data.client.quiz.question;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.List;

@LegacyType("com.sb.data.client.quiz.question.MultipleChoiceQuestion")
public class MultipleChoiceQuestion extends QuizQuestion {
	/**
	 * An index into answers. Nothing here checks it against the list's size, so callers must keep
	 * it in range.
	 */
	private int correctIndex;

	private List<CardDisplay> answers;

	public MultipleChoiceQuestion() {
		super( QuestionType.MULTIPLE_CHOICE );
	}

	public void setCorrectIndex( int correctIndex ) {
		this.correctIndex = correctIndex;
	}

	public void setAnswers( List<CardDisplay> answers ) {
		this.answers = answers;
	}
	
	@JsonProperty("correctIndex")
	@WebServiceValue("correctIndex")
	public int getCorrectIndex() {
		return correctIndex;
	}
	
	@JsonProperty("answers")
	@WebServiceValue("answers")
	public List<CardDisplay> getAnswers() {
		return answers;
	}
}
