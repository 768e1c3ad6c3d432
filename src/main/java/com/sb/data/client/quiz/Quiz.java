/*
 * Holds one quiz session: its generated questions, its preferences and a session id, and works out
 * scoring views from the question list. getNumberAnswered, getCorrectCards and getWrongCards walk
 * the list and read each question's answered and correct flags; the card lists take the card key
 * from each question's card display. For web-service output, getGeneratedQuestions wraps the list
 * in QuizQuestionWrapper, which splits it into one list per question type. On the way in, the
 * wrapper's setters append each typed list into a single list, and setGeneratedQuestions adopts
 * that list. The question list must be set before the counting and card methods run, since only
 * getCurrentQuizSize and getQuestionTypes allow it to be null.
 */
package com.sb.data.client.quiz;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.common.LegacyType;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.quiz.question.QuestionType;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.webservice.WebServiceObject;
import com.sb.data.client.webservice.WebServiceValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@LegacyType("com.sb.data.client.quiz.Quiz")
@WebServiceValue("quiz")
public class Quiz implements WebServiceObject, IsSerializable {

	private List<QuizQuestion> quizQuestions;

	private QuizPreferences preferences;

	private String sessionID;

	public void setQuizQuestions(List<QuizQuestion> quizQuestions) {
		this.quizQuestions = quizQuestions;
	}

	public List<QuizQuestion> getQuizQuestions() {
		return quizQuestions;
	}

	public void setQuizPreferences(QuizPreferences preferences) {
		this.preferences = preferences;
	}

	public QuizPreferences getQuizPreferences() {
		return preferences;
	}

	/**
	 * Requires the question list to be set. For example, three questions with two marked answered
	 * returns 2.
	 */
	public int getNumberAnswered() {
		int answered = 0;
		for (QuizQuestion question : quizQuestions) {
			if (question.isAnswered()) {
				++answered;
			}
		}
		return answered;
	}

	/**
	 * Returns 0 when no list has been set, so it can be called before questions are loaded.
	 */
	public int getCurrentQuizSize() {
		return quizQuestions == null ? 0 : quizQuestions.size();
	}

	/**
	 * Keeps list order and only includes questions that are both answered and correct. Each
	 * qualifying question must carry a card display.
	 */
	public List<CardKey> getCorrectCards() {
		List<CardKey> cards = new ArrayList<CardKey>();
		for (QuizQuestion question : quizQuestions) {
			if (question.isAnswered() && question.isCorrect())
				cards.add(question.getCardDisplay().getCardKey());
		}
		return cards;
	}

	/**
	 * Uses the same walk as getCorrectCards but keeps answered questions whose correct flag is
	 * false. Unanswered questions appear in neither list, so the two list sizes add up to
	 * getNumberAnswered.
	 */
	public List<CardKey> getWrongCards() {
		List<CardKey> cards = new ArrayList<CardKey>();
		for (QuizQuestion question : quizQuestions) {
			if (question.isAnswered() && !question.isCorrect())
				cards.add(question.getCardDisplay().getCardKey());
		}
		return cards;
	}

	/**
	 * Gives the distinct types present among the questions. An unset list yields an empty set.
	 */
	public Set<QuestionType> getQuestionTypes() {
		Set<QuestionType> questionTypes = new HashSet<QuestionType>();
		if (quizQuestions != null) {
			for (QuizQuestion question : quizQuestions) {
				questionTypes.add(question.getType());
			}
		}
		return questionTypes;
	}

	/**
	 * Exposed as quizSize, but the value comes from the preferences, so setQuizPreferences must
	 * have run first.
	 */
	@WebServiceValue("quizSize")
	@Deprecated
	public int getStudySize() {
		return preferences.getStudySize();
	}

	@JsonProperty("sessionId")
	@WebServiceValue("sessionId")
	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID){
		this.sessionID = sessionID;
	}

	/**
	 * Builds a new wrapper on each call around the same list object, so its filters reflect the
	 * current questions.
	 */
	@JsonProperty("generatedQuestions")
	@WebServiceValue("generatedQuestions")
	public WebServiceObject getGeneratedQuestions(){
	    return new QuizQuestionWrapper(this.quizQuestions);
	}

	/**
	 * Replaces the question list with the list the wrapper accumulated through its setters.
	 */
	private void setGeneratedQuestions(QuizQuestionWrapper wrapper){
	    setQuizQuestions(wrapper.quizQuestions);
	}
	
	/**
	 * Presents one flat question list as three type-specific lists, and merges them back into one
	 * list when its setters are called.
	 */
	public static class QuizQuestionWrapper implements WebServiceObject {
	    private final List<QuizQuestion> quizQuestions;
	    
	    public QuizQuestionWrapper(List<QuizQuestion> list){
	        this.quizQuestions = list;
	    }
	    
	    /**
	     * Starts with an empty mutable list so that the setters have something to append into.
	     */
	    public QuizQuestionWrapper(){
	        this.quizQuestions = new ArrayList<QuizQuestion>();
	    }
	    
        /**
         * Returns only multiple-choice questions. The JSON name is singular, while the web-service
         * name is plural.
         */
        @JsonProperty("MultipleChoiceQuizQuestion")
	    @WebServiceValue("MultipleChoiceQuizQuestions")
	    public List<QuizQuestion> getMultipleChoice(){
	        return filterByType(QuestionType.MULTIPLE_CHOICE);
	    }
	    
	    /**
	     * Appends rather than replaces, so calling all three setters rebuilds the full list.
	     * Calling one of them twice adds its questions twice.
	     */
	    public void setMultipleChoice(List<QuizQuestion> list){
	        this.quizQuestions.addAll(list);
	    }
	    
	    @JsonProperty("TrueFalseQuizQuestion")
	    @WebServiceValue("TrueFalseQuizQuestions")
	    public List<QuizQuestion> getTrueOrFalse(){
	        return filterByType(QuestionType.TRUE_FALSE);
	    }
	    
	    public void setTrueOrFalse(List<QuizQuestion> list){
	        this.quizQuestions.addAll(list);
	    }
	    
	    @JsonProperty("ShortAnswerQuizQuestion")
	    @WebServiceValue("ShortAnswerQuizQuestions")
	    public List<QuizQuestion> getShortAnswer(){
	        // Short-answer questions are the ones typed FILL_IN_THE_BLANK.
	        return filterByType(QuestionType.FILL_IN_THE_BLANK);
	    }
	    
	    public void setShortAnswer(List<QuizQuestion> list){
	        this.quizQuestions.addAll(list);
	    }
	    
	    /**
	     * Compares enum constants by identity and keeps list order. For example, types
	     * [MULTIPLE_CHOICE, TRUE_FALSE, MULTIPLE_CHOICE] filtered for MULTIPLE_CHOICE return the
	     * first and third questions.
	     */
	    private List<QuizQuestion> filterByType(QuestionType type){
	        List<QuizQuestion> filteredQuestions = new ArrayList<QuizQuestion>();
            for(QuizQuestion question : quizQuestions){
                if(question.getType() == type){
                    filteredQuestions.add(question);
                }
            }
            return filteredQuestions;
	    }
	}
}
