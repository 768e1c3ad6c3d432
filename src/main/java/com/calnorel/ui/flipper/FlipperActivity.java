/*
 * Runs a flashcard study screen over the active ScoringSession. If the layout has a horizontal
 * list, the screen is treated as portrait; otherwise it uses a vertical list and is treated as
 * landscape. A score bar beside the list holds one item per card. onCreate seeds the answered
 * counts from the session, then runs initializeListView, initializeScoreBar and
 * initializeFlipperControls in that order, because each step relies on the cardList, score bar
 * items, adapter and orientation flag set by the one before. Tapping flips the centred card and
 * shows the right/wrong buttons. Answering counts the card, posts the score on a background thread
 * and collapses the card out of the list. onPause writes progress back into the session unless
 * finishAndReturn has already returned a StudyResultParcelable.
 */
package com.calnorel.ui.flipper;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.SessionFilter;
import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.exception.SbException;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Scoring;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.deckpage.StudyResultParcelable;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.Utils;

import io.intercom.android.sdk.Intercom;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Registers itself as a network listener between onStart and onStop, and receives the audio,
 * refresh-dialog and scoring-session error-dialog callbacks.
 */
public class FlipperActivity extends AppCompatActivity implements
				ISbTrackingActivity, INetworkStateListener, RefreshDialogCallback, AudioBtnListener,
				ScoringSessionErrorDialogFragment.Callbacks {
	
	/**
	 * Child indices inside a card's ViewFlipper: 0 is the front view and 1 the back. doCardFlip
	 * toggles between them, and scrollCard checks for 1 before moving away.
	 */
	public static final int CARD_FRONT = 0;
    public static final int CARD_BACK = 1;
    
    /**
     * Used both for the collapse animation and for the smooth scroll of the previous/next buttons,
     * so removing a card and stepping to the next one take the same time.
     */
    private static final int ANIMATION_DURATION = 200; // in ms
    
	private static final String TAG = "FlipperActivity";
	private static final String LANDSCAPE = "Landscape";
	private static final String PORTRAIT = "Portrait";

	private ListView cardsListView;	
	private HListView cardsListViewPort;
	
	private ScoreAdapter scoreAdapter;
	private FlipperCardAdapter flipperAdapter;
	private ArrayList<FlipperCardItem> cardList;
	private ImageButton answerRightButton;
	private ImageButton answerWrongButton;
	private Button previousButton;
	private Button nextButton;
	private Button doneButton;
	
	private GestureDetector gestureDetector;

	/**
	 * Set by the portrait scroll listener while a drag or fling is under way. Previous/next clicks
	 * are ignored while it is true, so a button scroll cannot start in the middle of a fling.
	 */
	private boolean scrolling = false;

	// Which side of the card is shown first, taken from the intent extras
	private int cardSideChoice = CARD_FRONT;
	private boolean isPortrait;
	/**
	 * Read from the extras under the creator key, and only when SIDE_CHOICE is present. It is sent
	 * with the end-of-study amplitude event.
	 */
	private boolean isMine = false;
	/**
	 * Set whenever an active session was found in onCreate. It switches list building, initial
	 * selection and button dimming to restore the saved position and answers.
	 */
	private boolean resumeSession;
	
	/**
	 * Pixel sizes read from dimension resources. headerHeight is the faux header's size along the
	 * scroll axis; headerHeight + dividerHeight is the offset that places the current card so
	 * getFirstVisiblePosition equals its adapter index.
	 */
	private int dividerHeight;
	private int headerHeight;	
	
	/**
	 * Answered counts for this session, including answers from earlier visits when resuming.
	 * Together with the adapter count they give the total label, and they are returned in the
	 * study result.
	 */
	private int correctCnt = 0;
	private int incorrectCnt = 0;

	// Tracking - aka Google Analytics
	private Tracker tracker;
	
	// skip storing of the session, since user pressed "Done" button
	private boolean skipStoreForPause = false;
	/**
	 * Rebuilt from the int id lists each time saveSessionForPause runs, then handed to the
	 * session.
	 */
	private List<CardKey> correctCardsList = new ArrayList<CardKey>();
	private List<CardKey> incorrectCardsList = new ArrayList<CardKey>();

	/**
	 * Ids of the cards answered right or wrong. They start with the session's earlier answers and
	 * grow in markCard, and saveSessionForPause turns them back into CardKeys.
	 */
	private ArrayList<Integer> correctCardsListInts = new ArrayList<Integer>();
	private ArrayList<Integer> incorrectCardsListInts = new ArrayList<Integer>();
	
	private String token;
	private SbAudioPlayer mAudioPlayer;
	private View playBtnView;
	private View playBtn2View;

	/**
	 * Holds one list per thread. It is set in initializeListView and read by the score bar, the
	 * save code and the scroll listeners, all on the UI thread, so every get returns the same
	 * list. The items are the same objects held by the FlipperCardItems.
	 */
	private ThreadLocal<List<ScoreBarItem>> scoreBarItemList = new ThreadLocal<List<ScoreBarItem>>();
	
	private ScoringSession scoringSession;
	protected SbActivityHelper activityHelper = SbActivityHelper.getInstance();

	private enum AnswerEnum { RIGHT, WRONG }
	private enum Direction { NEXT, PREVIOUS }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tracker = ((SbApplication)this.getApplicationContext()).getGaTracker();
		
        setContentView(R.layout.activity_flipper);

		immersionModeSticky();

		// Set up audio player
		mAudioPlayer = new SbAudioPlayer();
		
		// Get the auth token
		token = PreferenceUtils.getToken();
		
        Bundle extras = this.getIntent().getExtras();        
        scoringSession = ScoringSession.getActiveSession();
        Log.d(TAG, "Logging: scoringSession " + scoringSession);    
        if (extras != null) {
        	extras.size();
       		Log.i(TAG, "bundle = " + extras);
       		if (extras.containsKey("SIDE_CHOICE")) {
       			this.cardSideChoice = extras.getInt("SIDE_CHOICE");
	        	this.isMine = extras.getBoolean(AmplitudeProp.creator.name());	
        	}
        }

		// Seeds the counts and id lists from the session so the total label, the returned result
		// and the next save include cards answered on earlier visits.
		if (scoringSession != null) {
			this.resumeSession = true;
			if (scoringSession.getCorrectCards() != null )  {
			 correctCnt = scoringSession.getCorrectCards().size();
			} else {
				correctCnt=0;
			}
	    	if (scoringSession.getIncorrectCards() != null)	{
			 incorrectCnt = scoringSession.getIncorrectCards().size();
	    	} else {
				incorrectCnt=0;
			}

			if (correctCnt > 0) {
			    for (CardKey cardKey : scoringSession.getCorrectCards()) {
				    correctCardsListInts.add(cardKey.getId());
			    }
			}
			if (incorrectCnt > 0) {
				for (CardKey cardKey : scoringSession.getIncorrectCards()) {
					incorrectCardsListInts.add(cardKey.getId());
				}
			}
		}

		// Without a session nothing is initialised. Dismissing the dialog calls finishAndReturn,
		// which then finishes without setting a result.
		if (scoringSession == null) {
			showScoringSessionErrorDialog();
			return;
		}
		
    	this.dividerHeight = (int)this.getResources().getDimension(R.dimen.flipper_divider_height);
        
        this.initializeListView();
        this.initializeScoreBar();
        this.initializeFlipperControls();
			
	}
	
	/**
	 * Display a dialog for catastrophic scoring session failures
	 */
	private void showScoringSessionErrorDialog() {
		// The dialog is added in a transaction with no tag or container. Its dismissal comes back
		// through onScoringSessionErrorDialogDismissed.
		final ScoringSessionErrorDialogFragment dialog = new ScoringSessionErrorDialogFragment();
		getSupportFragmentManager().beginTransaction().add(dialog, null).commit();
	}

	@Override
	public void playAudioUrl(View playBtnView, View playBtn2View, String url) {
		this.playBtnView = playBtnView;
		this.playBtn2View = playBtn2View;
		if (mAudioPlayer != null) {
			if (mAudioPlayer.playAudioUrlAsync(url)) {
				// Set on completion listener so we can update the button graphic
				mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {					
						if (FlipperActivity.this.playBtnView != null) {	
							FlipperActivity.this.playBtnView.setBackgroundResource(R.drawable.play_audio);				
							FlipperActivity.this.playBtnView = null;
						}
						if (FlipperActivity.this.playBtn2View != null) {
							FlipperActivity.this.playBtn2View.setBackgroundResource(R.drawable.play_audio);
							FlipperActivity.this.playBtn2View = null;
						}
					}
				});
			} else {
				if (playBtnView != null) {					
					playBtnView.setBackgroundResource(R.drawable.play_audio);
					this.playBtnView = null;
				}
				if (playBtn2View != null) {					
					playBtn2View.setBackgroundResource(R.drawable.play_audio);
					this.playBtn2View = null;
				}
				handleUrlError();
			}
		}
	}
	
	@Override
	public void stopAudio() {
		// Does nothing once onDestroy has disposed of the player and set it to null.
		if (mAudioPlayer != null) {				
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
	
	/**
	 * Modal alert with a single OK button and no cancel-by-outside-touch, telling the user the
	 * audio could not be played.
	 */
	private void handleUrlError() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.audio_file_problem);
		alert.setMessage(R.string.audio_could_not_play);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.ok, null);
		alert.create().show();
	}
	
	/**
	 * Flips the centred card, then records the flip with the current orientation label.
	 */
	protected void flipCard() {
		this.doCardFlip();
		if (isPortrait) {
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, PORTRAIT);
		} else {
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, LANDSCAPE);
		}
	}
	
	@Override
	public void onResume()
	{  
		super.onResume();
		Adjust.onResume();

		//Immersion mode onResume
        immersionModeSticky();
        // In-app messages are hidden while studying and made visible again in onPause.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Skipped once finishAndReturn has run, so a finished session is not written back as
		// paused progress.
		if (!skipStoreForPause)
			saveSessionForPause();

		Adjust.onPause();

		Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
	}

	/**
	 * Writes progress into the shared session: answered CardKeys rebuilt from the id lists, the
	 * list's first visible position, and the index of the selected score bar item as the starting
	 * index. The answer lists replace the session's only when non-empty, so an empty list leaves
	 * the session's earlier value in place.
	 */
	private void saveSessionForPause() {
		if (scoringSession != null) {
			this.correctCardsList = new ArrayList<CardKey>();
			this.incorrectCardsList = new ArrayList<CardKey>();

			for (int i : correctCardsListInts) {
				this.correctCardsList.add(new CardKey(i));
			}
			for (int j : incorrectCardsListInts) {
				this.incorrectCardsList.add(new CardKey(j));
			}

			// The saved value is the list position just before the current card, because the
			// header offset keeps that item partly visible. initializeListView adds 1 when
			// restoring it.
			if (isPortrait) {
				if(cardsListViewPort != null) {
					scoringSession.setFirstVisiblePos(cardsListViewPort.getFirstVisiblePosition());
				}
			}
			else {
				if (cardsListView != null) {
					scoringSession.setFirstVisiblePos(cardsListView.getFirstVisiblePosition());
				}
			}

			//update startingIndex before leaving a card
			for (int n = 0; n < scoreBarItemList.get().size(); n++) {
				if (scoreBarItemList.get().get(n).isSelected()) {
					scoringSession.setStartingIndex(n);
				}
			}
			if (correctCardsList.size() > 0) {
				scoringSession.setCorrectCards(correctCardsList);
			}
			if (incorrectCardsList.size() > 0)
				scoringSession.setIncorrectCards(incorrectCardsList);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// Listening only while started means the offline alert is never raised for a stopped
		// activity.
		NetworkReceiver.addNetworkStateListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		NetworkReceiver.removeNetworkStateListener(this);
		
		// Stop audio if running
		if (mAudioPlayer != null)
			mAudioPlayer.stopAndResetAudio();
	}	
	
	@Override
	public void onRefreshResult(boolean requiresRefresh) {
		this.updateTermOrDefinition(requiresRefresh);
	}
	
	@Override
	public void networkStateChanged(boolean isOnline) {
		
		// Returns when coming online or while finishing, so only a change to offline raises the
		// alert.
		if (this == null || isOnline == true || this.isFinishing()) {
			return;
		}
		
		// Show an alert to inform them they are now in "offline mode"
		AlertDialog.Builder alert = new AlertDialog.Builder(FlipperActivity.this);
		alert.setTitle(R.string.flipper_offlinemode_title);
		alert.setMessage(R.string.flipper_offlinemode_text);
		alert.setCancelable(false);
		alert.setPositiveButton(R.string.ok, null);
		alert.create().show();
		
	}
	
	/**
	 * The done event is sent here only when the activity is finishing without finishAndReturn,
	 * not on a configuration change.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// skipStoreForPause is true after finishAndReturn, which already tracks the done event, so
		// this branch keeps the event from being sent twice.
		if (isFinishing() && !skipStoreForPause) {

		if (isPortrait)
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE, PORTRAIT);
		else
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE, LANDSCAPE);
		}
		// Cleanup
		flipperAdapter = null;
		// After disposal the field is nulled, so playAudioUrl, stopAudio and onStop do nothing for
		// the rest of the activity's life.
		if (mAudioPlayer != null) {
			mAudioPlayer.dispose();
			mAudioPlayer = null;
		}
	}
	
	@Override
	public void trackPageView(String pageName) {
		// The screen name is set on the tracker itself before the app-view hit is sent, so later
		// hits from this tracker carry it too.
		this.tracker.set("&cd", pageName);
		this.tracker.send(MapBuilder.createAppView().build());
	}


	@Override
	public void trackEvent(EventCategory category, EventAction action) {
		// Every overload funnels into the four-argument version, with an empty label and a zero
		// value as defaults.
		trackEvent(category, action, "");
	}

	@Override
	public void trackEvent(EventCategory category, EventAction action, long value) {
		trackEvent(category, action, "", value);
	}


	@Override
	public void trackEvent(EventCategory category, EventAction action, String label) {
		trackEvent(category, action, label, 0);
	}

	/**
	 *	Tracks an event both in Google analytics and in Firebase analytics
	 */
	@Override
	public void trackEvent(EventCategory category, EventAction action, String label, long value) {
		// Enum names are lower-cased with Locale.ENGLISH so the category and action strings come
		// out the same whatever the device language is.
		Map<String, String> params = MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH),
				action.name().toLowerCase(Locale.ENGLISH), label, value).build();
		this.tracker.send(params);

		// Track in firebase android
		SbApplication app = ((SbApplication) SbApplication.getAppContext());
		app.sendFirebaseAnalyticsEvent(category, action, label, value);
	}

	/**
	 * Builds cardList and the score bar items from the session's card order. It then finds
	 * whichever list the layout provides, adds the faux header and footer, and wires the adapter,
	 * touch and key listeners, the initial scroll position and the scroll listener. It sets
	 * isPortrait, which every later method relies on.
	 */
	private void initializeListView() {
		
    	cardList = new ArrayList<FlipperCardItem>(scoringSession.getBucketSize());	
    	scoreBarItemList.set(new ArrayList<ScoreBarItem>(scoringSession.getBucketSize()));

		// Offline, on a session not being resumed, the order is shuffled locally. For a card order
		// of 3, each pass draws an index from 0 to 2. A repeat undoes j and draws again, so the
		// loop ends only after all three indices have been drawn once. Under ALL_IN_ORDER the card
		// at j is taken instead, and the draw only paces the loop.
		if (NetworkReceiver.isOnline() == false && !resumeSession) {
			// we're offline, so we need to randomize this
			Random r = new Random();
			int randomIndex;

			int cardOrderCnt = scoringSession.getBucketSize();
			List<Integer> randomIndicies = new ArrayList<Integer>(cardOrderCnt); 
			
			// We will pick a card at random, check if we've already selected that one, and if not, continue
			// with that card
			for (int j = 0; j < scoringSession.getCardOrder().size(); j++) {
				// Selecting random index 
				randomIndex = r.nextInt(scoringSession.getCardOrder().size());
				FlipperCardItem cardItem; 
				// If its ALL, we wont randomize it
				if (scoringSession.getFilter() == SessionFilter.ALL_IN_ORDER) {
					cardItem = new FlipperCardItem(scoringSession.getCardOrder().get(j));
				} else {
					cardItem = new FlipperCardItem(scoringSession.getCardOrder().get(randomIndex));
				}
				
				if (!randomIndicies.contains(randomIndex)) { 
					// keep a list of which cards we used so we can make
					// sure we get different ones
					randomIndicies.add(randomIndex);
				} else { 
					// we already used this one, try again!
					j--;
					continue;
				} 
				
				ScoreBarItem scoreBarItem = new ScoreBarItem();
				cardItem.setScoreBarItem(scoreBarItem);
				scoreBarItemList.get().add(scoreBarItem);
				this.cardList.add(cardItem);	
			}
		} else {
			// else it's a normal listing of all the cards			
			for (CardUserDisplay cardUserDisplay : scoringSession.getCardOrder()) {
				FlipperCardItem cardItem = new FlipperCardItem(cardUserDisplay);
				ScoreBarItem scoreBarItem = new ScoreBarItem();
				cardItem.setScoreBarItem(scoreBarItem);
					// When resuming, a card answered earlier gets its bar item marked and kept in
					// the bar but is left out of cardList. The bar therefore covers the whole
					// session while the list holds only unanswered cards: for example, 10 cards
					// with 4 answered give 10 bar items and 6 list items.
					if (resumeSession) {
						if (scoringSession.getCorrectCards() != null && scoringSession.getCorrectCards().contains(cardUserDisplay.getCardKey())) {
							cardItem.getScoreBarItem().setRight();
							scoreBarItemList.get().add(cardItem.getScoreBarItem());
						} else if (scoringSession.getIncorrectCards() != null && scoringSession.getIncorrectCards().contains(cardUserDisplay.getCardKey())) {
							cardItem.getScoreBarItem().setWrong();
							scoreBarItemList.get().add(cardItem.getScoreBarItem());
						} else {
							scoreBarItemList.get().add(scoreBarItem);
							this.cardList.add(cardItem);
						}
					} else {
						scoreBarItemList.get().add(scoreBarItem);
						this.cardList.add(cardItem);
					}
			}	
		}

		cardsListView = (ListView) findViewById(R.id.listview_cards);
		cardsListViewPort = (HListView) findViewById(R.id.listview_cards_horiz);

		// One transparent view serves as both header and footer. It lets the first and last cards
		// sit at the same offset as any other card, and its size along the scroll axis is
		// headerHeight.
		View fauxHeader = new LinearLayout(this);
		
		// With neither list in the layout, the method returns with isPortrait false and no
		// adapter.
		if (cardsListView == null && cardsListViewPort == null) { return; }
		
		if (cardsListViewPort != null) {
			isPortrait = true;
			this.headerHeight = (int)this.getResources().getDimension(R.dimen.flipper_header_footer_height_port);

			flipperAdapter = new FlipperCardAdapter(this, this, cardList, this.cardSideChoice, isPortrait);

			fauxHeader.setLayoutParams(new AbsHListView.LayoutParams(this.headerHeight, AbsHListView.LayoutParams.MATCH_PARENT));
			fauxHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			cardsListViewPort.addHeaderView(fauxHeader);
			cardsListViewPort.addFooterView(fauxHeader);
			
			cardsListViewPort.setAdapter(flipperAdapter);
			
			cardsListViewPort.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// ACTION_UP flips the card and returns false, so the list still receives the
					// up event.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						FlipperActivity.this.doCardFlip();
						trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, PORTRAIT);
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Prevent the scroll listener from detecting a state change, which would create issues
						return true;
					} else {
						return false;
					}
				}				
			});		

			cardsListViewPort.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back, volume and mute keys return false so the system still handles them.
					// Every other key is consumed, so the keyboard cannot move the list away from
					// the centred card.
					if( keyCode == KeyEvent.KEYCODE_BACK
					   || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN  //Volume down
							|| keyCode == KeyEvent.KEYCODE_VOLUME_UP  //Volume up
							|| keyCode == KeyEvent.KEYCODE_MUTE){

						return false;
					}
					// Android 3.0 or above only
					if (Build.VERSION.SDK_INT >= 11) {
						if(keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
							return false;
						}
					}
					return true;
				}
			});

			//start from the last card done
			if (resumeSession) {
				// Puts list position p+1 headerHeight+dividerHeight from the left edge, which
				// leaves position p partly visible as the first visible item. On a fresh start the
				// header is position 0 and card 0 is position 1. getCurrentCardIndex then returns
				// 0, the adapter index of that card, and getChildAt(1) is its view.
				cardsListViewPort.setSelectionFromLeft(scoringSession.getFirstVisiblePos()+1, this.headerHeight+this.dividerHeight);
			}else {
				cardsListViewPort.setSelectionFromLeft(cardsListViewPort.getFirstVisiblePosition()+1, this.headerHeight+this.dividerHeight);
			}
			cardsListViewPort.setOnScrollListener(new FlipperScrollListenerPort());
			
		} else {
			isPortrait = false;
			this.headerHeight = (int)this.getResources().getDimension(R.dimen.flipper_header_footer_height);

			flipperAdapter = new FlipperCardAdapter(this, this, cardList, this.cardSideChoice, false);
			
			fauxHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.headerHeight));
			fauxHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
			
			cardsListView.addHeaderView(fauxHeader);
			cardsListView.addFooterView(fauxHeader);
			
			cardsListView.setAdapter(flipperAdapter);
			cardsListView.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						FlipperActivity.this.doCardFlip();
						trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_FLIP_TAP_ON_CARD, LANDSCAPE);
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						// Prevent the scroll listener from detecting a state change, which would create issues
						return true;
					} else {
						return false;
					}
				}				
			});

			cardsListView.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if( keyCode == KeyEvent.KEYCODE_BACK
							|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN  //Volume down
							|| keyCode == KeyEvent.KEYCODE_VOLUME_UP  //Volume up
							|| keyCode == KeyEvent.KEYCODE_MUTE){

						return false;
					}
					// Android 3.0 or above only
					if (Build.VERSION.SDK_INT >= 11) {
						if(keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
							return false;
						}
					}
					return true;
				}

			});

			//start from the last card done
			if (resumeSession) {
				// Same placement as in portrait, measured from the top edge. The saved first
				// visible position plus one brings back the card that was centred when the session
				// was saved.
				cardsListView.setSelectionFromTop(scoringSession.getFirstVisiblePos()+1, this.headerHeight+this.dividerHeight);
			}else {
				cardsListView.setSelectionFromTop(cardsListView.getFirstVisiblePosition()+1, this.headerHeight+this.dividerHeight);
			}
			cardsListView.setOnScrollListener(new FlipperScrollListener());
		}
	}
	
	/**
	 * Marks the bar item of the card to show first. When resuming, the saved starting index is
	 * used, or the number answered if none was saved: for example, 3 right and 2 wrong select item
	 * 5. An index past the end of the bar raises the error dialog.
	 */
	private void initializeScoreBar() {
		if (resumeSession) {
			int currentScore;
			if (scoringSession.getStartingIndex() >= 0) {
				currentScore = scoringSession.getStartingIndex();
			} else {
				currentScore = correctCnt + incorrectCnt;
			}
			if (scoreBarItemList.get().size() > currentScore) {
				scoreBarItemList.get().get(currentScore).setSelected(true);
			} else {
				showScoringSessionErrorDialog();
			}

		} else if (scoreBarItemList.get().size() > 0) {
			scoreBarItemList.get().get(0).setSelected(true);
		}

		ListView scoreBar = (ListView) findViewById(R.id.score_bar);
		HListView scoreBarPort = (HListView) findViewById(R.id.score_bar_horiz);

		if (scoreBar == null && scoreBarPort == null) { return; }
		
		// The bar is a display-only strip: no dividers, scroll bars, fading edges or click
		// handling. The orientation flag tells ScoreAdapter which layout to use.
		if( scoreBarPort != null){
		    scoreBarPort.setDividerWidth(0);
		    scoreBarPort.setClickable(false);
			scoreBarPort.setVerticalScrollBarEnabled(false);
			scoreBarPort.setHorizontalScrollBarEnabled(false);
			scoreBarPort.setVerticalFadingEdgeEnabled(false);
			scoreBarPort.setHorizontalFadingEdgeEnabled(false);

			scoreAdapter = new ScoreAdapter(this, scoreBarItemList.get(), true);
			scoreBarPort.setAdapter(scoreAdapter);
			
		} else {
			scoreBar.setDividerHeight(0);
			scoreBar.setClickable(false);			
			scoreBar.setVerticalScrollBarEnabled(false);
			scoreBar.setHorizontalScrollBarEnabled(false);
			scoreBar.setVerticalFadingEdgeEnabled(false);
			scoreBar.setHorizontalFadingEdgeEnabled(false);
			
			scoreAdapter = new ScoreAdapter(this, scoreBarItemList.get(),false);
			scoreBar.setAdapter(scoreAdapter);
		}
	}
	
	
	private void initializeFlipperControls() {		
		previousButton = (Button) findViewById(R.id.flipperPreviousButton);
		previousButton.setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {					
				if (!scrolling) {						
					scrollCard(Direction.PREVIOUS);
				}
			}	
		});

		// Only portrait dims the previous button, here when starting on the first card.
		if (isPortrait) {
			if (resumeSession) {
				if (scoringSession.getFirstVisiblePos() < 1) {
					previousButton.setBackgroundResource(R.drawable.half_overlay_black);
				}
			} else if (getCurrentCardIndex() <= 0) {
				previousButton.setBackgroundResource(R.drawable.half_overlay_black);
			}
		}

		nextButton = (Button) findViewById(R.id.flipperNextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
							
				if (!scrolling) {
					scrollCard(Direction.NEXT);
				}
			}
			
		});

		if (isPortrait) {
			if (resumeSession) {
				// When resuming, the next button is dimmed if the restored card is the last one
				// the adapter holds.
				if (scoringSession.getFirstVisiblePos() + 1 >= flipperAdapter.getCount()) {
					nextButton.setBackgroundResource(R.drawable.half_overlay_black);
				}
			} else if (cardsListViewPort.getLastVisiblePosition() >= cardsListViewPort.getCount()) {
				nextButton.setBackgroundResource(R.drawable.half_overlay_black);
			}
		}
		
		
		TextView totalLabel = (TextView) findViewById(R.id.card_total_label);
		// Adds the answered counts to the adapter's count because answered cards are left out of
		// cardList when resuming. Each answer during the session shrinks cardList by one as a
		// count grows by one.
		totalLabel.setText(String.valueOf(flipperAdapter.getCount() + correctCnt + incorrectCnt));

		answerRightButton = (ImageButton) findViewById(R.id.thumbs_up_button);
		answerRightButton.setOnClickListener(new View.OnClickListener()	{		
			@Override
			public void onClick(View v) {	
				
				// Prevent the controls from appearing
				FlipperActivity.this.setVisibleAnswerRightWrongButtons(false);
				// The index is read before markCard and the animation run. It is the cardList
				// position that onAnimationEnd removes once the card has collapsed.
				final FlipperCardItem flipperCardItem = (FlipperCardItem) flipperAdapter.getItem(getCurrentCardIndex());
				int curIndex = getCurrentCardIndex();
				FlipperActivity.this.markCard(flipperCardItem, AnswerEnum.RIGHT);
				FlipperActivity.this.animateAndRemoveCard(flipperCardItem, curIndex);
				
			}
			
		});
		
		answerWrongButton = (ImageButton) findViewById(R.id.thumbs_down_button);
		answerWrongButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {	
				// Prevent the controls from appearing
				FlipperActivity.this.setVisibleAnswerRightWrongButtons(false);
				final FlipperCardItem flipperCardItem = (FlipperCardItem) flipperAdapter.getItem(getCurrentCardIndex());
				int curIndex = getCurrentCardIndex();
				FlipperActivity.this.markCard(flipperCardItem, AnswerEnum.WRONG);
				FlipperActivity.this.animateAndRemoveCard(flipperCardItem, curIndex);
			}
		});
		
		// The answer buttons stay hidden until a card is flipped or long-pressed.
		this.setVisibleAnswerRightWrongButtons(false);
		
		doneButton = (Button) findViewById(R.id.done_button);

		// In portrait, left padding equal to the header strip plus divider keeps the done button's
		// text clear of the faux header area.
		if (isPortrait)
			doneButton.setPadding(this.headerHeight+this.dividerHeight, 25, 15, 12);

		doneButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				// Finish and return the study result
				FlipperActivity.this.finishAndReturn();
			}
			
		});
		
		// Attached only to the flip button. A touch-down flips the card, a long press shows the
		// answer buttons, and a vertical fling in landscape answers the card.
		gestureDetector = new GestureDetector(this, new FlipperGestureDetector());
		View.OnTouchListener gestureListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
        };
        
        ImageButton flipCardButton = (ImageButton) findViewById(R.id.flip_card_button);
        flipCardButton.setOnTouchListener(gestureListener);		
	}

	/**
	 * Collapses the card's view, then removes the card, redraws the list, selects the bar item of
	 * whichever card is now centred and updates the portrait button dimming. The bar item is
	 * deselected at animation start, so no item shows as selected while the card shrinks.
	 */
	private void deleteCardFromListView(final View view, final int index, final FlipperCardItem flipperCardItem) {
		 // Collapse and delete after animation
		final Animation.AnimationListener listener = new Animation.AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				flipperCardItem.getScoreBarItem().setSelected(false);
			}
			
			@Override
			public void onAnimationEnd(Animation animation){
				// Removes by the index captured when the answer was given, not by the item.
				cardList.remove(index);
				((FlipperCardAdapter.FlipperViewHolder)view.getTag()).needToInflate = true;
				flipperAdapter.notifyDataSetChanged();
				
				// Select the card now in view, kept within the bounds of the list
				int curIndex = Math.max(Math.min(getCurrentCardIndex(), flipperAdapter.getCount()-1), 0);
				((FlipperCardItem)flipperAdapter.getItem(curIndex)).getScoreBarItem().setSelected(true);
				
				if (isPortrait) {	
					// The list count includes the header and footer. lastVisible + 1 reaching the
					// count means the footer is on screen, so the last card is centred and the
					// next button is dimmed.
					if (cardsListViewPort.getLastVisiblePosition()+1 >= cardsListViewPort.getCount()) {
						nextButton.setBackgroundResource(R.drawable.half_overlay_black);
					}
					else {
						nextButton.setBackgroundResource(R.drawable.flipper_gradient_right);
					}
		
					if (getCurrentCardIndex() <= 1 && flipperAdapter.getCount() == 1) {
						previousButton.setBackgroundResource(R.drawable.half_overlay_black);
					}
	
					if (getCurrentCardIndex() <= 0) {
						previousButton.setBackgroundResource(R.drawable.half_overlay_black);
					}
				}	
				
				if (scoreAdapter != null) {
					scoreAdapter.notifyDataSetChanged();
				}
        	}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
	
			}
		};

		collapse(view, listener);
	}
	
	
	
	/**
	 * Shrinks the view along the scroll axis from its measured size to zero over
	 * ANIMATION_DURATION. For example, a 300 px wide portrait card is 150 px wide halfway through.
	 * The width or height is changed in the layout params, so the neighbouring cards close the gap
	 * as it shrinks.
	 */
	private void collapse(final View view, final Animation.AnimationListener listener) {

		final int initialWidth = view.getMeasuredWidth();
		final int initialHeight = view.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// At the end the view is hidden rather than left at zero size, until the adapter
				// rebuilds the list.
				if (interpolatedTime == 1) {
					view.setVisibility(View.GONE);
				} else {
					if(isPortrait) {
						view.getLayoutParams().width = initialWidth - (int) (initialWidth * interpolatedTime);
					} else {
						view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
					}
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Reporting that bounds change tells the animation system that layout is being
				// altered, not just drawing.
				return true;
			}
		};

		if (listener!= null) {
			anim.setAnimationListener(listener);
		}

		anim.setDuration(ANIMATION_DURATION);
		view.startAnimation(anim);
	}

	/**
	 * The adapter count still includes the card just answered, so a count of 1 means it was the
	 * final card. In that case the study is tracked and ends instead of collapsing the card.
	 */
	private void animateAndRemoveCard(FlipperCardItem flipperCardItem, int curIndex) {	
		
		if (flipperAdapter.getCount() > 1) {
			// There are still more cards, collapse the current card
			ViewFlipper currentCard = getCurrentCard();
			
			// If child 1 is not a card view, nothing is removed, although markCard has already
			// counted the answer.
			if (currentCard == null) { return; }
			
			deleteCardFromListView(currentCard, curIndex, flipperCardItem);

		} else {
			// This was the last card, so track it and finish
			Map<String, Object> opts = new LinkedHashMap<String, Object>();
			opts.put(AmplitudeProp.creator.name(), this.isMine);
			// The number of cards sent is the number answered, including answers from earlier
			// visits.
			opts.put(AmplitudeProp.cards.name(), correctCnt + incorrectCnt);
			Utils.sendAmplitudeTracking(this, AmplitudeEvent.Study_Flipper, opts);
			finishAndReturn();
		}		
	}	
	
	/**
	 * Plays the slide animations on the answer buttons so a swipe gives the same visual feedback
	 * as a button press.
	 */
	private void doButtonAnimation() {
		if (answerRightButton != null) {
			Animation slideUpAnimaton = AnimationUtils.loadAnimation(this, R.anim.flipper_slide_up);
			answerRightButton.startAnimation(slideUpAnimaton);
		}
		
		if (answerWrongButton != null) {
			Animation slideDownAnimaton = AnimationUtils.loadAnimation(this, R.anim.flipper_slide_down);
			answerWrongButton.startAnimation(slideDownAnimaton);
		}
	}
	
	/**
	 * Passes the refresh result to the adapter as the term-front setting and redraws every visible
	 * card with it.
	 */
	private void updateTermOrDefinition(boolean requiresRefresh) {	
		flipperAdapter.setDisplayTermFront(requiresRefresh);
		flipperAdapter.notifyDataSetChanged();	
	}
	
	private void scrollCard(Direction direction) {
		
		int distance = 0;
		if (isPortrait) {
			// One step is the centred card's size plus one divider. For example, a 400 px card and
			// an 8 px divider scroll 408 px.
			distance = dividerHeight + cardsListViewPort.getChildAt(1).getMeasuredWidth();
		} else {
			distance = dividerHeight + cardsListView.getChildAt(1).getMeasuredHeight();
		}
		
		ViewFlipper currentCard = getCurrentCard();
		
		// A card left showing its back is turned with showNext before it scrolls out of view.
		if (currentCard != null && currentCard.getDisplayedChild() == CARD_BACK) {
			currentCard.showNext();
		}
		
		if(direction == Direction.NEXT) {
			
			if (isPortrait) {
				if (flipperAdapter.getCount() > 1) {
					previousButton.setBackgroundResource(R.drawable.flipper_gradient_left);
				}
				
				// For example, with 5 cards at index 3, the scroll reaches index 4, the last card,
				// so the next button is dimmed.
				if (getCurrentCardIndex() >= flipperAdapter.getCount()-2) {
					nextButton.setBackgroundResource(R.drawable.half_overlay_black);
				}
				
				cardsListViewPort.smoothScrollBy(distance, ANIMATION_DURATION);
			} else {
				cardsListView.smoothScrollBy(distance, ANIMATION_DURATION);
			}
			
		} else if(direction == Direction.PREVIOUS) {

			if (isPortrait) {			
				// Moving back from index 1 or 0 lands on the first card, so the previous button is
				// dimmed.
				if (getCurrentCardIndex() <= 1) {
					previousButton.setBackgroundResource(R.drawable.half_overlay_black);
				}
				
				// Re-enables next whenever more than one card exists. With a single card it stays
				// dimmed.
				if (getCurrentCardIndex() <= flipperAdapter.getCount()-1 && flipperAdapter.getCount() > 1) {
					nextButton.setBackgroundResource(R.drawable.flipper_gradient_right);
				} else {
					nextButton.setBackgroundResource(R.drawable.half_overlay_black);
				}

				cardsListViewPort.smoothScrollBy(-1*distance, ANIMATION_DURATION);
			} else {
				cardsListView.smoothScrollBy(-1*distance, ANIMATION_DURATION);
			}
		}
		
		// Prevent the controls from appearing
		setVisibleAnswerRightWrongButtons(false);
	}

	/**
	 * Toggles the centred card between front and back. It then shows the answer buttons, so a card
	 * can only be answered by button after it has been flipped or long-pressed.
	 */
	private void doCardFlip() {		
		if (cardsListView == null && cardsListViewPort == null) {			
			Log.e( TAG, "doCardFlip called with no listview" );						
			return;		
		}

		ViewFlipper currentCard = getCurrentCard();	

		if (currentCard == null) {
			return;
		}

		if (currentCard.getDisplayedChild() == CARD_FRONT) {								
			currentCard.setDisplayedChild(CARD_BACK);								
		} else {								
			currentCard.setDisplayedChild(CARD_FRONT);						
		}	

		setVisibleAnswerRightWrongButtons(true);		
	}
	
	@Override
	public void onBackPressed() {
		Log.i(TAG, "Clicked 'Back'");
		
		// finishAndReturn sets the result before super finishes the activity. With no session,
		// only the default back handling runs.
		if (scoringSession != null) {
			finishAndReturn();	
		}
		
		super.onBackPressed();
	}

	@Override
	public void onScoringSessionErrorDialogDismissed() {
		this.finishAndReturn();
	}

	/**
	 * Sets skipStoreForPause so the following onPause does not save progress and onDestroy does
	 * not track the done event a second time. The result carries the right and wrong counts and
	 * the session id only when a session exists.
	 */
	void finishAndReturn() {
		this.skipStoreForPause = true;
		Intent intent = new Intent();
		
   		if(scoringSession != null) {
            intent.putExtra("STUDY_RESULT", new StudyResultParcelable(incorrectCnt, correctCnt, scoringSession.getSessionID()));
            setResult(Results.STUDY_RESULT_FLIPPER, intent);
   		}
		
		if(isPortrait)
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE, PORTRAIT);
		else
			trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE, LANDSCAPE);
		
		FlipperActivity.this.finish();
	}
	
	/**
	 * Thanks to the header offset set in initializeListView, the first visible list position
	 * equals the adapter index of the centred card.
	 */
	private int getCurrentCardIndex() {
		return (isPortrait) ? cardsListViewPort.getFirstVisiblePosition() :  cardsListView.getFirstVisiblePosition();
	}
	
	private int getLastCardIndex() {
		return (isPortrait) ? cardsListViewPort.getLastVisiblePosition() :  cardsListView.getLastVisiblePosition();

	}

	/**
	 * Child 1 is the second visible view, which the header offset makes the centred card. It
	 * returns null when that child is not a card, for example when the list is too short to have
	 * one there.
	 */
	private ViewFlipper getCurrentCard() {
		View currentCard = (isPortrait) ? cardsListViewPort.getChildAt(1) :  cardsListView.getChildAt(1);

		if (currentCard instanceof ViewFlipper)	{
			return (ViewFlipper) currentCard;					
		}
		
		return null;
	}
	
	private void setVisibleAnswerRightWrongButtons(boolean isVisible) {
		// INVISIBLE keeps the buttons' space in the layout. Disabling them as well means a hidden
		// button ignores clicks.
		int visibility = isVisible ? View.VISIBLE : View.INVISIBLE;
		if (answerRightButton != null) {
			answerRightButton.setVisibility(visibility);
			answerRightButton.setEnabled(isVisible);
		}

		if (answerWrongButton != null) {
			answerWrongButton.setVisibility(visibility);
			answerWrongButton.setEnabled(isVisible);
		}
	}
	
	
	/**
	 * Counts the answer and records the card id only when the card has a bar item. It redraws the
	 * bar, posts the score on a new thread and tracks the event. The server receives the entity
	 * key id, while the local lists keep the card key id.
	 */
	private void markCard(final FlipperCardItem flipperCardItem, final AnswerEnum answer) {		
		ScoreBarItem scoreBarItem = flipperCardItem.getScoreBarItem();
		if (answer == AnswerEnum.RIGHT && scoreBarItem != null) {
			correctCnt++;
			correctCardsListInts.add(flipperCardItem.getCardUserDisplay().getCardKey().getId());
			scoreBarItem.setRight();		}
		if (answer == AnswerEnum.WRONG && scoreBarItem != null) {
			incorrectCnt++;
			incorrectCardsListInts.add(flipperCardItem.getCardUserDisplay().getCardKey().getId());
			scoreBarItem.setWrong();		
		}
			
		scoreAdapter.notifyDataSetChanged();
		
		// Post the result to SB
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// Offline answers are not posted or queued here. They only reach the session
				// through the id lists saved in onPause.
				if (!NetworkReceiver.isOnline()) {
					// They're offline
					
				} else {					
					try {

						if (answer == AnswerEnum.RIGHT) {
							Scoring.postScore(token, scoringSession.getSessionID(), flipperCardItem.getCardUserDisplay().getEntityKey().getId(), true);
							
						}
						
						if (answer == AnswerEnum.WRONG) {
							Scoring.postScore(token, scoringSession.getSessionID(), flipperCardItem.getCardUserDisplay().getEntityKey().getId(), false);
							
						}
						
					} catch (SbException e) {
						Log.e(TAG, "Error posting score", e);
					}
				}
			}
		});
		thread.start();
		
		if (answer == AnswerEnum.RIGHT) {
			if (isPortrait)
				trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_RIGHT, PORTRAIT);
			else
				trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_RIGHT, LANDSCAPE);
		}
		
		if (answer == AnswerEnum.WRONG) {
			if (isPortrait)
				trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_WRONG, PORTRAIT);
			else
				trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_WRONG, LANDSCAPE);
		}
	}
	
	/**
	 * Portrait scroll tracking. A drag or fling deselects the centred card's bar item and sets the
	 * activity's scrolling flag. At rest, the item for whichever card is now centred is selected
	 * and the flag is cleared.
	 */
	private class FlipperScrollListenerPort implements AbsHListView.OnScrollListener {
		
		@Override
		public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsHListView view, int scrollState) {

			switch (scrollState) {

				// On scroll flings
				case AbsHListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

				// Touch scrolling falls through to this case, so a drag and a fling are handled
				// the same way.
				case AbsHListView.OnScrollListener.SCROLL_STATE_FLING:
					scrolling = true;

					int curIndexFling = getCurrentCardIndex();
					((FlipperCardItem) flipperAdapter.getItem(curIndexFling)).getScoreBarItem().setSelected(false);

					FlipperActivity.this.scoreAdapter.notifyDataSetChanged();

					break;

				// On scroll idle
				case AbsHListView.OnScrollListener.SCROLL_STATE_IDLE:

					// The bar item is selected only if a drag or fling was seen, so an idle report
					// with no prior scroll leaves the selection alone.
					if (scrolling) {
						int curIndex = getCurrentCardIndex();
						((FlipperCardItem)flipperAdapter.getItem(curIndex)).getScoreBarItem().setSelected(true);

						FlipperActivity.this.scoreAdapter.notifyDataSetChanged();
					}

					scrolling = false;

					break;

				default:
					break;
			}
		}
	}

	private class FlipperScrollListener  implements AbsListView.OnScrollListener {
		
		/**
		 * This field shadows the activity's scrolling field, so landscape scrolls do not change
		 * the flag that the previous/next buttons check.
		 */
		public boolean scrolling = false;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {

    			// On scroll flings
    			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    				
    			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
    				this.scrolling = true;
    				
    				int curIndexFling = getCurrentCardIndex();
    				((FlipperCardItem)flipperAdapter.getItem(curIndexFling)).getScoreBarItem().setSelected(false);
    				
    				FlipperActivity.this.scoreAdapter.notifyDataSetChanged();
    				
    				break;
    				
    			// On scroll idle
    			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
    				
    				if (this.scrolling) {
    					int curIndex = getCurrentCardIndex();
    					((FlipperCardItem)flipperAdapter.getItem(curIndex)).getScoreBarItem().setSelected(true);

            			FlipperActivity.this.scoreAdapter.notifyDataSetChanged();
    				}
    				
    				this.scrolling = false;
    				
    				break;
    				
                default:
                	break;
			}
		}
	}
	
	class FlipperGestureDetector extends GestureDetector.SimpleOnGestureListener {
        
        /**
         * Pixel distances and pixels-per-second speeds for telling a vertical answer swipe from
         * other movement.
         */
        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 250;
        private static final int SWIPE_THRESHOLD_VELOCITY = 100;
        
        @Override
        public void onLongPress(MotionEvent e) {
        	// A long press on the flip button shows the answer buttons without flipping the card.
        	setVisibleAnswerRightWrongButtons(true);
     	   
            super.onLongPress(e);
        }
        
        @Override
        public boolean onDown(MotionEvent e) {
        	Log.i(TAG, "Flip (clicked button)");
        	// Flips on touch-down and returns true, which the detector needs in order to report
        	// the long press and fling that follow.
        	doCardFlip();
            return true;          
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {      
        	
         	// Portrait flings answer nothing and return false.
         	if(isPortrait){
         		return false;
         	} else {
	         	try {
	                 // More than 250 px of horizontal drift means the gesture is not a vertical
	                 // swipe.
	                 if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
	                	 return false;
	                 }
	                 
	             	// For example, a start at y 400 and an end at y 300 moves 100 px up, more than
	             	// 50. With a vertical speed above 100, the card is marked right; the same
	             	// movement downwards marks it wrong.
	             	if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	             		Log.i(TAG, "Swiped 'Right'");
	                 	final FlipperCardItem flipperCardItem = (FlipperCardItem) flipperAdapter.getItem(getCurrentCardIndex());
	                 	int curIndex = getCurrentCardIndex();
	                 	
	                 	FlipperActivity.this.doButtonAnimation();                	
	                 	FlipperActivity.this.markCard(flipperCardItem, AnswerEnum.RIGHT);                                	
	                 	FlipperActivity.this.animateAndRemoveCard(flipperCardItem, curIndex);                	
	                 	FlipperActivity.this.setVisibleAnswerRightWrongButtons(false);                     
	             	} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
	             		Log.i(TAG, "Swiped 'Wrong'");
	             		final FlipperCardItem flipperCardItem = (FlipperCardItem) flipperAdapter.getItem(getCurrentCardIndex());
	                 	int curIndex = getCurrentCardIndex();
	                 	
	                 	FlipperActivity.this.doButtonAnimation();                	
	                 	FlipperActivity.this.markCard(flipperCardItem, AnswerEnum.WRONG);                                	
	                 	FlipperActivity.this.animateAndRemoveCard(flipperCardItem, curIndex);                	
	                 	FlipperActivity.this.setVisibleAnswerRightWrongButtons(false);                                    
	             	}
	            } catch (Exception e) { }
         	}
            return false;
        }
	}

	/**
	 * Pairs a card with the ScoreBarItem it shares with scoreBarItemList, so marking or selecting
	 * through the card changes what the score bar draws.
	 */
	protected class FlipperCardItem {
		private CardUserDisplay cardUserDisplay;
		private ScoreBarItem scoreBarItem;
		
		public FlipperCardItem(CardUserDisplay cardUserDisplay) {
			super();
			this.cardUserDisplay = cardUserDisplay;
		}
		
		public CardUserDisplay getCardUserDisplay() {
			return cardUserDisplay;
		}
		
		public void setCardUserDisplay(CardUserDisplay cardUserDisplay) {
			this.cardUserDisplay = cardUserDisplay;
		}
		
		public ScoreBarItem getScoreBarItem() {
			return scoreBarItem;
		}
		
		public void setScoreBarItem(ScoreBarItem scoreBarItem) {
			this.scoreBarItem = scoreBarItem;
		}
	}

	/**
	 * Right and wrong can only be set, never cleared. The selected flag moves between items as the
	 * centred card changes.
	 */
	protected class ScoreBarItem {
		private boolean isWrong = false;
		private boolean isRight = false;
		private boolean selected;
		
		public boolean isWrong() {
			return isWrong;
		}
		
		public void setWrong() {
			this.isWrong = true;
		}
		
		public boolean isRight() {
			return isRight;
		}
		
		public void setRight() {
			this.isRight = true;
		}
		
		public boolean isSelected() {
			return selected;
		}
		
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * Called from onCreate and onResume. The bar-hiding flags are chosen by API level, and from
	 * API 19 the sticky immersive flag makes the bars hide again after the user swipes them into
	 * view.
	 */
	public void immersionModeSticky() {
       getWindow().getDecorView().getSystemUiVisibility();
       // Pick the fullscreen flags supported by the running API level
       int newUiOptions;
       if (Build.VERSION.SDK_INT < 14) {
           newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
       } else if (Build.VERSION.SDK_INT < 16) {
           newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_FULLSCREEN;
       } else if (Build.VERSION.SDK_INT < 19) {
           newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_FULLSCREEN;
       } else {
           newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
       }
       getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
   }
	

}
