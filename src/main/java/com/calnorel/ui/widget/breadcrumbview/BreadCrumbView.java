/*
 * Shows up to ten markers in a row, each drawn as either a "correct" or a "wrong" view depending
 * on a list of booleans. Construction inflates the widget layout and caches both sets of marker
 * views by id, except in edit mode. Each updateCrumbTrail call hides every marker, then reveals
 * one view per list entry.
 */
package com.calnorel.ui.widget.breadcrumbview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;

import com.calnorel.R;

import java.util.List;

public class BreadCrumbView extends TableLayout {
	
	/**
	 * Index i in wrongs and in corrects refers to the same position, so exactly one of the pair is
	 * shown per entry.
	 */
	private View[] wrongs= new View[10];
	private View[] corrects= new View[10];
	private List<Boolean> crumbTrail;
	

	
	public BreadCrumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			loadLayout(context);
		}
	}

	public BreadCrumbView(Context context) {
		super(context);
		if (!isInEditMode()) {
			loadLayout(context);
		}
	}
	
	/**
	 * Example: [true, false] reveals correct_0 and wrong_1 and leaves the other eighteen views
	 * hidden; entries beyond the tenth are ignored.
	 */
	public void updateCrumbTrail(List<Boolean> crumbTrail) {
		this.crumbTrail = crumbTrail;
		// Hiding everything first clears markers left over from an earlier, longer trail.
		setAllViewsInvisible();
		int numCrumbs = Math.min(10, crumbTrail.size()); 
		for (int i = 0; i < numCrumbs; i++) {
			// A null entry throws on unboxing.
			if (crumbTrail.get(i).booleanValue()) {
				corrects[i].setVisibility(View.VISIBLE);
			} else {
				wrongs[i].setVisibility(View.VISIBLE);
			}
		}
	}
		
	
	private void loadLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added as a child, so findViewById on this view can
		// reach the marker ids.
		View layout = inflater.inflate(R.layout.widget_breadcrumb_view, null);
		this.addView(layout);
		// Must follow addView, because findViewById only searches views already attached under
		// this one.
		findViews();
	}

	private void findViews() {
		wrongs[0]=findViewById(R.id.wrong_0);
		wrongs[1]=findViewById(R.id.wrong_1);
		wrongs[2]=findViewById(R.id.wrong_2);
		wrongs[3]=findViewById(R.id.wrong_3);
		wrongs[4]=findViewById(R.id.wrong_4);
		wrongs[5]=findViewById(R.id.wrong_5);
		wrongs[6]=findViewById(R.id.wrong_6);
		wrongs[7]=findViewById(R.id.wrong_7);
		wrongs[8]=findViewById(R.id.wrong_8);
		wrongs[9]=findViewById(R.id.wrong_9);
		
		corrects[0]=findViewById(R.id.correct_0);
		corrects[1]=findViewById(R.id.correct_1);
		corrects[2]=findViewById(R.id.correct_2);
		corrects[3]=findViewById(R.id.correct_3);
		corrects[4]=findViewById(R.id.correct_4);
		corrects[5]=findViewById(R.id.correct_5);
		corrects[6]=findViewById(R.id.correct_6);
		corrects[7]=findViewById(R.id.correct_7);
		corrects[8]=findViewById(R.id.correct_8);
		corrects[9]=findViewById(R.id.correct_9);
		
	}
	
	private void setAllViewsInvisible() {
		for (View view : wrongs) {
			view.setVisibility(View.INVISIBLE);
		}
		for (View view : corrects) {
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	
}
