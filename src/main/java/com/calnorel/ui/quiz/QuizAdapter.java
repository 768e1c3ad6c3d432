/*
 * Supplies a ViewPager with one quiz page per position, taking each question from a QuizCarousel
 * and building a multiple choice, true/false or short answer view for it.
 * setOnQuestionAnsweredHandler must run first, because saveState and restoreState read the pager's
 * current item and the built views get the handler. saveState copies the short answer texts of the
 * focused page into a Bundle. restoreState keeps that list, and instantiateItem writes it back
 * into the page being rebuilt at the restored position.
 */
package com.calnorel.ui.quiz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sb.data.client.quiz.question.MultipleChoiceQuestion;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.sb.data.client.quiz.question.TrueFalseQuestion;
import com.calnorel.ui.widget.quizzing.TrueFalseQuizView;
import com.calnorel.ui.widget.quizzing.multipleChoice.MultipleChoiceQuizView;
import com.calnorel.ui.widget.quizzing.shortAnswer.ShortAnswerQuizView;

import java.util.ArrayList;

public class QuizAdapter extends PagerAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "QuizAdapter";

    private final QuizCarousel quizCarousel;
    /**
     * Last position passed to instantiateItem, which the pager also calls for neighbouring pages,
     * so it need not be the visible page.
     */
    private int index;
    /**
     * Pager position when state was restored; only a page built at this position gets the saved
     * texts back.
     */
    private int currRestoredIndex;

    private final Context context;
    private final Activity activity;
    /**
     * Texts of the short answer fields in id order, so entry j belongs to the field with id 100 +
     * j.
     */
    private ArrayList<String> userEnteredTextArr = new ArrayList<String>();

    private OnQuestionAnsweredHandler questionAnsweredHandler;

    private QuizViewPager mPager;

    public QuizAdapter(final Context context, final Activity activity, final QuizCarousel quizCarousel) {
        this.context = context;
        this.activity = activity;
        this.quizCarousel = quizCarousel;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int index) {
        this.index = index;

        // The carousel maps a pager position to a question and may append reissued questions while
        // doing so.
        final QuizQuestion question = this.quizCarousel.get(index);
        // The number is the question's place in the full question list plus one, so a reissued
        // question keeps its number: a position that maps to list index 2 shows question 3.
        final int questionNum = this.quizCarousel.indexOf(index) + 1;

        View quizViewObject = null;
        if (question instanceof MultipleChoiceQuestion) {
            quizViewObject = new MultipleChoiceQuizView(this.context, this.activity, (MultipleChoiceQuestion)question,
                    this.questionAnsweredHandler, questionNum);
        } else if (question instanceof TrueFalseQuestion) {
            quizViewObject = new TrueFalseQuizView(this.context, this.activity, (TrueFalseQuestion)question,
                    this.questionAnsweredHandler, questionNum);
        } else if (question instanceof ShortAnswerQuestion) {
            quizViewObject = new ShortAnswerQuizView(this.context, this.activity, (ShortAnswerQuestion)question,
                    this.questionAnsweredHandler, questionNum);

            // The saved texts apply only to the page at the restored position; other short answer
            // pages open empty.
            if (this.userEnteredTextArr != null && this.index==currRestoredIndex) {//if state was restored and this is
                // the page it was restored on
                if (this.userEnteredTextArr.size() > 0) {
                    for (int j = 0; j < this.userEnteredTextArr.size(); j++) {
                        EditText et = (EditText)quizViewObject.findViewById(100+j);
                        if (et!=null&&this.userEnteredTextArr.get(j)!="") {
                            et.setText(this.userEnteredTextArr.get(j));
                            // Moves the cursor to the end of the restored text.
                            et.setSelection(et.getText().length());
                        }
                    }
                }
            }

        }

        container.addView(quizViewObject);

        return  quizViewObject;
    }

    public int getIndex() {
        // Keeps the result at zero or above.
        if (this.index > 0) {
            return this.index;
        }

        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // state is a Bundle holding the short answer texts saved by saveState()
        this.currRestoredIndex = this.mPager.getCurrentItem();
        QuizQuestion currentQuestion = quizCarousel.get(mPager.getCurrentItem());
        if (currentQuestion instanceof ShortAnswerQuestion) {
            Bundle myState = (Bundle)state;
            if (myState.containsKey("ANSWER_ARRAYLIST")) {
                this.userEnteredTextArr = myState.getStringArrayList("ANSWER_ARRAYLIST");
            } else {
                this.userEnteredTextArr = new ArrayList<String>();
            }
        } else {
            // Any other question type clears old texts so a later page cannot reuse them.
            this.userEnteredTextArr = new ArrayList<String>();
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle myState = new Bundle(); //create the bundle
        QuizQuestion currentQuestion = quizCarousel.get(mPager.getCurrentItem());
        if (currentQuestion instanceof ShortAnswerQuestion) {
            // With no focused child the Bundle stays empty, and restoreState then starts an empty
            // list.
            View currentView = mPager.getFocusedChild();
            this.userEnteredTextArr = new ArrayList<String>();
            if (currentView != null) {
                // answer fields use consecutive ids starting at 100
                for (int i = 100; i < 300; i++) {
                    EditText et = (EditText)currentView.findViewById(i);
                    if (et == null) {
                        break;
                    }
                    this.userEnteredTextArr.add(et.getText().toString());
                }
                myState.putStringArrayList("ANSWER_ARRAYLIST", this.userEnteredTextArr);
            }
        } else {
            this.userEnteredTextArr = new ArrayList<String>();
        }
        return myState;
    }

    @Override
    public int getCount() {
        // While more than one question is unanswered, the count is Integer.MAX_VALUE so the user
        // can keep paging and the carousel reissues unanswered questions. Otherwise it is the
        // current length of the carousel's path, or zero with no carousel.
        return this.quizCarousel != null
                ? this.quizCarousel.canGrow()
                    ? Integer.MAX_VALUE
                    : this.quizCarousel.size()
                            : 0;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page view itself as its key.
        return view == (View)object;
    }

    public void setOnQuestionAnsweredHandler(final OnQuestionAnsweredHandler onQuestionAnsweredHandler, QuizViewPager mPager) {
        // Views built before this call keep the handler they got at construction.
        this.questionAnsweredHandler = onQuestionAnsweredHandler;
        this.mPager = mPager;
    }
}
