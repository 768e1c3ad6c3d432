package com.calnorel.ui.quiz;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.calnorel.json.SbJsonMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A scrollable (carousel) series of quiz questions. Questions that are not
 * yet answered may be issued again, so the number of questions displayed in
 * the carousel may need to grow beyond the number of questions it holds.
 * <p>
 * This class centralizes the handling of this kind of "growing" question list.
 */
public class QuizCarousel implements Serializable, Iterable<QuizQuestion> {

    /**
     * List of al the questions manage by this helper class. This list should not
     * be sorted or manipulated in any way (including by "growing") so that
     * return values from {@link QuizCarousel#indexOf(QuizQuestion)} will always
     * be able to find an index into this list.
     */
    private List<QuizQuestion> mQuestions;

    /**
     * List of indexes into the question list: {@link #mQuestions}. This list
     * contains the order in which to issue {@link #get(int)} calls to its
     * instance of {@link #mQuestions}.
     * <p>
     * Every time {@link #get(int)} is called with an index n, where the size of
     * this list is exceeded (i.e. n >= {@link #mQuestionIndices}'s
     * {@link #size()}), the indices of the next unanswered questions in
     * {@link #mQuestions} are appended to this list until it reaches n.
     */
    private List<Integer> mQuestionIndices;


    /**
     * Creates an instance of {@link QuizCarousel} based on the given JSON String.
     *
     * @param json A JSON serialized object of {@link QuizCarousel}
     * @return A new instance of the {@link QuizCarousel} from the given JSON String.
     * @throws IOException If an error occurs decoding the JSON String.
     */
    public static QuizCarousel createFromJsonString(final String json) throws IOException {
        // A null string gives a null carousel rather than an exception.
        if (json == null) {
            return null;
        }

        return SbJsonMapper.jsonToObject(json, QuizCarousel.class);
    }

    /**
     * Constructor needed for serialization / deserialization of JSON.
     */
    public QuizCarousel() {
    }

    /**
     * Creates an instance of this class with the given questions, each issued
     * once in list order. To give a different initial order, use the other
     * constructor: {@link #QuizCarousel(List, List)}.
     *
     * @param questions List of all the questions to display in this carousel.
     * @throws IllegalArgumentException If the given list is {@code null} or
     *                                  empty.
     */
    public QuizCarousel(final List<QuizQuestion> questions) {
        // A null index list makes the path 0..n-1.
        this(questions, null);

    }

    /**
     * @param questions       List of all the questions to display in this carousel.
     * @param questionIndices List of the indices of all the questions to be
     *                        displayed initially to the user in the order needed to maintain
     *                        the path to already answered questions. This is different from
     *                        the list of already answered question indices.
     * @throws IllegalArgumentException If the given questions list is
     *                                  {@code null} or empty.
     */
    public QuizCarousel(final List<QuizQuestion> questions,
                        final List<Integer> questionIndices) {
        if (questions == null) {
            throw new IllegalArgumentException("Questions cannot be null");
        } else if (questions.isEmpty()) {
            throw new IllegalArgumentException("Questions cannot be empty");
        }

        // The list is kept as given, not copied.
        this.mQuestions = questions;

        initQuestionIndices(questionIndices);
    }

    /**
     * Fills & initializes {@link #mQuestionIndices} with the given indices.
     * <p>
     * If the given List is null, {@link #mQuestionIndices} will be initialized
     * such that every question in {@link #mQuestions} will be issued via
     * {@link #get(int)} exactly one.
     * <p>
     * Pre-condition: {@link #mQuestions} must be set and not-null.
     *
     * @param indices List of indices into the {@link #mQuestions} list for the
     *                desired order in which to issue {@link #get(int)} calls.
     */
    protected void initQuestionIndices(final List<Integer> indices) {
        if (indices != null) {
            // Copied so that growth in indexOf does not change the caller's list.
            this.mQuestionIndices = new ArrayList<Integer>(indices);
        } else {

            this.mQuestionIndices = new ArrayList<Integer>();

            // For example, three questions give [0, 1, 2].
            for (int i = 0, total = this.mQuestions.size(); i < total; i++) {
                this.mQuestionIndices.add(i);
            }
        }
    }

