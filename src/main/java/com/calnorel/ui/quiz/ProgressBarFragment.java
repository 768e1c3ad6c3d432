package com.calnorel.ui.quiz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnorel.R;
import com.calnorel.util.Log;

/**
 * Progress bar to show card count in quiz flow
 */
public class ProgressBarFragment extends Fragment {

    private int cardCount;

    public void setCardCount(int cardCount){
        this.cardCount = cardCount;
    }

    private void setCardCountOnView(int cardCount)
    {
        // TODO Figure out how to set card count on progress bar view
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment manager; attaching here would add the
        // view to container twice.
        View v = inflater.inflate(R.layout.fragment_quiz_progress_bar, container, false);

        return v;
    }

    /**
     * @param score correctness of last question for progress bar update. 1 for correct, 0 for incorrect, -1 for skipped
     */
    public void updateProgress(int score){

        if (score == 0 || score == 1 || score == -1){

        }
        else {
            // Scores outside -1, 0 and 1 are only logged, never thrown.
            Log.e("", "Invalid progress bar score! Must be 0, 1 or -1 for skipped");
        }
    }
}
