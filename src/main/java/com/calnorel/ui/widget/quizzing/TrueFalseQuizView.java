/*
 * Builds the view for one true/false quiz question. It inflates a layout, fills the question side
 * from chunk 0 of the card display and the answer side from chunk 1 of the answer. Each side is
 * shown as an audio button, an image thumbnail and/or text. The two audio buttons share playback
 * through the hosting QuizActivity, so starting one resets the other's icon to play. When an
 * answer button is clicked, both answer buttons are disabled and audio stops. The pressed button
 * is then colored correct or wrong against the stored isTrue flag, and the result goes to the
 * OnQuestionAnsweredHandler.
 */
package com.calnorel.ui.widget.quizzing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.TrueFalseQuestion;
import com.calnorel.R;
import com.calnorel.ui.quiz.OnQuestionAnsweredHandler;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.widget.ZoomableImageView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

/**
 * Acts as the one click listener for both the True and the False button, telling them apart in
 * onClick by identity.
 */
public class TrueFalseQuizView extends LinearLayout implements ImageLoadingListener, View.OnClickListener {

    @SuppressWarnings("unused")
	private static final String TAG = TrueFalseQuizView.class.getSimpleName();
	private Context mContext;
	private Activity activity;
	private final QuizQuestion question;
	private final OnQuestionAnsweredHandler questionAnsweredHandler;

	private final Button trueButton;
	private final Button falseButton;
	private final ImageButton frontAudioImageButton; //Question
	private final ImageButton backAudioImageButton; //Answer
	/**
	 * Backgrounds captured at construction. An audio button whose current background state equals
	 * its saved state is treated as idle; any other state is treated as playing.
	 */
	private Drawable.ConstantState frontTermAudioImageConstantState;
	private Drawable.ConstantState backDefAudioImageConstantState;

	// Store whether the question is true or false.
	private boolean isTrue;
	