    /**
     * Gets the i<sup>th</sup> {@link QuizQuestion} in the path.
     *
     * @param index The 0-based index of the question in the path to retrieve.
     * @return The question at the given location in the path.
     * @see #indexOf(int)
     */
    public QuizQuestion get(final int index) {
        // May grow the path first, see indexOf(int).
        final int questionIndex = indexOf(index);
        return questionIndex >= 0 ? this.mQuestions.get(questionIndex) : null;
    }

    /**
     * Gets the index for the i<sup>th</sup> answerable question.
     *
     * @param index The 0-based index of the i<sup>th</sup> question to answer.
     * @return The question index or value needed to access that question in the
     * complete question list.
     */
    public int indexOf(final int index) {
        if (this.mQuestions == null) {
            return -1; // quiz size should not be zero
        }

        // Extends the path one entry at a time until index fits. Each new entry is the next
        // unanswered question after the previous entry, wrapping to the start. Example: with path
        // [0, 1, 2, 3] and only 1 and 3 unanswered, index 5 appends 1 and then 3. The path must
        // hold at least one entry, because the last entry is read.
        while (this.mQuestionIndices.size() <= index) {
            // create a new question index to create a new question

            final int previousIndex = this.mQuestionIndices.get(this.mQuestionIndices.size() - 1);

            final int nextIndex = findNextUnansweredQuestion(previousIndex + 1);
            if (nextIndex < 0) {
                return -1; // out of unanswered questions
            }
            this.mQuestionIndices.add(nextIndex);
        }

        return this.mQuestionIndices.get(index);
    }

    /**
     * Gets the index of the given question in the set of questions.
     *
     * @param question Question to determine the index of.
     * @return The index of the given question within this carousel, i.e. the
     * result of {@link List#indexOf(Object)} for the underlying list
     * of questions {@link #mQuestions}. If the given question is not
     * in this carousel, -1 will be returned.
     */
    public int indexOf(final QuizQuestion question) {
        return (this.mQuestions != null)
                ? this.mQuestions.indexOf(question)
                : -1;
    }

    /**
     * Finds the next question in the list <b>{@link #mQuestions}</b> such that
     * {@link QuizQuestion#isAnswered()} returns <b>false</b>.
     *
     * @param startIndex The start index.
     * @return The next unanswered question index or <code>-1</code> if the
     * questions have run out.
     */
    protected int findNextUnansweredQuestion(final int startIndex) {
        // The search covers startIndex to the end, then wraps to 0. The previous question
        // (startIndex - 1) is checked last, so it repeats only when no other question is
        // unanswered.
        for (int i = startIndex, size = this.mQuestions.size(); i < size; i++) {
            if (!this.mQuestions.get(i).isAnswered()) {
                return i;
            }
        }

        // nothing found yet, start over
        for (int i = 0, size = startIndex; i < size; i++) {
            if (!this.mQuestions.get(i).isAnswered()) {
                return i;
            }
        }

        return -1; // out of unanswered questions
    }

    /**
     * Path length, which can exceed getQuestionCount once the path has grown.
     */
    public int size() {
        return this.mQuestionIndices != null
                ? this.mQuestionIndices.size()
                : 0;
    }

    /**
     * Derived, so it is kept out of the JSON.
     */
    @JsonIgnore
    public int getQuestionCount() {
        return this.mQuestions != null
                ? this.mQuestions.size()
                : 0;
    }

    /**
     * Growing with just one unanswered question would only repeat that question, so at least two
     * are required.
     */
    public boolean canGrow() {
        if (this.mQuestions == null) {
            return false;
        }

        // must have more than 1 unanswered question
        int unanswered = 0;
        for (final QuizQuestion question : this.mQuestions) {
            // The counter moves only for unanswered questions, and the loop stops at the second
            // one.
            if (!question.isAnswered() && ++unanswered > 1) {
                return true;
            }
        }

        return false;
    }

