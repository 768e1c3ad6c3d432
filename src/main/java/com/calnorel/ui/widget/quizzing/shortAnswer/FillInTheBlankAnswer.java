package com.calnorel.ui.widget.quizzing.shortAnswer;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.calnorel.R;

import java.util.ArrayList;

/**
 * Builds one editable box per letter or digit of the answer and lays them out in table rows.
 * Spaces and punctuation get disabled cells. Focus moves between boxes as the user types or
 * deletes.
 */
public class FillInTheBlankAnswer implements TextWatcher, View.OnFocusChangeListener {
	// size of FillinTheBlank box determines the number of boxes that can fit in each row
	private static final int BOX_PIXEL_SIZE = 50;
	
	private final Context context;
	private final View view;

	private String currBoxString = "";

	private char[] answer;
	private String answerString;

	private TableLayout container;
	private ArrayList<EditText> boxes;

	private int currentPos;
	private static int maxRowLength;
	private static int currentRowLength;
	private int boxId = 100;

	private boolean ready;
	
	//string containing answer stored in FillintheBlankboxes
	private String boxesAnswerString="";
	

	public FillInTheBlankAnswer(Context context, View view, char[] answer) {
		this.context = context;
		// Html.fromHtml turns tags and entities into plain text, so the boxes match the shown
		// characters rather than the markup.
		this.answerString = Html.fromHtml(new String(answer)).toString();
		this.answer = answerString.toCharArray();
		this.view = view;
		container = (TableLayout) view.findViewById(R.id.fill_in_blank_view);

		currentPos = 0;
		ready = false;
		calculateRowLength();
		setUpBoxes();
	}

	public void calculateRowLength() {
		// determine the number of boxes that can fit in every row
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// BOX_PIXEL_SIZE is in dp, so density scales it to pixels. For example, widthPixels 1080
		// at density 3.0 gives floor(1080 / 150) = 7 boxes per row.
		maxRowLength = (int) Math.floor(metrics.widthPixels / (BOX_PIXEL_SIZE * metrics.density));
	}

	public void setUpBoxes() {
		boxes = new ArrayList<EditText>();

		LayoutInflater li = LayoutInflater.from(context);

		FillInTheBlankBox box;
		TableRow newRow = (TableRow) li.inflate(R.layout.fillintheblank_row, null);
		currentRowLength = 0;

		// skip the first word so answerString holds the words that follow each white space
		if(answerString.contains(" ")) {
			// answerString is consumed one word at each space below. Dropping the first word here
			// keeps its head at the word after the current space.
			answerString = answerString.substring(answerString.indexOf(" ") + 1);
		}
		
		// set up answer to have boxes
		for (char c : answer) {
			currentRowLength++;

			// The row is full, so it is added and the current character starts a new row at
			// position 1.
			if (currentRowLength > maxRowLength) {
				container.addView(newRow);
				newRow = (TableRow) li.inflate(R.layout.fillintheblank_row, null);
				currentRowLength = 1;
			}

			// letter or number
			if (Character.isLetterOrDigit(c)) {
				box = (FillInTheBlankBox) li.inflate(R.layout.fillintheblank_box, null);
				box.setId(boxId);
				boxId++;
				box.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI); // block the extract text view when in landscape
				// mode.
				box.addTextChangedListener(this);
				box.setOnFocusChangeListener(this);
				box.setContainer(this);
				boxes.add(box);
				// Only letters and digits are appended, so this string lines up index for index
				// with boxes.
				boxesAnswerString = boxesAnswerString + c;

				newRow.addView(box);
			} else {
				// A space that would open a row gets no cell, so rows don't start with a blank.
				// Other characters always get a disabled cell.
				if(!String.valueOf(c).equals(" ") || currentRowLength != 1) {
					box = (FillInTheBlankBox) li.inflate(R.layout.fillintheblank_space, null);
					box.setText(String.valueOf(c));
					box.setEnabled(false);
					newRow.addView(box);
				}
				
				// if there is a white space, will want to separate by word
				// determine where to split based on length of word and row
				if(String.valueOf(c).equals(" ")) {
					String word;
					
					if(answerString.contains(" ")) {
						word = answerString.substring(0, answerString.indexOf(" "));
						answerString = answerString.substring(answerString.indexOf(" ") + 1);
					} else {
						word = answerString;
					}
					
					// Wraps before a word that would not fit, counting the word plus one. For
					// example, maxRowLength 7 at position 3 with a 4-letter word gives 3 + 4 + 1 =
					// 8 > 7, so a new row starts.
					if(currentRowLength + word.length() + 1 > maxRowLength) {
						container.addView(newRow);
						newRow = (TableRow) li.inflate(R.layout.fillintheblank_row, null);
						currentRowLength = 0;
					}
				}
			}
		}

		container.addView(newRow);
	}

	/**
	 * Return the string version of the check boxes
	 */
	public String getBoxMatchedAnswer() {

		return boxesAnswerString;
	}

	/**
	 * Don't want focus changes to happen when user enters something they are not allowed to; stops focus shifting when
	 * setting up keyboard.
	 */
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Before user types something, store it
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		currBoxString = s.toString();
	}

	/**
	 * Here in case need to check if box has more than one character; delete the extraneous characters if it doesn't
	 * exist in before text changed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 1) {
			String temp = String.valueOf(s.toString().charAt(0));

			// Keeps the box to one character. If the first character is the old content, the new
			// one was typed after it, so only the last is kept. Otherwise only the first is kept.
			if (temp.equals(currBoxString)) {
				s.delete(0, s.length() - 1);
			} else {
				s.delete(1, s.length());
			}
		}

		currBoxString = "";
	}

	/**
	 * When a text changed, focus on next box so user can make changes there
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {	
		// A typed space is cleared and focus goes back one box. This never applies to the first
		// box.
		if(s.toString().substring(start).contains(" ") && (currentPos - 1) >= 0) { //if a white space isn't typed in the first box
			boxes.get(currentPos).setText("");
			boxes.get(currentPos - 1).requestFocus();
		}
		// Until ready is set, text changes during setup don't move focus.
		if (ready) {
			boxes.get(currentPos).setGravity(Gravity.CENTER);

			// before < count means characters were added. Focus moves forward only when a next box
			// exists.
			if (before < count && currentPos + 1 < boxes.size()) { // want to check if a letter was added or it was
																	// deleted; if added, shift forward
				boxes.get(currentPos).setBackgroundResource(R.drawable.fill_in_the_blank_box);
				focusForward();
			}
		}
	}

	/**
	 * Make string version of all the characters user input
	 */
	public String getUserInput() {
		String userInput = "";

		for (EditText e : boxes) {
			userInput = userInput + e.getText().toString();
		}

		return userInput;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// currentPos follows the focused box, and the focus-loss branch below uses it.
			currentPos = boxes.indexOf(v);
			boxes.get(currentPos).setBackgroundColor(Color.parseColor("#00ADEF"));
		} else {
			boxes.get(currentPos).setBackgroundResource(R.drawable.fill_in_the_blank_box);
		}
	}

	/**
	 * Focus on the previous box, if there is one
	 */
	public void focusBackward() {
		
		if ((currentPos - 1) >= 0) {
			boxes.get(currentPos - 1).requestFocus();
		}
	}

	/**
	 * Focus on the next box
	 */
	public void focusForward() {
		// The caller must make sure currentPos + 1 < boxes.size(). onTextChanged checks this
		// before calling.
		boxes.get(currentPos + 1).requestFocus();
	}
	
	/**
	 * Retrieve all the boxes
	 */
	public ArrayList<EditText> getBoxes() {
		return this.boxes;
	}
}
