/*
 * Holds the choices used to build a quiz: which question types to include, whether definitions
 * come first, and how many questions to study, defaulting to DEFAULT_STUDY_SIZE. The type set is
 * owned here. The getter hands out a copy and the setter refills the existing set, so outside code
 * cannot change it directly.
 */
package com.sb.data.client.quiz;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.quiz.question.QuestionType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class QuizPreferences implements IsSerializable {
	public static final int DEFAULT_STUDY_SIZE = 20;

	private Set<QuestionType> types;

	private boolean definitionFirst;

	private int studySize;

	public QuizPreferences() {
		types = new HashSet<QuestionType>();
		studySize = DEFAULT_STUDY_SIZE;
	}

	/**
	 * Each true flag adds its type. For example, (true, false, true) gives multiple choice and
	 * fill-in-the-blank, with the default study size of 20.
	 */
	public QuizPreferences( boolean multipleChoice, boolean trueOrFalse, boolean shortAnswer ) {
		this();
		if (multipleChoice) {
			types.add(QuestionType.MULTIPLE_CHOICE);
		}
		if (trueOrFalse) {
			types.add(QuestionType.TRUE_FALSE);
		}
		if (shortAnswer) {
			types.add(QuestionType.FILL_IN_THE_BLANK);
		}
	}

	/**
	 * Repeated types collapse into one entry because the backing collection is a HashSet.
	 */
	public void addQuestionTypes(QuestionType... types) {
		this.types.addAll(Arrays.asList(types));
	}

	public void removeQuestionType(QuestionType type) {
		types.remove(type);
	}

	public boolean hasQuestionType(QuestionType type) {
		return types.contains(type);
	}

	/**
	 * Returns a copy, so changes made by the caller do not reach these preferences.
	 */
	public Set<QuestionType> getQuestionTypes() {
		return new HashSet<QuestionType>(types);
	}

	/**
	 * Copies the given elements into the existing set instead of keeping a reference to the
	 * caller's set.
	 */
	public void setQuestionTypes(Set<QuestionType> types) {
		this.types.clear();
		this.types.addAll(types);
	}

	public int getStudySize() {
		return studySize;
	}

	public void setStudySize(int studySize) {
		this.studySize = studySize;
	}

	public boolean isDefinitionFirst() {
		return definitionFirst;
	}

	public void setDefinitionFirst(boolean definitionFirst) {
		this.definitionFirst = definitionFirst;
	}

	public int getNumberOfQuestionTypes() {
		return types.size();
	}
}