    @JsonIgnore
    public boolean isAnyQuestionAnswered() {
        if (this.mQuestions != null) {
            for (final QuizQuestion question : this.mQuestions) {
                if (question.isAnswered()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Converts this instance into a JSON {@link String}.
     *
     * @return A JSON {@link String} representation for this object.
     * @throws IOException If an error occurs encoding as JSON String.
     */
    public String toJsonString() throws IOException {
        return SbJsonMapper.objectToJson(this, false);
    }

    /**
     * Questions and indices are the two JSON properties. The no-arg constructor leaves both null
     * until the setters run, which is why the methods here handle null.
     */
    @JsonProperty("questions")
    public List<QuizQuestion> getQuestions() {
        return this.mQuestions;
    }

    public void setQuestions(List<QuizQuestion> questions) {
        this.mQuestions = questions;
    }

    @JsonProperty("questionIndices")
    public List<Integer> getQuestionIndices() {
        return this.mQuestionIndices;
    }

    /**
     * Stored without a copy, so indexOf appends to this same list.
     */
    public void setQuestionIndices(final List<Integer> questionIndices) {
        this.mQuestionIndices = questionIndices;
    }

    @Override
    public boolean equals(final Object other) {
        final boolean equals;

        // Compares path order and per-question state rather than question identity.
        if (other instanceof QuizCarousel) {
            final QuizCarousel otherCarousel = (QuizCarousel)other;

            if (this.mQuestionIndices == null) {
                equals = (otherCarousel.mQuestionIndices == null)
                        && questionListsEqual(this.mQuestions, otherCarousel.mQuestions);
            } else {
                equals = this.mQuestionIndices.equals(otherCarousel.mQuestionIndices)
                        && questionListsEqual(this.mQuestions, otherCarousel.mQuestions);
            }
        } else {
            equals = false;
        }

        return equals;
    }

    /**
     * Compare two question lists to determine if they are equal.
     *
     * @param question1 A question list, which can be null.
     * @param question2 Another question list, which can be null.
     * @return true if they are equal, otherwise false.
     */
    private static boolean questionListsEqual(final List<QuizQuestion> question1,
                                              final List<QuizQuestion> question2) {
        if (question1 == null && question2 == null) {
            return true;
        } else if (question1 == null) {
            return false;
        } else if (question2 == null) {
            return false;
        } else if (question1.size() != question2.size()) {
            return false;
        } else {
            for (int i = 0, numQuestions = question1.size(); i < numQuestions; i++) {
                if (!questionsEqual(question1.get(i), question2.get(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Compare two questions to see if they are equal.
     *
     * @param question1 A question which can be null.
     * @param question2 Another question, which can be null.
     * @return true if they are equal, otherwise false.
     */
    private static boolean questionsEqual(final QuizQuestion question1,
                                          final QuizQuestion question2) {
        if (question1 == null && question2 == null) {
            return true;
        } else if (question1 == null) {
            return false;
        } else if (question2 == null) {
            return false;
        } else if (!question1.getClass().equals(question2.getClass())) {
            return false;
        } else if (question1.isAnswered() != question2.isAnswered()) {
            return false;
        } else if (question1.isTouched() != question2.isTouched()) {
            return false;
        } else if (question1.isCorrect() != question2.isCorrect()) {
            // The question number is part of equality, so the same card under another number
            // differs.
            return false;
        } else if (question1.getQuestionNum() != question2.getQuestionNum()) {
            return false;
        } else if (!cardDisplaysEqual(question1.getCardDisplay(), question2.getCardDisplay())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Compare two CardDisplays to see if they are equal.
     *
     * @param cardDisplay1 A CardDisplay which can be null.
     * @param cardDisplay2 Another CardDisplay which can be null.
     * @return true if they are equal, otherwise false.
     */
    private static boolean cardDisplaysEqual(final CardDisplay cardDisplay1,
                                             final CardDisplay cardDisplay2) {
        if (cardDisplay1 == null && cardDisplay2 == null) {
            return true;
        } else if (cardDisplay1 == null) {
            return false;
        } else if (cardDisplay2 == null) {
            return false;
        } else {
            return cardDisplay1.equals(cardDisplay2);
        }
    }

    @Override
    public Iterator<QuizQuestion> iterator() {
        if (this.mQuestions != null) {
            return this.mQuestions.iterator();
        }
        // With no questions, iteration is empty, and next() returns null instead of throwing.
        return new Iterator<QuizQuestion>() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public QuizQuestion next() {
                return null;
            }

            @Override
            public void remove() {

            }
        };

    }
}
