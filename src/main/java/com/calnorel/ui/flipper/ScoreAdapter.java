/*
 * Draws a score bar as a row of plain colored views, one per item, sized so all items share the
 * parent's measured width in portrait or height in landscape. The color follows the first true
 * flag in the order selected, right, wrong, and falls back to the initial color. A new view is
 * created on every call and convertView is never reused.
 */
package com.calnorel.ui.flipper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.calnorel.R;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.List;

public class ScoreAdapter extends ArrayAdapter<FlipperActivity.ScoreBarItem> {
   private static final String TAG = "ScoreAdapter";

   private Context context;
   private int scoreViewWidth = 0;
   private int scoreViewHeight = 0;
   private boolean isPortrait = false;

   public ScoreAdapter(Context context, List<FlipperActivity.ScoreBarItem> scoreBarItems, boolean isPortrait) {
      super(context, 0, scoreBarItems);
      this.context = context;
      this.isPortrait = isPortrait;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Calculate the size of one score bar
      if (getCount() > 0) {
         // Integer division splits the extent evenly with a floor of 1 px: 720 px over 30 items
         // gives 24 px each, while 1000 items gives 0, raised to 1. The other dimension takes the
         // parent's full measured size, with layout params matching a horizontal list in portrait
         // and a vertical one in landscape.
         if (isPortrait)
            scoreViewWidth = Math.max(parent.getMeasuredWidth() / getCount(), 1);
         else
            scoreViewHeight = Math.max(parent.getMeasuredHeight() / getCount(), 1);
      }

      // Get item
      FlipperActivity.ScoreBarItem scoreBarItem = getItem(position);

      // Get view
      View scoreView = new View(context);
      if (scoreBarItem.isSelected())
         scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_selected));
      else if (scoreBarItem.isRight())
         scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_right));
      else if (scoreBarItem.isWrong())
         scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_wrong));
      else
         scoreView.setBackgroundColor(context.getResources().getColor(R.color.score_view_init));

      // Set size
      if (isPortrait)
         scoreView.setLayoutParams(new AbsHListView.LayoutParams(scoreViewWidth, parent.getMeasuredHeight()));
      else
         scoreView.setLayoutParams(new AbsListView.LayoutParams(parent.getMeasuredWidth(), scoreViewHeight));

      return scoreView;
   }
}
