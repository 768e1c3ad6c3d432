/*
 * Runs a paged quiz over a QuizCarousel of questions tied to the active ScoringSession, restoring
 * the position from saved instance state or from the "sb_preferences" file, or fetching a fresh
 * Quiz with loader 20. Answers come in through questionAnswered, which marks the question, posts
 * its score on a background thread, refreshes the question label and score bar, and schedules a
 * delayed page advance. finishAndReturn is the exit path: it tallies answered questions into a
 * StudyResultParcelable result, unregisters the network listener and finishes. onPause writes the
 * carousel and pager index to shared preferences so that a resumed session can rebuild the pager.
 */
package com.calnorel.ui.quiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Tracker;
import com.sb.data.client.quiz.Quiz;
import com.sb.data.client.quiz.question.QuizQuestion;
import com.sb.data.client.quiz.question.ShortAnswerQuestion;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.loader.QuizLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Scoring;
import com.calnorel.quiz.QuizUtils;
import com.calnorel.ui.activity.SbAbstractActivity;
import com.calnorel.ui.deckpage.StudyResultParcelable;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Primary view class for the quiz.  Pages through the QuizQuestion objects of a QuizCarousel and their
 * corresponding views.
 * 
 * @see QuizAdapter
 * @see QuizCarousel
 *
 */
