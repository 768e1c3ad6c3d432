/*
 * Builds one short-answer quiz card and grades it. The question text, image or audio comes from
 * the first chunk of the card display, and the answer image or audio from the second. The answer
 * string becomes a row of FillInTheBlankAnswer letter boxes. The two audio buttons share the
 * activity's player and reset each other's icons, so only one can show the stop icon. On submit,
 * the boxes are coloured against the letters-and-digits answer, and the result goes to the
 * OnQuestionAnsweredHandler after a delay.
 */
package com.calnorel.ui.widget.quizzing.shortAnswer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.calnorel.R;
import com.calnorel.ui.quiz.OnQuestionAnsweredHandler;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.widget.ZoomableImageView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;

public class ShortAnswerQuizView extends FrameLayout implements View.OnClickListener {

	private static final String TAG = ShortAnswerQuizView.class.getSimpleName();

	private final FillInTheBlankAnswer answerBoxes;
	private final Button submitButton;
	private final ShortAnswerQuestion question;
	private final Activity activity;
	private Handler delayHandler;
	private final OnQuestionAnsweredHandler questionAnsweredHandler;
	private final ImageButton questionAudioImageButton;
	private final ImageButton answerAudioImageButton;
	private Context mContext;
	/**
	 * Captured from the layout's backgrounds at construction; the click handlers compare against
	 * these to tell whether a button still shows its starting icon.
	 */
	private Drawable.ConstantState questionAudioImageConstantState;
	private Drawable.ConstantState answerAudioImageConstantState;