	/**
	 * The audio handlers and onClick cast mContext to QuizActivity, so context must be that
	 * activity or a ClassCastException follows.
	 */
	public TrueFalseQuizView(Context context, Activity activity, TrueFalseQuestion question,
			OnQuestionAnsweredHandler questionAnsweredHandler, int colNum)
			throws IllegalArgumentException {

		super(context);
		mContext = context;
		this.activity = activity;
		this.question = question;

		// Inflated with a null parent and then added as a child of this layout, so the
		// findViewById calls below search that inflated tree.
		addView(LayoutInflater.from(mContext).inflate(R.layout.fragment_quiz_true_false, null));

		// The handler must be non-null because onClick calls it without checking.
		if (questionAnsweredHandler == null) {
			throw new IllegalArgumentException("OnQuestionAnsweredHandler cannot be null");
		}
		this.questionAnsweredHandler = questionAnsweredHandler;

		trueButton = (Button) findViewById(R.id.true_button);
        trueButton.setOnClickListener(this);
        falseButton = (Button) findViewById(R.id.false_button);
        falseButton.setOnClickListener(this);

        //QUESTION
        TextView questionText = (TextView)findViewById(R.id.true_false_question_text);
        LinearLayout questionImageLayout = (LinearLayout)findViewById(R.id.true_false_question_image_container);
        LinearLayout questionAudioLayout = (LinearLayout)findViewById(R.id.true_false_question_audio_container);
        LinearLayout questionTextLayout = (LinearLayout)findViewById(R.id.true_false_question_text_container);
        frontAudioImageButton = (ImageButton)findViewById(R.id.frontAudioImageButton);
		
        //ANSWER
        TextView answerText = (TextView)findViewById(R.id.true_false_answer_text);
        LinearLayout answerImageLayout = (LinearLayout)findViewById(R.id.true_false_answer_image_container);
        LinearLayout answerAudioLayout = (LinearLayout)findViewById(R.id.true_false_answer_audio_container);
        LinearLayout answerTextLayout = (LinearLayout)findViewById(R.id.true_false_answer_text_container);
        backAudioImageButton = (ImageButton)findViewById(R.id.backAudioImageButton);
        
        //const states
        frontTermAudioImageConstantState = frontAudioImageButton.getBackground().getConstantState();
        backDefAudioImageConstantState = backAudioImageButton.getBackground().getConstantState();
        
        ZoomableImageView questionImageView = (ZoomableImageView) findViewById(R.id.true_false_question_image);
        ZoomableImageView answerImageView = (ZoomableImageView) findViewById(R.id.true_false_answer_image);
        
		//QUESTION
        final InputChunk questionChunk = (InputChunk) question.getCardDisplay().getChunks().get(0);
		final String questionImageUrl = questionChunk.getUrl();
		// A non-empty URL means media. An AUDIO sub type shows the audio container and hides the
		// image one, while any other sub type loads an image and hides audio. With no URL, both
		// containers are hidden.
		if(!StringUtils.isNullOrEmpty(questionImageUrl)) {
			
			if(questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
				questionAudioLayout.setVisibility(View.VISIBLE);
				questionImageLayout.setVisibility(View.GONE);
				frontAudioImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Idle: start this chunk's audio, show the stop icon here, and set the
						// answer button back to play so it no longer shows stop. Playing: stop
						// audio and restore the play icon.
						if(frontTermAudioImageConstantState.equals(v.getBackground().getConstantState())){
						((QuizActivity) mContext).playQuizAudioUrl(v, questionChunk.getUrl().toString());
						v.setBackgroundResource(R.drawable.stop_audio);
						//change the image
						backAudioImageButton.setBackgroundResource(R.drawable.play_audio);
						} else {
							((QuizActivity) mContext).stopAudio(); // stops playing audio
							v.setBackgroundResource(R.drawable.play_audio); //change the image
						}
					}
				});
			} else {
				questionAudioLayout.setVisibility(View.GONE);
				questionImageLayout.setVisibility(View.VISIBLE);
				// The inline image uses the URL from ImageUtils.getThumbnailUrl, while the raw
				// chunk URL goes to the zoom listener.
				ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(questionImageUrl), questionImageView);
				questionImageView.installZoomOnClickListener(questionImageUrl, activity);
			}
		} else {
			questionImageLayout.setVisibility(View.GONE);
			questionAudioLayout.setVisibility(View.GONE);
		}
				
		// Starts empty, so a null or empty chunk text and text that trims to nothing both hide the
		// text container below. Example: chunk text "<b>Paris</b>  " becomes a bold "Paris" after
		// fromHtml and the trailing-whitespace trim.
		CharSequence text = "";
		if(!StringUtils.isNullOrEmpty(((InputChunk) question.getCardDisplay().getChunks().get(0)).getText())) {
			text = StringUtils.trimTrailingWhitespace(Html.fromHtml(((InputChunk) question.getCardDisplay().getChunks().get(0)).getText()));	
		}
		// EQUATION chunks never show text here, even when text is present.
		if(questionChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION || StringUtils.isNullOrEmpty(text)) {
			questionTextLayout.setVisibility(View.GONE);
		} else {
			InputChunk tmpChunk = (InputChunk) question.getCardDisplay().getChunks().get(0);
			// If the raw HTML has list or blockquote closing tags, StringUtils.setTextFromHtml
			// renders it instead of the trimmed fromHtml result computed above.
			if(tmpChunk.getText().contains("</ol>") || tmpChunk.getText().contains("</ul>") || tmpChunk.getText().contains("</li>") || tmpChunk.getText().contains("</blockquote>")) {
				questionText.setText(StringUtils.setTextFromHtml(tmpChunk.getText()));
			} else {
				questionText.setText(text);
			}
		}
				
		//ANSWER
		final InputChunk answerChunk = (InputChunk) question.getAnswer().getChunks().get(1);
		final String answerImageUrl = answerChunk.getUrl();
		if(!StringUtils.isNullOrEmpty(answerImageUrl)) {
			if(answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
				answerAudioLayout.setVisibility(View.VISIBLE);
				answerImageLayout.setVisibility(View.GONE);
				backAudioImageButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same toggle as the question button, compared against the answer's saved
						// background, and it resets the question button to play.
						if(backDefAudioImageConstantState.equals(v.getBackground().getConstantState())){
						((QuizActivity) mContext).playQuizAudioUrl(v, answerChunk.getUrl().toString());
						v.setBackgroundResource(R.drawable.stop_audio);
						//change the image
						frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
						} else {
							((QuizActivity) mContext).stopAudio(); // stops playing audio
							v.setBackgroundResource(R.drawable.play_audio); //change the image
						}
					}
				});
			} else {
				answerAudioLayout.setVisibility(View.GONE);
				answerImageLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(ImageUtils.getThumbnailUrl(answerImageUrl), answerImageView);
				answerImageView.installZoomOnClickListener(answerImageUrl, activity);
			}
		} else {
			answerImageLayout.setVisibility(View.GONE);
			answerAudioLayout.setVisibility(View.GONE);
		}
		
		CharSequence answer = "";
		if(!StringUtils.isNullOrEmpty(((InputChunk) question.getAnswer().getChunks().get(1)).getText())) {
			answer = StringUtils.trimTrailingWhitespace(Html.fromHtml(((InputChunk) question.getAnswer().getChunks().get(1)).getText()));	
		}
		if(answerChunk.getSubType() == ChunkBase.CHUNK_SUB_TYPE.EQUATION || StringUtils.isNullOrEmpty(answer)) {
			answerTextLayout.setVisibility(View.GONE);
		} else {
			InputChunk tmpChunk = (InputChunk) question.getAnswer().getChunks().get(1);
			if(tmpChunk.getText().contains("</ol>") || tmpChunk.getText().contains("</ul>") || tmpChunk.getText().contains("</li>") || tmpChunk.getText().contains("</blockquote>")) {
				answerText.setText(StringUtils.setTextFromHtml(tmpChunk.getText()));
			} else {
				answerText.setText(answer);
			}
		}

		// Read once here; onClick scores the pressed button against this value.
		isTrue = question.isTrueOrFalse();
	}

	/**
	 * Required by ImageLoadingListener; none of these loading callbacks does anything.
	 */
	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onClick(View v) {
		// Disabling both buttons first means further clicks on either are ignored, so the question
		// is scored from the first click only.
		trueButton.setEnabled(false);
		falseButton.setEnabled(false);

		// Audio Stop
		((QuizActivity) mContext).stopAudio();
		// Any playing clip is stopped and both audio buttons are reset to play before the answer
		// is scored.
		frontAudioImageButton.setBackgroundResource(R.drawable.play_audio);
		backAudioImageButton.setBackgroundResource(R.drawable.play_audio);		
		
		// Only the pressed button is recolored. Example: if isTrue is false and False is pressed,
		// the button gets correct_quiz and reports !false = true; pressing True instead gives
		// wrong_quiz and reports false.
		if(v == falseButton) {
			if(!isTrue) {
				falseButton.setBackgroundColor(getResources().getColor(R.color.correct_quiz));
				falseButton.setTextColor(getContext().getResources().getColor(R.color.white));
			} else {
				falseButton.setBackgroundColor(getResources().getColor(R.color.wrong_quiz));
				falseButton.setTextColor(getContext().getResources().getColor(R.color.white));
			}
			// The second argument is whether the choice was right; both branches pass true as the
			// third.
			questionAnsweredHandler.questionAnswered(question, !isTrue, true);
		} else if(v == trueButton){
			if(isTrue) {
				trueButton.setBackgroundColor(getResources().getColor(R.color.correct_quiz));
				trueButton.setTextColor(getContext().getResources().getColor(R.color.white));
			} else {
				trueButton.setBackgroundColor(getResources().getColor(R.color.wrong_quiz));
				trueButton.setTextColor(getContext().getResources().getColor(R.color.white));
			}
			questionAnsweredHandler.questionAnswered(question, isTrue, true);
		}		
	}
}
