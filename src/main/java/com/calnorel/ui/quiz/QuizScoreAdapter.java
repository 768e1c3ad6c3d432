package com.calnorel.ui.quiz;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.sb.data.client.quiz.question.QuizQuestion;
import com.calnorel.R;

import java.util.List;

/**
 * The quiz score bar: one coloured bar per question, stacked to fill the list's height. The
 * current question, right and wrong answers and unanswered questions each have their colour.
 */
public class QuizScoreAdapter extends ArrayAdapter<QuizQuestion> {

    /**
     * Implemented by the quiz screen.
     */
    public interface Callbacks {
        /**
         * Index in the question list of the question now shown.
         */
        int getCurrentQuestionIndex();
    }

    private final Context context;
    private final Callbacks callbacks;

    public QuizScoreAdapter(Context context, List<QuizQuestion> questions, Callbacks callbacks) {
        super(context, 0, questions);
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuizQuestion question = getItem(position);
        View scoreView = convertView != null ? convertView : new View(context);

        int color;
        if (position == callbacks.getCurrentQuestionIndex()) {
            color = R.color.score_view_selected;
        } else if (question.isAnswered() && question.isCorrect()) {
            color = R.color.score_view_right;
        } else if (question.isAnswered()) {
            color = R.color.score_view_wrong;
        } else {
            color = R.color.score_view_init;
        }
        scoreView.setBackgroundColor(context.getResources().getColor(color));

        // Integer division, at least 1 pixel per bar.
        int height = Math.max(parent.getMeasuredHeight() / Math.max(getCount(), 1), 1);
        scoreView.setLayoutParams(new AbsListView.LayoutParams(parent.getMeasuredWidth(), height));
        return scoreView;
    }
}
