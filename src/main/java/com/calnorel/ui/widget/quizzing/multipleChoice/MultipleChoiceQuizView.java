/*
 * Builds the screen for one multiple-choice question and reports the user's pick. The constructor
 * inflates a layout and fills the question area with text plus an audio toggle or a zoomable
 * image. It then calls layoutAnswer once per shown answer, which fills buttonList by answer index
 * and adds every audio button to allAudioBtnsList; onClick and the audio listeners share both
 * lists. A tap disables the answers, stops audio and tells the handler whether the pick was right.
 * After a wrong pick, isolateCorrectAnswers waits a second, hides the other rows and calls
 * animateAnswers to slide the two kept rows to the top. The context is cast to QuizActivity for
 * audio and answer handling, so any other context fails there.
 */
package com.calnorel.ui.widget.quizzing.multipleChoice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.question.MultipleChoiceQuestion;
import com.calnorel.R;
import com.calnorel.ui.quiz.OnQuestionAnsweredHandler;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.widget.ZoomableImageView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz view for multiple choice quizzes
 */
public class MultipleChoiceQuizView extends LinearLayout implements View.OnClickListener {
   @SuppressWarnings("unused")
   private static final String TAG = MultipleChoiceQuizView.class.getSimpleName();

	/**
	 * Answer buttons in answer order, so a button's position matches the index returned by
	 * getCorrectIndex.
	 */
	private List<Button> buttonList;
	private final OnQuestionAnsweredHandler questionAnsweredHandler; 
	private final Activity activity;
	private final MultipleChoiceQuestion question;
	
	// Handler used to delay isolating the answers after a wrong pick
	private Handler delayHandler;

	private String[] urls;

	private Button answerOne;
	private Button answerTwo;
	private Button answerThree;
	private Button answerFour;
	
	// audio buttons of the question and the answers
	private List<ImageButton> allAudioBtnsList = new ArrayList<ImageButton>();
	/**
	 * Background state of the question audio button as inflated, before any click swaps its
	 * drawable; the listener treats a match as "idle, start playing".
	 */
	private Drawable.ConstantState questionAudioImageConstantState;
	/**
	 * Overwritten by every layoutAnswer call, so it holds the state of the last laid-out answer's
	 * audio button, and every answer listener compares against it.
	 */
	private Drawable.ConstantState answerAudioImageConstantState;
	private Context mContext;
	