public class QuizActivity extends SbAbstractActivity implements
        SbLoaderCallbacks<Quiz>, OnQuestionAnsweredHandler,
        ViewPager.OnPageChangeListener, INetworkStateListener, QuizScoreAdapter.Callbacks {

    private static final String TAG = QuizActivity.class.getSimpleName();

    /**
     * Base wait in milliseconds before the pager moves on after an answer; advancePage lengthens,
     * shortens or zeroes it by question type.
     */
    private static final int PAGE_CHANGE_WAIT_LENGTH = 2500;

    private Tracker tracker;
    private QuizViewPager quizPager;
    private QuizAdapter quizAdapter;
    private TextView progressTotal;
    /**
     * Shows the 1-based question number written by updateQuestionCount.
     */
    TextView questionCountLabel;

    /**
     * Replaced whole when restored from the bundle or from preferences, or when the loader
     * delivers a Quiz; saved in onPause and onSaveInstanceState.
     */
    private QuizCarousel quizCarousel;
    /**
     * Pager position to restore at startup, taken from saved state, from preferences, or from the
     * count of cards already scored.
     */
    private int currentItem;

    /**
     * Comes from ScoringSession.getActiveSession(); its session ID is used for loading, for each
     * score post and for the result extra.
     */
    private ScoringSession scoringSession;

    private QuizScoreAdapter quizScoreAdapter;

    private Handler delayHandler;

    private Context context;

    /**
     * Set by questionAnswered and cleared in onPageSelected, so that handler can tell a page
     * change after an answer from a plain swipe.
     */
    private boolean currentQuestionAnswered;

    /**
     * Set by advancePage when the answered page is the last one; once true, a later
     * questionAnswered call exits at once and finishAndReturn sends the Amplitude event.
     */
    private boolean finished;

    /**
     * True after a rebuild from saved instance state; stops onPageSelected from treating the
     * restore as a skip until onResume or the next delayed advance clears it.
     */
    private boolean orientationChanged;
    
    private QuizUtils quizUtils;
    
    /**
     * Three flags from the "SESSION_PREFERENCES" extra, passed as the three question-type switches
     * to QuizLoader and handed back unchanged in the result intent.
     */
    boolean[] questionTypes;
    
    /**
     * True when the active session already holds scored cards at startup, which selects the
     * shared-preferences restore path in onCreate.
     */
    private boolean isResumedSession;
    
    private String token;

    /**
     * Shown by onCreateLoader while the quiz loads; dismissing it triggers the one-time swipe
     * help.
     */
    private ProgressDialog loadingCardsProgressDialog;
	/**
	 * True between onResume and onPause; networkStateChanged shows its dialog only while this is
	 * set.
	 */
	private boolean mIsRunning;
	private boolean isOnline;
	private SbAudioPlayer mAudioPlayer;
	/**
	 * The play button whose background is reset to the play icon when playback completes, fails,
	 * or the activity stops.
	 */
	private View playBtnView;
	private View playBtn2View;
    
    /**
     * Read from the intent's creator extra and reported in the Amplitude finish event.
     */
    private boolean isMine = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        tracker = ((SbApplication)getApplicationContext()).getGaTracker();
    
    
		setContentView(R.layout.activity_quiz);
		// On the resumed path with an empty saved carousel, this snapshot decides whether an
		// existing loader is reused or a restart is forced.
		isOnline = NetworkReceiver.isOnline();
		
		token = PreferenceUtils.getToken();
    	
		// Stays registered until finishAndReturn removes it; meanwhile networkStateChanged
		// receives connectivity changes.
		NetworkReceiver.addNetworkStateListener(this);
		mAudioPlayer = new SbAudioPlayer();
		
	    quizPager = (QuizViewPager) findViewById(R.id.quizPager);
	    progressTotal = (TextView) findViewById(R.id.quiz_progress_count);
        questionCountLabel = (TextView) findViewById(R.id.question_count_label);

	    quizCarousel = new QuizCarousel();
	    quizUtils = new QuizUtils();
	    
	    delayHandler = new Handler();
	    
	    context = this;
	  
	    Bundle bundle = getIntent().getExtras();
	    if(bundle != null) {
	    	
	    	isMine = bundle.getBoolean(AmplitudeProp.creator.name());
	    	scoringSession = ScoringSession.getActiveSession();

	    	// With no active session the activity ends before building any pager, and
	    	// finishAndReturn sets no result because scoringSession is null. A session counts as
	    	// resumed when its correct and incorrect cards add up to more than zero, for example 3
	    	// plus 2 gives 5.
	    	if (this.scoringSession == null) {
	    		finishAndReturn();
	    		return;
            }  else if (scoringSession.getCorrectCards() != null && scoringSession.getCorrectCards().size() 
		    		+ scoringSession.getIncorrectCards().size() > 0) {
	    		isResumedSession = true;
	    	}
	    }
	    
	    // A configuration-change rebuild: the carousel comes back from the bundle, falling back to
	    // an empty one, and orientationChanged keeps onPageSelected from counting the restore as a
	    // skip.
	    if (savedInstanceState != null) {
	    	quizCarousel = (QuizCarousel)savedInstanceState.getSerializable("QUIZ_CAROUSEL");
	    	if (quizCarousel == null) {
	    	   quizCarousel = new QuizCarousel();
	    	}
	    	scoringSession = ScoringSession.getActiveSession();
	    	currentItem = savedInstanceState.getInt("CURRENT_SESSION_INDEX");
	    	currentQuestionAnswered = savedInstanceState.getBoolean("CURRENT_QUESTION_ANSWERED");
	    	orientationChanged = true;
	    	initializePagerAndAdapter(currentItem);
	    } else {
	    	
	    	// A resumed session prefers the saved pager index; otherwise it starts at the number
	    	// of scored cards, so 3 correct and 2 incorrect give page 5, the first question not
	    	// yet scored.
	    	if (isResumedSession) {
	    		SharedPreferences sharedPreferences = getSharedPreferences(
	    				"sb_preferences", MODE_PRIVATE);
	    		if (sharedPreferences.contains("CURRENT_SESSION_INDEX")) {
	    			currentItem = sharedPreferences.getInt(
	    					"CURRENT_SESSION_INDEX", 0);
	    		} else {
			    	currentItem = scoringSession.getCorrectCards().size() + scoringSession.getIncorrectCards().size();
			    }
	    	
		    	if (sharedPreferences.contains("QUIZ_CAROUSEL")) {
	    			String carouselJson = sharedPreferences.getString("QUIZ_CAROUSEL", "");
		    		// An empty saved string means no carousel was stored. Online, the loader
		    		// starts only if no loader 20 exists yet; offline, a restart is always forced.
		    		if (!carouselJson.equals("")) {
		    			try {
							// On an IOException the carousel is cleared and the quiz is fetched again, so
							// the page index read above is only used if parsing succeeds.
							quizCarousel = QuizCarousel.createFromJsonString(carouselJson);
							if (quizCarousel != null) {
								Log.d(TAG, "Successfully loaded carousel of " + quizCarousel.getQuestionCount() +
										" questions (size " + quizCarousel.size() + ") from shared prefs");
							}
						} catch (IOException e) {
							Log.e(TAG, "Failed to load quiz from shared preferences", e);
							quizCarousel = null;
						}
		    			if (quizCarousel != null) { 
	    					Log.d("currentItem: ", Integer.toString(currentItem));
	    					initializePagerAndAdapter(currentItem);
	    				} else {
		    				quizCarousel = new QuizCarousel();
		    				// restartLoader drops any earlier loader 20, so a fresh quiz is
		    				// fetched instead of a cached result.
		    				getSupportLoaderManager().restartLoader(20, bundle, this).forceLoad();
		    			}
		    		} else {
		    			if (isOnline) {
		    				LoaderManager loaderManager = getSupportLoaderManager(); 
		    				Loader<String> quizLoader = loaderManager.getLoader(20);
			    			if (quizLoader == null) { 
			    				Log.d(TAG, "Quiz loader is null, loading quiz");
			    				loaderManager.initLoader(20, bundle, this).forceLoad();
			    			}			
		    			} else {
		    				if (scoringSession == null) {
		    					return;
		    				}
		    				LoaderManager loaderManager = getSupportLoaderManager(); 
		    				loaderManager.restartLoader(20, bundle, this).forceLoad(); 
		    			}
		    		}
				} else {
					// Nothing was saved on this device, so the quiz is fetched as for an empty carousel.
					getSupportLoaderManager().restartLoader(20, bundle, this).forceLoad();
				}
			}
	    	else {
		    	// A fresh start resets all restore flags and begins at page 0. initLoader reuses
		    	// an existing loader 20, so a fetch starts only when none exists; 20 is the only
		    	// id onCreateLoader handles.
		    	currentQuestionAnswered = false;
		    	orientationChanged = false;
		    	isResumedSession = false;
		    	
		    	quizCarousel = new QuizCarousel();
		    	
		    	currentItem = 0;	    	
	    	
		    	LoaderManager loaderManager = getSupportLoaderManager(); 
		    	Loader<String> quizLoader = loaderManager.getLoader(20);
		    	if (quizLoader == null) { 
		    		Log.d(TAG, "Quiz loader is null, loading quiz");
		    		loaderManager.initLoader(20, bundle, this).forceLoad();
		    	}
	    	}
	    }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	this.mIsRunning = false;
    	// Saving here keeps the latest page index on disk, which is what onCreate reads for a
    	// resumed session.
    	saveToSharedPreferences();      
        // Intercom in-app messages are hidden while the quiz is in front (see onResume) and shown
        // again on pause.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);

    }
    
    /**
     * Writes the three keys that onCreate's resumed path reads. Any failure, including serializing
     * the carousel, is logged and nothing is committed.
     */
    private void saveToSharedPreferences() {
    	SharedPreferences sharedPreferences = getSharedPreferences("sb_preferences", MODE_PRIVATE);
    	SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
    	
    	try {
			sharedPrefsEditor.putString("QUIZ_CAROUSEL", quizCarousel.toJsonString());
			// Stores the raw pager position, which onCreate later passes straight to
			// initializePagerAndAdapter.
			sharedPrefsEditor.putInt("CURRENT_SESSION_INDEX", quizPager.getCurrentItem());
			sharedPrefsEditor.putString("SESSION_TYPE", SessionType.QUIZ.toString());
			sharedPrefsEditor.commit();
		} catch (Throwable e) {
			Log.e(TAG, "Failed to save quiz to shared preferences", e);
		}
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	this.mIsRunning = true;
    	// Clears the restore flag so swipes after a rebuild count as skips again.
    	orientationChanged = false;
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }
    
    /**
     * create audio player and attempt to play file.
     * @param view Play Button view
     * @param audioUrl Audio file
     */
	public void playQuizAudioUrl(View view, String audioUrl) {

    	// Kept so the completion listener or the failure branch can reset this button's icon.
    	playBtnView = view;
    	
		if (mAudioPlayer != null) {
			// When playback cannot start, the icon is reset and an error dialog shown; otherwise
			// the icon resets when the active media player completes.
			if (mAudioPlayer.playAudioUrlAsync(audioUrl)) {
				
				mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						if (playBtnView != null) {
							playBtnView.setBackgroundResource(R.drawable.play_audio);
							playBtnView = null;
						}						
					}
				});
				
			} else {
				if (playBtnView != null) {
					playBtnView.setBackgroundResource(R.drawable.play_audio);
					playBtnView = null;
				}
				handleUrlError();
			}
		}
	}
	
	/**
	 * Stop any audio that is playing.
	 */
	public void stopAudio() {
		
		// Drops the button references without resetting their icons, unlike onStop.
		if (mAudioPlayer != null) {
			mAudioPlayer.stopAndResetAudio();
			playBtnView = null;
			playBtn2View = null;
		}
		
	}
	
    /**
     * Non-cancelable dialog whose OK button only dismisses it.
     */
    private void handleUrlError() {

    	// display alertdialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	
	    //Setting Dialog Title
	    alertDialog.setTitle(R.string.audio_file_problem);
	
	    //Setting Dialog Message
	    alertDialog.setMessage(R.string.audio_could_not_play);
	
	    alertDialog.setCancelable(false);
	    
	    //On Pressing OK button
	    alertDialog.setPositiveButton(R.string.ok,
	    	new DialogInterface.OnClickListener() {
	
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    }
	    	});
		
	    // Showing Alert Message
	    alertDialog.create().show();
	}



	@Override
	protected void onStop() {
		
		super.onStop();
		
		// stop audio
		if (mAudioPlayer != null) {
			// Stops playback and resets both play buttons to the play icon so no view is left
			// showing a playing state.
			mAudioPlayer.stopAndResetAudio();
			if (playBtnView != null) {
				playBtnView.setBackgroundResource(R.drawable.play_audio);
				playBtnView = null;		
			}
			if (playBtn2View != null) {
				playBtn2View.setBackgroundResource(R.drawable.play_audio);
				playBtn2View = null;		
			}
		}
		
	}
	
	@Override
	public void onBackPressed() {

		// Asks for confirmation only when at least one question is answered; choosing finish goes
		// through finishAndReturn so the result is still set.
		if ( ( scoringSession != null ) && isAnyQuestionAnswered() ) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(Html.fromHtml(getString(R.string.finish_quiz_get_score)))
			.setPositiveButton(getString(R.string.finish), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finishAndReturn();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					// user cancelled the back, return to quiz
				}
			});
			builder.create().show();			
		} else {
			finishAndReturn();
		}
	}
	
	
	/*
	 * Returns true if any question has been answered
	 */
	protected boolean isAnyQuestionAnswered(){
		
		// Delegates to the carousel, which tracks each question's answered flag.
		return quizCarousel.isAnyQuestionAnswered();
	}
    
    
    /**
     * Binds the score list to the carousel's questions and shows the total count; the list is
     * display only, with no clicks, scroll bars or fading edge.
     */
    private void initializeScoreBar(int currentCount) {
    	ListView lv = (ListView) findViewById(R.id.quiz_score_bar);
    	progressTotal.setText(Integer.toString(quizCarousel.getQuestionCount()));
    	if (this == null || lv == null) {
    		return;
    	}
    	lv.setDividerHeight(0);
    	lv.setClickable(false);
    	lv.setVerticalScrollBarEnabled(false);
    	lv.setHorizontalScrollBarEnabled(false);
    	lv.setVerticalFadingEdgeEnabled(false);
    	
    	quizScoreAdapter = new QuizScoreAdapter(this, quizCarousel.getQuestions(), this);
    	if (quizScoreAdapter != null) {
    		lv.setAdapter(quizScoreAdapter);
    	}
    	
    	// When restored past the first page, the pager views and the label are refreshed, with the
    	// pager position mapped to a question number through quizCarousel.indexOf.
    	if (currentCount > 0) {
    		reloadProgressBar();
            updateQuestionCount(quizCarousel.indexOf(currentCount));
        }
    }
    
    private void reloadProgressBar() {
    	// Redraws the pager pages, not the score list.
    	quizAdapter.notifyDataSetChanged();
    }

	@Override
	public void questionAnswered(QuizQuestion question, boolean isCorrect,
			boolean longDelay) {
		Log.i(TAG, "selected a button");
		// The handler path from question views always animates to the next page.
		this.questionAnswered(question, isCorrect, longDelay, true);
	}

	/**
	 * The flags are set before scoreQuestion because it reads isCorrect at once. resume passes
	 * false for animatePageChange so it can mark questions without moving the pager.
	 */
	public void questionAnswered(final QuizQuestion question, final boolean isCorrect, boolean longDelay, boolean animatePageChange) {
		question.setCorrect(isCorrect);
		question.setAnswered(true);
		question.setTouched(true);
		currentQuestionAnswered = true;
		scoreQuestion(question);
        if (finished) {
            finishAndReturn();
        } else {
            //this will update the question count 
            onSelectedQuestionChange();

            if (animatePageChange) {
                advancePage(longDelay, question, isCorrect);
            }
        }
	}		

    /**
     * Block of tasks to run when a new question is selected
     */
    private void onSelectedQuestionChange() {
        // update the question count
        try {
            // Any failure in the index lookup or keyboard hiding is swallowed, so the lists below
            // still refresh.
            int questionNumber = getCurrentQuestionIndex();
            updateQuestionCount(questionNumber);

            // if the question is not a written question, 
            //   this will ensure keyboard is not active
            if (!(quizCarousel.get(questionNumber) instanceof ShortAnswerQuestion)) {
                Log.d(TAG,"onSelectedQuestionChange: hiding keyboard");
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                boolean isKeyboardHidden = imm.hideSoftInputFromWindow(quizPager.getWindowToken(), 0);
                Log.d(TAG,"onSelectedQuestionChange:   returned " + isKeyboardHidden); 
            }
        } catch (Exception ex) {
        // swallow exceptions here    
        }

        // refresh the list to reflect question touched
        if (!quizCarousel.canGrow()) {
            quizAdapter.notifyDataSetChanged();
        }
        
        // refresh the list to reflect the question answered
        quizScoreAdapter.notifyDataSetChanged();
    }

    private void updateQuestionCount(int questionNumber) {
        // Converts the 0-based index to a 1-based label, so index 4 shows 5 after the question
        // string.
        questionCountLabel.setText(getString(R.string.question_space) + ' ' + String.valueOf(questionNumber + 1));
    }
	
	/**
	 * Correctness is captured before the thread starts. The post happens only if the device is
	 * online when the thread runs; an offline answer is not posted, and an SbException is logged
	 * only.
	 */
	public void scoreQuestion(QuizQuestion question) {
		
		final boolean correct = question.isCorrect();
		
		// thread to perform score post
		new Thread (new Runnable() {	
			
			@Override
			public void run() {
				
				try {
					
					if (NetworkReceiver.isOnline()) {
						
						Scoring.postScore(PreferenceUtils.getToken(), scoringSession.getSessionID(), question.getCardDisplay().getEntityKey().getId(), correct);
					}
					
				} catch (SbException ex) {
					// swallow this
					Log.e(TAG, "Error posting score", ex );
				}
			}
		}).start();
	}	

    /**
     * Waits: wrong multiple choice 4500 ms, wrong true/false 2000 ms, correct multiple choice or
     * true/false 2500 ms, any other type 2500 ms with longDelay or 0 without. Paging stays off
     * until onPageSelected turns it back on.
     */
    public void advancePage(boolean longDelay, QuizQuestion question, boolean isCorrect) {
    	
    	int delay = PAGE_CHANGE_WAIT_LENGTH;
        int defaultDelay = longDelay ? PAGE_CHANGE_WAIT_LENGTH : 0;
    	
        quizPager.setPagingEnabled(false);
        if ( question.getType().toString().equals("MULTIPLE_CHOICE") ) {
        	if ( !isCorrect ) {
        		delay = 4500;
        	}
        } else if ( question.getType().toString().equals("TRUE_FALSE") ) {
        	if ( !isCorrect ) {
        		delay = 2000;
        	}
        } else {
        	delay = defaultDelay;
        }
        
        //if this is the last question, quiz finished.
        if (quizPager.getCurrentItem()+1 >= quizAdapter.getCount()){
        	finished = true;
        }
        
        delayHandler.postDelayed(new Runnable() {
            public void run() {
            	
                // The position is read again when the delay fires; on the last page it exits
                // instead of moving.
                if (quizPager.getCurrentItem() + 1 < quizAdapter.getCount()) {
                    quizPager.setCurrentItem(quizPager.getCurrentItem() + 1);
                }                
                else{
                	finishAndReturn();
                }
                orientationChanged = false;
            }
        }, delay);
    }
    
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {}
	
	/* Skip any unanswered questions */ 
	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, "Page selected: " + position);
		
		// A page change not caused by an answer or a restore, to a position above current minus
		// one, treats the page before it as skipped.
		if (!currentQuestionAnswered && !orientationChanged && position > this.quizPager.getCurrentItem() - 1) {
			skip(position-1);
		}
		currentQuestionAnswered = false;
        // Turns paging back on after advancePage disabled it.
        quizPager.setPagingEnabled(true);
	}

	/**
	 * Redraws the pager pages so a skipped page shows its current state.
	 */
	public void skip(int position) {
		//logic for unanswered questions should go here
		quizAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Replays a session's marks without paging, in the order skipped, correct, incorrect; indices
	 * are carousel positions, and each replayed answer also goes through scoreQuestion and posts
	 * again.
	 */
	public void resume(List<Integer> correctIndices, List<Integer> incorrectIndices, List<Integer> skippedIndices) {
		
		for (Integer index : skippedIndices) {
			skip(index);
		}
		
		for (Integer index : correctIndices) {
			questionAnswered(quizCarousel.get(index), true, false, false);
		}
		
		for (Integer index : incorrectIndices) {
			questionAnswered(quizCarousel.get(index), false, false, false);
		}
	}
	    
	@Override
	public void onPageScrollStateChanged(int state) {
		// The label, keyboard and lists are refreshed only once a scroll settles.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			onSelectedQuestionChange();
		}
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	 
        //call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
     	
        outState.putBoolean("QUIZ_FINISHED", finished);
        // These keys match the ones onCreate reads when savedInstanceState is present; the
        // carousel is saved whole as a Serializable.
        outState.putInt("CURRENT_SESSION_INDEX", quizPager.getCurrentItem());
	    outState.putBoolean("CURRENT_QUESTION_ANSWERED", currentQuestionAnswered);
	    outState.putString("SESSION_TYPE", SessionType.QUIZ.toString());	    
	    outState.putSerializable("QUIZ_CAROUSEL", quizCarousel);
    }
    
	@Override
	public void networkStateChanged(boolean isOnline) {
		
		// Only going offline, while the activity is running and not finishing, shows the offline
		// dialog.
		if(!this.mIsRunning || isOnline || this.isFinishing()) {
			return;
		}
	    
		// display alertdialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	
	    //Setting Dialog Title
	    alertDialog.setTitle(R.string.flipper_offlinemode_title);
	
	    //Setting Dialog Message
	    alertDialog.setMessage(R.string.flipper_offlinemode_text);
	
	    alertDialog.setCancelable(false);
	    
	    //On Pressing OK button
	    alertDialog.setPositiveButton(R.string.ok,
	    	new DialogInterface.OnClickListener() {
	
	    	    @Override
	    	    public void onClick(DialogInterface dialog, int which) {
	    	    }
	    	});
		
	    // Showing Alert Message
	    alertDialog.create().show();
		
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
	    // The quiz-end event is sent only on a real finish, not on a configuration-change destroy.
	    if (this.isFinishing()) {
            trackEvent(
                    EventCategory.QUIZ_VIEW,
                    EventAction.QUIZ_END
                    );
	    }
	    
	    // remove links to audio
	    if ( mAudioPlayer != null) {
	    	// The player is disposed and cleared so later audio calls skip their null-guarded
	    	// work.
	    	mAudioPlayer.dispose();
	    	mAudioPlayer = null;
	    }
	    
	}
	    
    public void finishAndReturn() {
    	//track event here since this is the only exit point
    	
    	if(finished) {
    		Map<String, Object> amplitudePropMap = new LinkedHashMap<String, Object>();
    		amplitudePropMap.put(AmplitudeProp.creator.name(), isMine);
    		amplitudePropMap.put(AmplitudeProp.cards.name(), quizAdapter.getCount());
    		
    		Utils.sendAmplitudeTracking(this, AmplitudeEvent.Study_Quiz, amplitudePropMap);
    	}
    	
    	
    	Intent output = new Intent();
    	// Only answered questions are tallied, so 7 answered with 5 correct gives 5 correct and 2
    	// incorrect, and unanswered ones count for neither. The result is set only when a session
    	// exists.
    	if (scoringSession != null ) {
    		int correctCount = 0, incorrectCount = 0;
    		for (QuizQuestion question : quizCarousel) {
    			if (question.isAnswered())
    				if (question.isCorrect()) {
    					correctCount++;
    				} else {
    					incorrectCount++;
    				}
    		}
    		output.putExtra("STUDY_RESULT", new StudyResultParcelable(incorrectCount, correctCount, scoringSession.getSessionID()));
    		output.putExtra("SESSION_PREFERENCES", questionTypes);
            QuizActivity.this.setResult(Results.STUDY_RESULT_QUIZ, output);	
    	}
    	// Unregisters the listener added in onCreate before finishing.
    	NetworkReceiver.removeNetworkStateListener(this);
    	this.finish();
    }
    
    @Override
    public Loader<SbLoaderResult<Quiz>> onCreateLoader(int id, Bundle args) {
    	// post to user that cards are loading
    	loadingCardsProgressDialog = ProgressDialog.show(QuizActivity.this, "", getString(R.string.starting_quiz), true, false);
    	loadingCardsProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				checkAndShowSwipeHelp();				
			}
		});

        if(!StringUtils.isNullOrEmpty(PreferenceUtils.getToken())) {
        	Log.d(TAG, "Logging: Quizzing onCreateLoader token: " + PreferenceUtils.getToken().toString());
        }
        switch(id) {
            case 20:
            	// The loader takes the session's bucket size and ID plus the three question-type
            	// flags from the extras.
            	questionTypes = (boolean[]) args.get("SESSION_PREFERENCES");
            	int size = scoringSession.getBucketSize();
            	QuizLoader quizLoader = new QuizLoader(this, PreferenceUtils.getToken(), 
            			scoringSession.getSessionID(), size, questionTypes[0], 
            			questionTypes[1], questionTypes[2] );
            	return quizLoader;
            default:
                // Any id other than 20 yields no loader.
                return null;
        }
    }

    /**
     * Display the swipe to skip help text if user has not seen it.
     */
	private void checkAndShowSwipeHelp() {
		SharedPreferences sharedPreferences = getSharedPreferences("sb_preferences", MODE_PRIVATE);
		// The flag is written before the animation runs, so the help appears at most once for this
		// preference file.
		if (!sharedPreferences.getBoolean("USER_HAS_SEEN_SWIPE_HELP", false)) {
			sharedPreferences.edit().putBoolean("USER_HAS_SEEN_SWIPE_HELP", true).commit();
			animateSwipeToSkipOnscreen();
		}
	}

    private void animateSwipeToSkipOnscreen() {
        final RelativeLayout swipeToSkipRelativeLayout = (RelativeLayout)findViewById(R.id.swipe_to_skip_layout);
    	final View contentView = findViewById(R.id.quiz_layout);
    	// The help slides in from the right edge to just left of centre: a 1080-wide content view
    	// and a 400-wide help layout give pauseX 540 - 120 = 420; a 1920-tall view and 200-tall
    	// layout give y 480 - 100 = 380.
    	final float pauseX = (float)(contentView.getWidth()/2 - swipeToSkipRelativeLayout.getWidth() * 0.3);
    	final float y = (float)(contentView.getHeight()/4 - swipeToSkipRelativeLayout.getHeight()/2);
        Animation translateAnimation = new TranslateAnimation(contentView.getWidth(), pauseX, y, y);
        translateAnimation.setDuration(1500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				swipeToSkipRelativeLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Chains the exit animation from the paused position.
				animateSwipeToSkipOffscreen(pauseX, y);
			}
		});
        swipeToSkipRelativeLayout.startAnimation(translateAnimation);
    }
    
    private void animateSwipeToSkipOffscreen(float pauseX, float y) {
    	final RelativeLayout swipeToSkipRelativeLayout = (RelativeLayout)findViewById(R.id.swipe_to_skip_layout);
    	// After a 2000 ms pause it slides from pauseX to its own width off the left edge over 750
    	// ms, then is hidden.
    	Animation translateAnimation = new TranslateAnimation(pauseX, -swipeToSkipRelativeLayout.getWidth(), y, y);
		translateAnimation.setDuration(750);
		translateAnimation.setStartOffset(2000);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				swipeToSkipRelativeLayout.setVisibility(View.GONE);
			}
		});
		swipeToSkipRelativeLayout.startAnimation(translateAnimation);
	}

    public void initializePagerAndAdapter(int index) {
    	quizAdapter = new QuizAdapter(context, this, quizCarousel);
        quizAdapter.setOnQuestionAnsweredHandler(this, this.quizPager);
        // Backward paging is disabled, so the user can only move forward.
        quizPager.setLeftPagingEnabled(false);
        quizPager.setAdapter(quizAdapter);
        quizPager.setOnPageChangeListener(this);
        // The listener is set before this call, so moving to a non-zero index can reach
        // onPageSelected.
        quizPager.setCurrentItem(index);
        progressTotal.setText(Integer.toString(quizCarousel.getQuestionCount()));
        initializeScoreBar(index);
    }
    
	@Override
	public void onLoadFinished(Loader<SbLoaderResult<Quiz>> loader,
			SbLoaderResult<Quiz> result) {
		
		// Dismissing the dialog fires its listener, which shows the swipe help; without a dialog
		// the help is checked directly.
		if(loadingCardsProgressDialog != null) {
			loadingCardsProgressDialog.dismiss();
		} else {
			checkAndShowSwipeHelp();
		}
		

		if (result != null) {
			
			Log.i(TAG, "quiz loader finished");
			Quiz data = result.getData();
			
    		if(data != null) {
    		
    			//prevent dupes of quiz cards
    			this.quizCarousel = new QuizCarousel(data.getQuizQuestions());

                boolean endQuiz = orientationChanged && currentQuestionAnswered;
                if (endQuiz) {
                    advancePage(false, null, false);
                }

                initializePagerAndAdapter(0);
			}
			else { // if data is null
				// With no quiz data the carousel is emptied and an error dialog offers only a way
				// back through finishAndReturn.
				this.quizCarousel = new QuizCarousel();
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.error_cannot_create_quiz)
				.setPositiveButton(getString(R.string.back), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finishAndReturn();
					}
				});
				builder.create().show();	
			}
		}
		else { // if result is null
			Log.e("quiz is null on open-api callback yo", "");
		}
	}

 
	@Override
	public void onLoaderReset(Loader<SbLoaderResult<Quiz>> loader) {

	}
	
	
	@Override
	public int getCurrentQuestionIndex() {		
		// Maps the pager position to a question index through the carousel.
		return quizCarousel.indexOf(quizPager.getCurrentItem());
	}
}