	public ShortAnswerQuizView(Context context, final Activity activity, final ShortAnswerQuestion question,
			OnQuestionAnsweredHandler onQuestionAnsweredHandler, int questionCount) throws IllegalArgumentException {
		super(context);
		this.mContext = context;
		this.question = question;
		this.activity = activity;

		delayHandler = new Handler();

		LayoutInflater li = LayoutInflater.from(context);
		View view = li.inflate(R.layout.fragment_quiz_short_answer, null);
		addView(view);

		// The check runs only after the layout has been inflated and added, so a null handler
		// still fails construction with IllegalArgumentException.
		if (onQuestionAnsweredHandler == null) {
			throw new IllegalArgumentException("OnQuestionAnsweredHandler cannot be null");
		}
		questionAnsweredHandler = onQuestionAnsweredHandler;

		submitButton = (Button) view.findViewById(R.id.fill_in_blank_submit);
		submitButton.setOnClickListener(this);

		View boxLayout = view.findViewById(R.id.fill_in_blank_view);
		final LinearLayout questionImageContainer = (LinearLayout) view.findViewById(R.id.short_answer_question_image_container);
		final LinearLayout questionAudioContainer = (LinearLayout) view.findViewById(R.id.short_answer_question_audio_container);
		LinearLayout questionTextContainer = (LinearLayout) view.findViewById(R.id.short_answer_question_text_container);
		questionAudioImageButton = (ImageButton) view.findViewById(R.id.questionAudioImageButton);
		questionAudioImageConstantState = questionAudioImageButton.getBackground().getConstantState();

		final LinearLayout answerImageContainer = (LinearLayout) view.findViewById(R.id.short_answer_answer_image_container);
		final LinearLayout answerAudioContainer = (LinearLayout) view.findViewById(R.id.short_answer_answer_audio_container);
		answerAudioImageButton = (ImageButton) view.findViewById(R.id.short_answer_answer_audio_imgbtn);
		answerAudioImageConstantState = answerAudioImageButton.getBackground().getConstantState();

		final ZoomableImageView questionImageView = (ZoomableImageView) view.findViewById(R.id.short_answer_question_image);
		// Both chunks are cast to InputChunk, so the card display must hold at least two chunks of
		// that type.
		final InputChunk questionInputChunk = (InputChunk) question.getCardDisplay().getChunks().get(0);
		TextView tv = (TextView) view.findViewById(R.id.question_text);
		
		if (StringUtils.isNullOrEmpty(questionInputChunk.getText())) {
			questionTextContainer.setVisibility(View.GONE);
		} else {

			String text = questionInputChunk.getText();
			//check for lists and blockquotes
			if(text.contains("</ol>") || text.contains("</ul>") || text.contains("</li>") || text.contains("</blockquote>")) {
				tv.setText(StringUtils.setTextFromHtml(text));
				} else {
					tv.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(questionInputChunk.getText())));
				}
		}

		String questionImageUrl = questionInputChunk.getUrl();
		if (!StringUtils.isNullOrEmpty(questionImageUrl)) {
			// A URL on an AUDIO chunk shows the audio button. Any other subtype is treated as an
			// image: the thumbnail URL is displayed, and the full URL is used for zooming.
			if (questionInputChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
				questionAudioContainer.setVisibility(View.VISIBLE);
				questionImageContainer.setVisibility(View.GONE);
				questionAudioImageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Equal constant states mean the button shows its layout icon, so a click
						// starts playback, switches this button to stop and resets the answer
						// button to play. Any other state stops the audio and puts back the play
						// icon.
						if (questionAudioImageConstantState.equals(view.getBackground().getConstantState())) {
							((QuizActivity) mContext).playQuizAudioUrl(view, questionInputChunk.getUrl().toString());
							view.setBackgroundResource(R.drawable.stop_audio);
							answerAudioImageButton.setBackgroundResource(R.drawable.play_audio);
						} else {
							((QuizActivity) mContext).stopAudio();
							view.setBackgroundResource(R.drawable.play_audio);
						}
					}
				});
			} else {
				questionAudioContainer.setVisibility(View.GONE);
				questionImageContainer.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(questionImageUrl), questionImageView);
				questionImageView.installZoomOnClickListener(questionImageUrl, activity);
			}

		} else {
			questionAudioContainer.setVisibility(View.GONE);
			questionImageContainer.setVisibility(View.GONE);
		}

		// Equation chunks hide the text area even when they carry text. So does text that came out
		// empty after HTML conversion.
		if (questionInputChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION || StringUtils.isNullOrEmpty(tv.getText().toString())) {
			questionTextContainer.setVisibility(View.GONE);
		}

		final ZoomableImageView answerImageView = (ZoomableImageView) view.findViewById(R.id.short_answer_answer_image);
		final InputChunk answerInputChunk = (InputChunk) question.getCardDisplay().getChunks().get(1);

		String answerImageUrl = answerInputChunk.getUrl();
		if (!StringUtils.isNullOrEmpty(answerImageUrl)) {
			// Same audio-or-image choice as for the question, using the answer chunk's URL.
			if (answerInputChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
				answerAudioContainer.setVisibility(View.VISIBLE);
				answerImageContainer.setVisibility(View.GONE);
				answerAudioImageButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						// Mirrors the question button's toggle, but resets the question button's
						// icon when playback starts.
						if (answerAudioImageConstantState.equals(view.getBackground().getConstantState())) {
							((QuizActivity) mContext).playQuizAudioUrl(view, answerInputChunk.getUrl().toString());
							view.setBackgroundResource(R.drawable.stop_audio);
							questionAudioImageButton.setBackgroundResource(R.drawable.play_audio);
						} else {
							((QuizActivity) mContext).stopAudio();
							view.setBackgroundResource(R.drawable.play_audio);
						}
					}
				});
			} else {
				answerAudioContainer.setVisibility(View.GONE);
				answerImageContainer.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(answerImageUrl), answerImageView);
				answerImageView.installZoomOnClickListener(answerImageUrl, activity);
			}
		} else {
			answerAudioContainer.setVisibility(View.GONE);
			answerImageContainer.setVisibility(View.GONE);
		}

		answerBoxes = new FillInTheBlankAnswer(context, view, question.getAnswer().toCharArray());
		// Ready is set only after the boxes exist, so focus moves forward on typing only from here
		// on.
		answerBoxes.setReady(true);
	}

	/**
	 * When the submit button is clicked, stop any audio and disable the button. Compare the user's answer with the
	 * correct answer. If the answer is right, mark all boxes correct. Otherwise, mark each box correct or wrong and
	 * put the correct letter into each wrong box. The result is reported after a delay.
	 */
	@Override
	public void onClick(View v) {
		//stop any audio currently playing, reset image icons
		((QuizActivity) mContext).stopAudio();
		// Both icons are reset because stopAudio ends whichever clip was playing.
		questionAudioImageButton.setBackgroundResource(R.drawable.play_audio);
		answerAudioImageButton.setBackgroundResource(R.drawable.play_audio);

		//disable submit button
		v.setEnabled(false); 
		// A disabled button takes no further clicks, so each card reports its result once.
		v.setBackgroundColor(getResources().getColor(R.color.blue));

		// Holds only the answer's letters and digits, one per box. For example, "New York" gives
		// "NewYork", and an input of "newyork" passes the trimmed, case-insensitive check below.
		String correctAnswer = answerBoxes.getBoxMatchedAnswer();
		String userInput = answerBoxes.getUserInput();
		
		//check if answer is same as correct
		final boolean correct = userInput.trim().equalsIgnoreCase(correctAnswer);
		
		char[] correctArray = correctAnswer.toCharArray(); // answer as a char array
		// A wrong answer adds 20 ms per box, so 7 boxes wait 2140 ms and show the corrections
		// longer.
		int correctDelay = 2000; // delay before submit changes to proceed
		ArrayList<EditText> boxes = answerBoxes.getBoxes();
		String boxInput, correctChar;

		// if answer is correct, mark all the boxes correct
		if(correct) {
			for(EditText e: answerBoxes.getBoxes()) {
				e.setBackgroundResource(R.drawable.fillintheblankbox_correct);
			}
		} else {
			// if answer is incorrect, set delay time to new value, mark each matching box correct,
			// and set each other box to the correct letter and mark it wrong
			correctDelay = 2000 + (boxes.size() * 20);

			// Box i matches character i of correctArray, because each box was created together
			// with exactly one appended answer character, so both have the same length.
			for(int i=0; i < boxes.size(); i++) {
				boxInput = boxes.get(i).getText().toString().trim();
				correctChar = String.valueOf(correctArray[i]);

				if(boxInput.equalsIgnoreCase(correctChar)) {
					boxes.get(i).setBackgroundResource(R.drawable.fillintheblankbox_correct);
				} else {
					if(i < correctArray.length) {
						// A wrong box is overwritten with the expected character and then marked
						// wrong, so the user sees the right answer in place.
						boxes.get(i).setText(String.valueOf(correctArray[i]));
					}

					boxes.get(i).setBackgroundResource(R.drawable.fillintheblankbox_wrong);
				}
			}
		}

		// The outcome is passed on only after the delay, which leaves the coloured boxes on screen
		// until then.
		delayHandler.postDelayed(new Runnable() {
			@Override 
			public void run() {
				questionAnsweredHandler.questionAnswered(question, correct, false);
			}
		}, correctDelay);
	}
}