	public MultipleChoiceQuizView(Context context, Activity activity,
			MultipleChoiceQuestion question, OnQuestionAnsweredHandler questionAnsweredHandler, int questionIndex) 
			throws IllegalArgumentException
	{
		super(context);
		mContext = context;
		this.activity = activity;
		this.question = question;
		
		
		// Inflated without a parent and then added as this layout's child, so the findViewById
		// calls below search the inflated tree.
		final View view = LayoutInflater.from(context).inflate(R.layout.fragment_quiz_multiple_choice, null);
		addView(view);
		
		urls = new String[4];
		
		// A null handler throws only after the layout has been inflated and added, before any
		// content is filled in.
		if(questionAnsweredHandler == null) {
			throw new IllegalArgumentException("OnQuestionAnsweredHandler cannot be null");
		}
		else {
			this.questionAnsweredHandler = questionAnsweredHandler;
		}
		
		// Handler() binds to the Looper of the thread running the constructor, so the delayed
		// isolation step runs on that thread.
		delayHandler = new Handler();
		
		final List<CardDisplay> answers = question.getAnswers();
		
		TextView questionText;
		final ZoomableImageView questionImage;
		final LinearLayout question_image_container;

		final LinearLayout question_audio_container;
		final LinearLayout question_text_container;

		question_image_container = (LinearLayout) findViewById(R.id.multiple_choice_question_image_container);
		question_audio_container = (LinearLayout) findViewById(R.id.multiple_choice_question_audio_container);
		question_text_container = (LinearLayout) findViewById(R.id.multiple_choice_question_text_container);
		
		final ImageButton questionAudioImageButton = (ImageButton) findViewById(R.id.questionAudioImageButton);
		allAudioBtnsList.add(questionAudioImageButton);
		// The question button is registered first, so it sits at position 0 of allAudioBtnsList,
		// before the answer buttons.
		questionAudioImageConstantState = questionAudioImageButton.getBackground().getConstantState();

		
		questionText = (TextView) findViewById(R.id.multiple_choice_question_text);
		

		// Only the first chunk of the question's card display is used, and it must be an
		// InputChunk or the cast throws.
		final InputChunk questionChunk = (InputChunk)question.getCardDisplay().getChunks().get(0);
		final String url= questionChunk.getUrl();
		

		questionImage = (ZoomableImageView) findViewById(R.id.multiple_choice_question_image);
		
		
		// Three cases: an audio URL shows the play toggle and hides the image; any other URL loads
		// a thumbnail and opens the full URL on zoom; no URL hides both containers.
		if(!StringUtils.isNullOrEmpty(questionChunk.getUrl())){
			if(questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO){
				question_audio_container.setVisibility(View.VISIBLE);
				question_image_container.setVisibility(View.GONE);
				questionAudioImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	
						// Toggle logic: while the background still matches the idle state, play,
						// show the stop icon and reset every other audio button to play, so only
						// one shows stop; otherwise stop playback and restore the play icon.
						if( questionAudioImageConstantState.equals(v.getBackground().getConstantState()) ) {
							((QuizActivity) mContext).playQuizAudioUrl(v, questionChunk.getUrl().toString());
							v.setBackgroundResource(R.drawable.stop_audio);	
							for (ImageButton imgBtn : allAudioBtnsList) {
								if (imgBtn != questionAudioImageButton)	{
									imgBtn.setBackgroundResource(R.drawable.play_audio);
								}
							}
						} else {
							(((QuizActivity) mContext)).stopAudio();
							v.setBackgroundResource(R.drawable.play_audio);
						}
					}
				});
				
			}else{
				question_audio_container.setVisibility(View.GONE);
				question_image_container.setVisibility(View.VISIBLE);			
				ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(url), questionImage);
				questionImage.installZoomOnClickListener(url, activity);
			}	
		}else {
			question_audio_container.setVisibility(View.GONE);
			question_image_container.setVisibility(View.GONE);
		}
		
		// The question text container is hidden for equation chunks and for empty text.
		if(questionChunk.getSubType() != ChunkBase.CHUNK_SUB_TYPE.EQUATION 
				&& !StringUtils.isNullOrEmpty(questionChunk.getText())) {
			// Text containing list or blockquote markup is rendered through StringUtils,
			// everything else as plain HTML with trailing whitespace trimmed.
			if(questionChunk.getText() != null && 
					(questionChunk.getText().contains("</ol>") 
					|| questionChunk.getText().contains("</ul>")
					|| questionChunk.getText().contains("</li>") 
					|| questionChunk.getText().contains("</blockquote>"))) {
				questionText.setText(StringUtils.setTextFromHtml(questionChunk.getText()));
			}
			else if(questionChunk.getText() != null) {
				questionText.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(questionChunk.getText())));
			} else {
				questionText.setText("");
			}
		} else {
			question_text_container.setVisibility(View.GONE);
		}
		
		// create the buttons
		buttonList = new ArrayList<Button>();
		// Five or more answers show only the first four; exactly three hide row four; fewer than
		// three lay out two rows and hide the rest. With a single answer, answers.get(1) in
		// layoutAnswer throws IndexOutOfBoundsException.
		if(answers.size() > 3) {
			layoutAnswer(activity, answers, 0, R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_one_image, R.id.multiple_choice_answer_one_audio_imgbtn);
			layoutAnswer(activity, answers, 1, R.id.multiple_choice_answer_two, R.id.multiple_choice_answer_two_image, R.id.multiple_choice_answer_two_audio_imgbtn);
			layoutAnswer(activity, answers, 2, R.id.multiple_choice_answer_three, R.id.multiple_choice_answer_three_image, R.id.multiple_choice_answer_three_audio_imgbtn);
			layoutAnswer(activity, answers, 3, R.id.multiple_choice_answer_four, R.id.multiple_choice_answer_four_image, R.id.multiple_choice_answer_four_audio_imgbtn);
		}
		else if(answers.size() > 2) {
			layoutAnswer(activity, answers, 0, R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_one_image, R.id.multiple_choice_answer_one_audio_imgbtn);
			layoutAnswer(activity, answers, 1, R.id.multiple_choice_answer_two, R.id.multiple_choice_answer_two_image, R.id.multiple_choice_answer_two_audio_imgbtn);
			layoutAnswer(activity, answers, 2, R.id.multiple_choice_answer_three, R.id.multiple_choice_answer_three_image, R.id.multiple_choice_answer_three_audio_imgbtn);
			// Hides the fourth answer row, despite the variable name.
			final LinearLayout ansThree = (LinearLayout) findViewById(R.id.multiple_choice_answer_four_layout);
			ansThree.setVisibility(View.GONE);
		} 
		else{
			layoutAnswer(activity, answers, 0, R.id.multiple_choice_answer_one, R.id.multiple_choice_answer_one_image, R.id.multiple_choice_answer_one_audio_imgbtn);
			layoutAnswer(activity, answers, 1, R.id.multiple_choice_answer_two, R.id.multiple_choice_answer_two_image, R.id.multiple_choice_answer_two_audio_imgbtn);
			final LinearLayout ansThree = (LinearLayout) findViewById(R.id.multiple_choice_answer_three_layout);
			ansThree.setVisibility(View.GONE);
			final LinearLayout ansFour = (LinearLayout) findViewById(R.id.multiple_choice_answer_four_layout);
			ansFour.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fills one answer row: its button, image and audio toggle are looked up by the given ids, and
	 * the content comes from the answer's chunk at index 1, not index 0 as for the question.
	 */
	private void layoutAnswer(final Activity activity, final List<CardDisplay> answers, int index, int textViewId, int imageId, int imageButtonId) {
		Button answer;
		final ImageButton answerImageBtn;
		answer = (Button) findViewById(textViewId);
		answerImageBtn = (ImageButton) findViewById(imageButtonId);
		// Registered even when hidden, so onClick and the other toggles still reset its icon.
		allAudioBtnsList.add(answerImageBtn);
		answerAudioImageConstantState = answerImageBtn.getBackground().getConstantState();
		final InputChunk answerChunk = (InputChunk) answers.get(index).getChunks().get(1);
		final String url = answerChunk.getUrl();
		final ZoomableImageView image = (ZoomableImageView) findViewById(imageId);
		
		// Same three media cases as the question: audio toggle, thumbnail with zoom, or nothing.
		if(!StringUtils.isNullOrEmpty(answerChunk.getUrl())){
			if(answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO){
				
				answerImageBtn.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);	
				
				answerImageBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(final View v) 
					{
			
						// Same play/stop toggle as the question button; starting playback here
						// resets all other audio icons, the question's included.
						if( answerAudioImageConstantState.equals(v.getBackground().getConstantState()) ) {
							((QuizActivity) mContext).playQuizAudioUrl(v, answerChunk.getUrl().toString());
							v.setBackgroundResource(R.drawable.stop_audio);	
							for (ImageButton imgBtn : allAudioBtnsList) {
								if (imgBtn != answerImageBtn)	{
									imgBtn.setBackgroundResource(R.drawable.play_audio);
								}
							}
						} else {
							(((QuizActivity) mContext)).stopAudio();
							v.setBackgroundResource(R.drawable.play_audio);
						}
						
					}
				});
			} 
			else
			{
				// The image keeps whatever visibility the layout gives it; only the audio button
				// is hidden.
				answerImageBtn.setVisibility(View.GONE);	
				final String thumbUrl = ImageUtils.getThumbnailUrl(url);
				ImageLoader.getInstance().displayImage(thumbUrl, image);
				image.installZoomOnClickListener(url, activity);
			}
		} 
		else{
			answerImageBtn.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
		}
		// The constructor calls this with indexes 0, 1, 2, 3 in order, so inserting at index is an
		// append and keeps positions equal to answer indexes.
		buttonList.add(index, answer);
		
		// Stays empty when the chunk has no text; otherwise it is the HTML rendering with trailing
		// whitespace trimmed.
		CharSequence text = "";
		if(!StringUtils.isNullOrEmpty(answerChunk.getText())) {
			text = StringUtils.trimTrailingWhitespace(Html.fromHtml(answerChunk.getText()));
		}
		
		// Text is shown unless the chunk is an equation or has media but no text. For example, an
		// image answer with empty text falls to the else branch, while an answer with neither text
		// nor URL shows an empty button.
		if(answerChunk.getSubType() != ChunkBase.CHUNK_SUB_TYPE.EQUATION 
				&& (!StringUtils.isNullOrEmpty(text) || StringUtils.isNullOrEmpty(url))) {
			// text with list or blockquote markup is rendered through StringUtils
			if(answerChunk.getText() != null && 
					(answerChunk.getText().contains("</ol>")
					|| answerChunk.getText().contains("</ul>")
					|| answerChunk.getText().contains("</li>") 
					|| answerChunk.getText().contains("</blockquote>"))) {
				answer.setText(StringUtils.setTextFromHtml(answerChunk.getText()));
			} 
			else {
				answer.setText(text);
			}
		}
		// equations and image-only answers get a hint pointing to the image
		else {
			// btn is the same view as answer; its max width is capped at 50 pixels and it shows
			// the "image to the left" string in the bluelight color.
			final String noImageText = getResources().getString(R.string.image_to_the_left);
			answer.setTextColor(getContext().getResources().getColor(R.color.bluelight));
			Button btn = (Button) findViewById(textViewId);
			if(btn != null)
			{
				btn.setMaxWidth(50);
			}
			answer.setText(noImageText);
		}
		// Every answer button routes to this view's single onClick.
		answer.setOnClickListener(this);
	}
	
	/**
	 * Checks if the expected answer corresponds to the selected answer
	 */
	@Override
	public void onClick(View v) {
		// All answers are disabled first so a second tap cannot report another result.
		for(Button button : buttonList) {
			button.setEnabled(false);
		}

		(((QuizActivity) mContext)).stopAudio();
		// Every audio icon, hidden ones included, is reset to play after stopping playback.
		for (ImageButton imgBtn : allAudioBtnsList)	{
			imgBtn.setBackgroundResource(R.drawable.play_audio);
		}
		
		int correctIndex = question.getCorrectIndex();

		// Compared by identity with the button at the correct position; a correct index past the
		// laid-out buttons throws.
		if (v == buttonList.get(correctIndex)) {
			// The second argument is true for a correct pick and false below; on success the row
			// and button turn the correct color with white text.
			questionAnsweredHandler.questionAnswered(question, true, true);

			((LinearLayout) buttonList.get(correctIndex).getParent()).setBackgroundColor(getResources().getColor(R.color.correct_quiz));
			((Button) buttonList.get(correctIndex)).setBackgroundColor(getResources().getColor(R.color.correct_quiz));
			((Button) buttonList.get(correctIndex)).setTextColor(Color.WHITE);
		} else {
			questionAnsweredHandler.questionAnswered(question, false, true);

			((LinearLayout) v.getParent()).setBackgroundColor(getResources().getColor(R.color.wrong_quiz));
			// Both the tapped button and its parent row take the wrong color.
			v.setBackgroundColor(getResources().getColor(R.color.wrong_quiz));
			
			// Only the tapped button gets white text; the correct one is whitened later in the
			// delayed step.
			for(Button button : buttonList) {
				if(v == button) {
					button.setTextColor(Color.WHITE);
				}
			}

			// isolate correct and incorrect answers
			isolateCorrectAnswers(correctIndex, v);
		}
	}

	/**
	 * Place correct and incorrect answers next to each other
	 * by hiding the other answers
	 */
	private void isolateCorrectAnswers(final int correctIndex, final View selectedAnswer) {
		// The one-second delay keeps the colored wrong pick on screen before the other rows
		// vanish.
		delayHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Found by identity; stays 0 if no button matches.
				int selectedIndex = 0;
				
				for(Button b : buttonList) {
					if(b == selectedAnswer) {
						// stack the correct answer and the selected answer
						// underneath each other
						selectedIndex = buttonList.indexOf(b);
					} 
					// Other rows get alpha 0 rather than GONE, so they keep their space and the
					// heights used by animateAnswers stay valid.
					if(buttonList.indexOf(b) != correctIndex && b != selectedAnswer) {
						// set button parent alpha to 0.0
						((LinearLayout) b.getParent()).setAlpha(0.0f);
					} else {
						b.setTextColor(Color.WHITE);
					}
				}
				animateAnswers(correctIndex, selectedAnswer, selectedIndex);
			}
		}, 1000);		
	}

	/**
	 * Animate correct and selected answer
	 */
	private void animateAnswers(int correctIndex, View selectedAnswer, int selectedIndex) {
		// Correct-answer colors are applied here before any early return, so they show even when
		// nothing moves.
		ScrollView mScrollView = (ScrollView) findViewById(R.id.multiple_choice_scrollview);
		mScrollView.setSmoothScrollingEnabled(true);

		((LinearLayout) buttonList.get(correctIndex).getParent())
				.setBackgroundColor(getResources().getColor(R.color.correct_quiz));
		((Button) buttonList.get(correctIndex)).setBackgroundColor(getResources().getColor(R.color.correct_quiz));

		// do not animate if the correct and the selected answer are already the two top answers
		if( (correctIndex == 0 && selectedIndex == 1) || (selectedIndex == 0 && correctIndex == 1))
		{
			return;
		}
		
		TranslateAnimation topCorrect, topSelected;

		int diff = 0;
		// Sums height plus a 2-pixel gap for every button above the correct one. Example with
		// 100-pixel buttons, correct at 2 and selected at 3: diff = 204, selectedDiff = 306.
		for (int index = 0; index <= correctIndex; index++) {
			if (buttonList.get(correctIndex) != buttonList.get(index)) {
				diff += buttonList.get(index).getHeight() + 2;
			}
		}

		int selectedDiff = 0;
		for (int index = 0; index <= selectedIndex; index++) {
			if (selectedAnswer != buttonList.get(index)) {
				selectedDiff += buttonList.get(index).getHeight() + 2;
			}
		}

		// The higher of the two rows moves to the top and the lower one's offset shrinks by that
		// row's height, so it lands just below. In the example selectedDiff becomes 206 while diff
		// stays 204.
		if(correctIndex < selectedIndex){
			selectedDiff -= buttonList.get(correctIndex).getHeight();
		}
		else{
			diff -= buttonList.get(selectedIndex).getHeight();
		}
	
		// A negative y delta moves the row up over 1000 ms, and fill-after keeps it drawn there
		// once the animation ends.
		topCorrect = new TranslateAnimation(0, 0, 0, -diff);
		topCorrect.setDuration(1000);
		topCorrect.setFillEnabled(true);
		topCorrect.setFillBefore(false);
		topCorrect.setFillAfter(true);

		topSelected = new TranslateAnimation(0, 0, 0, -selectedDiff);
		topSelected.setDuration(1000);
		topSelected.setFillEnabled(true);
		topSelected.setFillBefore(false);
		topSelected.setFillAfter(true);

		//Move to top, Animate
		if(correctIndex != 0) {
			((LinearLayout) buttonList.get(correctIndex).getParent()).startAnimation(topCorrect);
		}
		if(selectedIndex != 0){
			((LinearLayout) buttonList.get(selectedIndex).getParent()).startAnimation(topSelected);
		}

		// Scrolls back to the top so the two moved rows are in view.
		mScrollView.smoothScrollTo(0, 0);
	}
}
