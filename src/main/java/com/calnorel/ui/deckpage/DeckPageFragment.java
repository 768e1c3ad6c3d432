/*
 * Shows one deck, or the cards of a folder when the session bucket says so, as a list whose header
 * and clickable rows change with the view mode, and starts flipper, quiz and review-sheet study
 * sessions from it. Loader callbacks carry the data: the document-details load picks the view mode
 * and header, the preferences load chains into the card load, and the card load refills cardList,
 * which the adapter shares. Starting a session goes through the NEW_SESSION loader; the launched
 * activity's result arrives in onActivityResult, which restarts the END_SESSION loader whose score
 * opens the stats dialog. Offline, both the details and card callbacks must set their done flags
 * before startOfflineStudySession builds a local session. Dialogs answer through the implemented
 * callback interfaces or through EventBus events, which only arrive between onResume and onPause.
 */
package com.calnorel.ui.deckpage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.onesignal.OneSignal;
import com.sb.data.client.ContentNode;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDetails;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.storage.BookmarkDisplay;
import com.sb.data.client.document.storage.FolderDisplay;
import com.sb.data.client.exception.runtime.InvalidArrayException;
import com.sb.data.client.message.reminders.Reminder;
import com.sb.data.client.referrers.ReferralContent;
import com.sb.data.client.scoring.ScoringSession;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionBucket;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.sb.data.client.user.UserContainer;
import com.calnorel.R;
import com.calnorel.events.DialogDismissEvent;
import com.calnorel.events.StudyAgainEvent;
import com.calnorel.events.StudyLaterEvent;
import com.calnorel.events.StudyNowClickEvent;
import com.calnorel.events.StudyStartEvent;
import com.calnorel.events.StudyWrongsEvent;
import com.calnorel.exception.NoWrongsAvailableException;
import com.calnorel.exception.SbException;
import com.calnorel.exception.SbOpenApiException;
import com.calnorel.exception.ServiceErrorEnum;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Requests;
import com.calnorel.keyconstant.Results;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.loader.CardUserDisplayLoader;
import com.calnorel.loader.DocumentDetailContainerLoader;
import com.calnorel.loader.EndSessionLoader;
import com.calnorel.loader.NewSessionLoader;
import com.calnorel.loader.PreferencesLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.openapi.Flashcards;
import com.calnorel.openapi.ReviewSession;
import com.calnorel.openapi.UserActivity;
import com.calnorel.openapi.Users;
import com.calnorel.quiz.QuizGenerationException;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocumentUserDetailsDeserializer;
import com.calnorel.task.CompleteReminderTask;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.AuthorizeDocumentDialogFragment;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.dialog.EditCardDialogFragment;
import com.calnorel.ui.dialog.RefreshDialogCallback;
import com.calnorel.ui.dialog.SetReminderDialogFragment;
import com.calnorel.ui.dialog.ViewReminderDialogFragment;
import com.calnorel.ui.flipper.FlipperActivity;
import com.calnorel.ui.folderpicker.FolderPickerDialogFragment;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.mainactivity.BackButtonInterceptor;
import com.calnorel.ui.notifications.NewMessageFragment;
import com.calnorel.ui.quiz.QuizActivity;
import com.calnorel.ui.reviewsheet.ReviewSheetActivity;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.DateUtils;
import com.calnorel.util.FacebookLoggerUtils;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StoreUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment is the target of several dialogs through the interfaces it implements. Because
 * onCreate calls setRetainInstance(true), its fields, loader callback objects and cached dialog
 * references survive a rotation, while onCreateView and onActivityCreated rebuild the views.
 */
public class DeckPageFragment extends AbstractSbListFragment implements View.OnClickListener, RefreshDialogCallback, CreatorDialogFragment.CreatorDialogCallback, AuthorizeDocumentDialogFragment.AuthorizeDocumentDialogCallback, EditCardDialogFragment.EditCardDialogCallback, FolderPickerDialogFragment.FolderPickerDialogCallback, SetReminderDialogFragment.SetReminderDialogCallback, ViewReminderDialogFragment.ViewReminderDialogCallback, INetworkStateListener, BackButtonInterceptor, AdapterView.OnItemClickListener {
	private static String TAG = "DeckPageFragment";
	/**
	 * Side-choice value compared against ScoringSessionPreferences.getSideChoice(), together with
	 * TERM_FIRST (0), when startOfflineStudySession decides whether the cached card sides must be
	 * swapped.
	 */
	private static final int DEFINITION_FIRST = 1;
	public static final String EXTRA_IS_PURCHASED = "EXTRA_IS_PURCHASED";
	public static final String EXTRA_IS_STUDY_GUIDE = "EXTRA_IS_STUDY_GUIDE";
	public static final String EXTRA_TRACK_VIEW_WITH_ADJUST = "EXTRA_TRACK_VIEW_WITH_ADJUST";

	/**
	 * Request code for every UpgradeInterstitialActivity launch on this page; under this code
	 * onActivityResult runs studyGuidePurchased for result codes 3 through 6.
	 */
	private static final int REQUEST_PRO_PRICING = 0;

	/**
	 * Event labels sent with the reminder tap, chosen from getScreenOrientation; every value other
	 * than the two portrait constants, including -1, is reported as LANDSCAPE.
	 */
	private static final String LANDSCAPE = "Landscape";
	private static final String PORTRAIT = "Portrait";

	private ShareActionProvider mShareActionProvider;
	/**
	 * Study options used by every session start. onCreate creates defaults only when arguments
	 * exist. PreferencesManager replaces them with the server copy when it returns data, and
	 * onClickStudyNow replaces them with the copy edited in the options dialog.
	 */
	private ScoringSessionPreferences scoringSessionPreferences;
	/**
	 * Server session id. It comes from the arguments, a new-session result or a quiz result. It is
	 * handed to the EndSessionLoader and set to null right after that loader is built, so a later
	 * end call does not reuse it.
	 */
	private String sessionId;
	private ScoringSessionResult scoringSessionResult;
	/**
	 * Local result parcel returned by the flipper or quiz activity; it feeds the "getting score"
	 * dialog check and the offline stats dialog.
	 */
	private StudyResultParcelable studyResult;
	private String token;
	private String title = "";
	private int documentId;
	private int creatorId;
	/**
	 * Slide distance of the overflow header in pixels. customOverFlowMenu sets it before the open
	 * animation and hideOverflowHeader reuses it, so it is zero until the header has been opened
	 * once.
	 */
	private float headerHeight;
	private SessionBucket sessionBucket;
	/**
	 * Gate for NewSessionManager.onLoadFinished: a result only launches a study activity while
	 * this is true. The study now, again and wrongs paths set it, and it goes back to false once
	 * an activity starts or the start fails, so a result redelivered after a rotation is ignored.
	 */
	private boolean startStudy;
	/**
	 * Non-null while a flipper launch built by startOfflineStudySession or the new-session
	 * callback is outstanding. The offline path only launches when it is null, and dismissing the
	 * stats dialog clears it.
	 */
	private Intent studyIntent;
	private DeckPageAdapter deckPageAdapter;
	/**
	 * Records which side the cached cards in cardList currently show first. flipCardSides swaps
	 * the chunks of those same objects in place, so this flag, not the preference, tells whether
	 * another swap is needed.
	 */
	private boolean displayingTermFirst;
	private StudyStatsDialogFragment studyStatsDialog;
	private StudyStatsDialogFragment studyStatsOfflineDialog;
	private StudyOptionsDialogFragment studyOptionsDialog;
	private ProgressDialog loadingProgress;
	/**
	 * Set by onClickStudyWrongs. The next onClickStudyAgain uses it to restore the card count and
	 * filter saved from the last Study Now before starting, then clears it.
	 */
	private boolean studyWrongCards;
	private int studyAgainSessionSize;
	private SessionFilter studyAgainSessionFilter;
	/**
	 * Wrong-answer count from the last flipper or quiz result; onClickStudyWrongs uses it as the
	 * session size.
	 */
	private int wrongsCards;
	private Bundle bundle;
	/**
	 * Becomes true after the first NEW_SESSION result. onClickStudyNow then uses restartLoader, so
	 * a fresh session is requested instead of initLoader handing back the earlier result.
	 */
	private boolean newSessionInitialized;
	private DocumentDisplay documentDisplay;
	/**
	 * Ensures the card loader is first started only once per fragment: either from
	 * onActivityCreated when offline, or from PreferencesManager after the preferences load.
	 */
	private boolean isNewDeckPage = true;
	private boolean offlineStudy = false;
	/**
	 * Offline readiness flags set by the details and card callbacks. startOfflineStudySession does
	 * nothing until both are true, so whichever callback finishes last starts the session.
	 */
	private boolean mDocumentDetailsDone;
	private boolean mCardUserDisplayDone;
	private Button buyButton;
	private ImageButton flipperButton;
	private ImageButton quizButton;
	private ImageButton reviewsheetButton;
	private Button previewButton;
	private ViewGroup headerView;
	private ViewGroup rootView;
	/**
	 * Set under the fragment's lock by showAuthorizeDocumentDialog, so the password dialog opens
	 * once even though the details, card and review-sheet loaders can each report the password
	 * error; onAuthorizeResult(true) clears it.
	 */
	private boolean requireAuthorization = false;
	/**
	 * Makes handleDocumentPrivacyError show its dialog only once for the same reason; it is never
	 * reset here.
	 */
	private boolean isPrivate = false;
	private boolean isPreview = false;
	/**
	 * Backing list shared by reference with DeckPageAdapter. It holds the visible cards, and,
	 * while hiddenList is not empty, a trailing DeckPageAdapter.DeckPageHeader row followed by the
	 * hidden cards. This is why counts subtract one and the mastery task computes insert positions
	 * from both list sizes.
	 */
	private List<CardUserDisplay> cardList = new ArrayList<CardUserDisplay>();
	/**
	 * Mastered cards, newest first; whether it is empty decides if the section header row is
	 * present in cardList.
	 */
	private List<CardUserDisplay> hiddenList = new ArrayList<CardUserDisplay>();
	/**
	 * False until the first card load has shown the list. After that, reloads keep the list
	 * visible and only toggle the action-bar progress indicator instead of swapping in the
	 * progress container.
	 */
	private boolean updateOnActionBar;
	/**
	 * Null until DocumentDetailsContainerManager delivers data, and replaced on every reload; most
	 * click handlers and availability checks test it before reading the document display.
	 */
	private DocumentDetailContainer documentDetailsContainer;
	/**
	 * Passed to the EndSessionLoader and the stats dialog; onActivityResult sets it from the kind
	 * of activity that returned.
	 */
	private SessionType sessionType;
	private TextView mHeaderAuthorTv;
	private TextView mCardsInDeckTv;
	private TextView mHeaderTitleTv;
	private TextView mCreatorTxt;
	private TextView mHeaderUpdatedTv;
	private Button mShareBtn;
	private Button mSaveThisBtn,	mEditaCopyBtn,mEditaCopyGetProBtn;
	private Button mAddEditBtn;
	private Button mEditDeckInfoBtn;
	private Button mStudyLaterBtn;
	private Button mStudyLaterProBtn;
	private Button mViewReminderBtn;
	private Button mRemoveThisBtn;
	private MenuItem menuActionEdit;
	private MenuItem menuActionOverflow;
	private MenuItem menuActionSave;
	private MenuItem menuActionShare;
	private ViewGroup mCurrLayout;
	private ViewGroup mHeaderOverflowVw;
	private LinearLayout mSavedToLay;
	private TextView mSaved_loc_tv;
	private LayoutInflater inflater;
	private SharedPreferences mSharedPrefs;
	private View mProgressContainer;
	
	private TextView textViewTotal;
	private TextView deckTotalCardsLabel;

	/**
	 * Only the details callback sets isStudyGuide, and only ever to true. isBookmarked, isMine,
	 * hasReminder and isPremiumUnlocked are recomputed by updateActionbarItems from the loaded
	 * details, and together they drive the availability predicates below.
	 */
	private boolean isStudyGuide;
	private boolean isBookmarked;
	private boolean isMine;
	private boolean hasReminder;
	/**
	 * True in the preview view modes. List clicks then allow only the first five cards as a
	 * preview and send taps on later rows to the upgrade screen, and long clicks are ignored.
	 */
	private boolean isFlipFive;
	
	/**
	 * Side-choice value for the term side first; an instance field compared with getSideChoice().
	 */
	private int TERM_FIRST = 0;
	private int copiedDocId = -1;
	private Intent shareIntent;
	
	private enum ViewMode {
		/**
		 * State before the document details have been loaded.
		 */
		LOADING,
		/**
		 * All UI elements and study modes are shown.
		 */
		FULL,
		/**
		 * Study guide preview header is shown.
		 */
		STUDY_GUIDE_PREVIEW,
		/**
		 * Deck preview header with the buy button is shown.
		 */
		DECK_PREVIEW
	}

	/**
	 * Starts as LOADING. The details callback switches it to FULL for the owner or a
	 * premium-unlocked user and to DECK_PREVIEW otherwise, and a qualifying upgrade result forces
	 * FULL.
	 */
	private ViewMode mViewMode = ViewMode.LOADING;
	private LinearLayout vipPcpLay;
	private ImageButton vipPcpButton;
	/**
	 * Value from DocumentUserDetails.getVipStatus(). setUpPcpVip and showCreatorDialog branch on 1
	 * and on 2 or 3, and hide the layout for anything else.
	 */
	private int vipDocEligibleInt = 0;
	private CreatorDialogFragment creatorDialogFragment;
	/**
	 * Gates both the experience-tips request and setUpPcpVip in the details callback; while it is
	 * false the PCP/VIP layout stays hidden.
	 */
	private boolean isPcpVipProgramActive = false;
	private boolean showingErrorDialog = false;
	/**
	 * From the IS_RESUMED_SESSION argument. When study is to start and no NEW_SESSION loader
	 * exists yet, onActivityCreated restarts that loader so the resumed session is fetched.
	 */
	private boolean isResumedSession = false;
	private boolean isPremiumUnlocked = false;

	/**
	 * Loader ids. cardUserDisplayManager and reviewSheetManager both use CARD_USER_DISPLAY, so
	 * restarting one under that id replaces the other's loader.
	 */
	private static final int DOCUMENT_DETAILS = 4;
	private static final int USER_PREFERENCES = 5;
	private static final int NEW_SESSION = 6;
	private static final int END_SESSION = 7;
	private static final int CARD_USER_DISPLAY = 17;

	/**
	 * One callbacks object per loader. Each inner class reads and writes the fragment's fields
	 * directly, so loader results and UI state live in one place.
	 */
	private DocumentDetailsContainerManager documentDetailsContainerManager = new DocumentDetailsContainerManager();
	private PreferencesManager preferencesManager = new PreferencesManager();
	private CardUserDisplayManager cardUserDisplayManager = new CardUserDisplayManager();
	private NewSessionManager newSessionManager = new NewSessionManager();
	private final EndSessionManager endSessionManager = new EndSessionManager();
	private ReviewSheetManager reviewSheetManager = new ReviewSheetManager();

	/**
	 * Combines the configuration orientation with the display rotation to tell normal from
	 * reversed orientations. Portrait counts as normal at rotation 0 or 270, and landscape at 0 or
	 * 90. For example, portrait at ROTATION_180 gives SCREEN_ORIENTATION_REVERSE_PORTRAIT, and
	 * landscape at ROTATION_270 gives the reverse landscape value. Any other configuration
	 * orientation returns -1, which lockOrientation ignores.
	 */
	public static int getScreenOrientation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		int orientation = activity.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270) {
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			}
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return -1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps this instance across configuration changes, so onCreate and its argument parsing
		// run once while the views are recreated; the network listener added next is removed in
		// onDestroy, which matches that lifetime.
		setRetainInstance(true);
		NetworkReceiver.addNetworkStateListener(this);
		// The token is read once here and passed to the new-session and end-session loaders, while
		// most other calls read PreferenceUtils.getToken() afresh.
		token = PreferenceUtils.getToken();
		bundle = getArguments();
		offlineStudy = !NetworkReceiver.isOnline();
		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		if (bundle != null) {
			documentId = bundle.getInt("ID");
			title = bundle.getString("TITLE");
			creatorId = bundle.getInt("CREATOR_ID");
			// SessionBucket.valueOf throws if SESSION_BUCKET is missing or is not the exact name
			// of a constant, and SessionType.valueOf below does the same.
			sessionBucket = SessionBucket.valueOf(bundle.getString("SESSION_BUCKET"));
			startStudy = bundle.getBoolean("START_STUDY_SESSION", false);
			sessionId = bundle.getString("SESSION_ID");
			isResumedSession = bundle.getBoolean("IS_RESUMED_SESSION");
			// Defaults until PreferencesManager delivers the user's saved preferences; the
			// optional session type and index from the arguments are layered on top.
			scoringSessionPreferences = new ScoringSessionPreferences();

			if (bundle.containsKey("SESSION_TYPE")) {
				String sessionTypeString = bundle.getString("SESSION_TYPE");
				Log.d("sessionType: ", sessionTypeString);
				sessionType = SessionType.valueOf(sessionTypeString);
				scoringSessionPreferences.setSessionType(sessionType);
			}
			if (bundle.containsKey("CURRENT_SESSION_INDEX")) {
				int sessionIndex = bundle.getInt("CURRENT_SESSION_INDEX");
				Log.d("sessionIndex: ", Integer.toString(sessionIndex));
				scoringSessionPreferences.setCurrentSessionIndex(sessionIndex);
			}

			// -1 is the default when no reminder id was passed; otherwise the reminder that led
			// here is marked complete in the background.
			int nRemId = bundle.getInt("REMINDER_ID", -1);
			if (nRemId != -1) {
				new CompleteReminderTask().execute(nRemId);
			}
			
			// Tags crash reports with the document being viewed.
			Crashlytics.setInt("LAST_DOCUMENT_ID", documentId);
		}
	}
	
	/**
	 * Called from the details callback only when the view mode is STUDY_GUIDE_PREVIEW; it records
	 * the analytics event and also posts the user activity to the server.
	 */
	private void logViewUnpurchasedStudyGuide() {
		trackEvent(EventCategory.STUDY_GUIDES, EventAction.VIEW_UNPURCHASED_STUDY_GUIDE);
		UserActivity.postViewUnpurchasedStudyGuide(PreferenceUtils.getToken(), documentId);
	}

	@Override
	public void networkStateChanged(boolean isOnline) {
		// Re-reads the receiver instead of using the parameter. The listener lives as long as the
		// retained fragment, so the isAdded check skips menu updates while no activity is
		// attached. updateActionbarItems then hides or shows every overflow control, since
		// setAvailability also requires being online.
		offlineStudy = !NetworkReceiver.isOnline();

		if (isAdded()) {
			updateActionbarItems();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkReceiver.removeNetworkStateListener(this);
		// The creator dialog keeps this fragment as its target, so it is dismissed along with it.
		if (creatorDialogFragment != null) {
			creatorDialogFragment.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title here comes from the arguments; the details callback replaces it when the
		// server name differs.
		activityHelper.setActionBarToStandardMode(getActionBar(), title);
		this.inflater = inflater;
		rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		mProgressContainer = rootView.findViewById(R.id.progressContainer);
		// Inflates the overflow header without attaching it; showOverflowHeader adds it to
		// rootView and hideOverflowHeader removes it.
		initOverFlowHeader();
		return rootView;
	}

	/**
	 * Wires every overflow button once per created view. Each handler reads
	 * documentDetailsContainer at click time, so a click before the details load shows an error
	 * toast, does nothing, or reads the missing details, depending on the button. Tapping the
	 * header outside a button closes it.
	 */
	private void initOverFlowHeader() {
		mCurrLayout = rootView;
		mHeaderOverflowVw = (ViewGroup) inflater.inflate(R.layout.header_deck_overflow, rootView, false);
		mHeaderOverflowVw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isOverflowHeaderVisible()) {
					hideOverflowHeader();
				}
			}
		});
		mHeaderTitleTv = (TextView) mHeaderOverflowVw.findViewById(R.id.header_overflow_title);
		mHeaderAuthorTv = (TextView) mHeaderOverflowVw.findViewById(R.id.author_tv);
		mCardsInDeckTv = (TextView) mHeaderOverflowVw.findViewById(R.id.cards_in_deck);
		mHeaderUpdatedTv = (TextView) mHeaderOverflowVw.findViewById(R.id.updated_week_ago_tv);

		mEditaCopyBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_editacopy);
		mEditaCopyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.clicked_copy_and_edit);
				if(documentDetailsContainer != null){
				// Posts the billing-trigger activity with a "source;documentId" label, then asks
				// the server to copy the deck. Only a positive id is sent, and the copy id
				// returned to getDocumentCopyIdV2Rx opens the editor.
				UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.copy_deck.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
					Integer currDocId = documentDetailsContainer.getDocumentDisplay().getKey().getId();
					Log.d(TAG, "Logging: currDocId  " + currDocId);
					if(currDocId != null && currDocId > 0){ 
						getDocumentCopyIdV2Rx(currDocId);
					}
				}else{
					Toast.makeText(getActivity(),   R.string.error_selection_unavailable, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		mEditaCopyGetProBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_editacopy_pro);
		mEditaCopyGetProBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shown instead of the plain copy button when the deck is not premium-unlocked. It
				// opens the upgrade screen, whose result returns to onActivityResult under
				// REQUEST_PRO_PRICING.
				trackEvent(EventCategory.DECK_VIEW, EventAction.clicked_copy_and_edit);
				if (documentDetailsContainer == null) {
					Toast.makeText(getActivity(), R.string.error_selection_unavailable, Toast.LENGTH_LONG).show();
					return;
				}
				UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP,
						SourceType.view_limit_locked.name()+ ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
				Intent showIntent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
				showIntent.putExtra("SOURCE_TYPE",
						SourceType.view_limit_locked.name()+ ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
				showIntent.putExtra("EXTRA_PAGE_START", 3);
				startActivityForResult(showIntent, REQUEST_PRO_PRICING);
			}
		});

		mAddEditBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_add_cards_edit);
		mAddEditBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(documentDetailsContainer != null){
		        	// The folder name comes from the first folder of the first bookmark, and the
		        	// folder id from the group key. Each lookup has its own try block, so an empty
		        	// list or a null in either chain only drops that one extra and the editor
		        	// still opens.
		        	Bundle b = new Bundle();
		        	b.putInt("DOCUMENT_ID", documentId);
		        	try{
		        		b.putString("FOLDER_NAME",
		        					((FolderDisplay) documentDetailsContainer.getUserDetails().getBookmarks().get(0).getFolders().get(0)).getName());
		        	}catch(Exception e){}
		        	try{
		        		b.putString("FOLDER_ID", documentDetailsContainer.getDocumentDisplay().getGroupKey().toString());
		        	}catch(Exception e){}
		        	activityHelper.editDeck(getActivity(), b);
				}

			}
		});
		mAddEditBtn.setVisibility(View.GONE);

		mStudyLaterBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_study_later);
		mStudyLaterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the study-later dialog with this fragment as callback; onSetReminder and
				// onCancelReminder then swap this button with the view-reminder button.
				activityHelper.showStudyLaterDialog(getActivity(), DeckPageFragment.this, documentDetailsContainer.getDocumentDisplay().getKey().getId(), 0);

			}
		});

		mStudyLaterProBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_study_later_pro);
		mStudyLaterProBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activityHelper.trackEvent(getActivity(), EventCategory.DECK_VIEW, EventAction.clicked_study_later);
				if (documentDetailsContainer == null) {
					Toast.makeText(getActivity(), R.string.error_selection_unavailable, Toast.LENGTH_LONG).show();
					return;
				}
				UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP,
						SourceType.study_later.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
				Intent showIntent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
				showIntent.putExtra("SOURCE_TYPE",
						SourceType.view_limit_locked.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
				showIntent.putExtra("EXTRA_PAGE_START", 2);
				startActivityForResult(showIntent, REQUEST_PRO_PRICING);
			}
		});

		mViewReminderBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_view_reminder);
		mViewReminderBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the stored reminder; the analytics label records whether the device was in
				// a portrait orientation at the time.
				activityHelper.showViewReminderDialog(getActivity(), DeckPageFragment.this, documentDetailsContainer.getUserDetails().getReminder());
				int screenOrientation = getScreenOrientation(getActivity());
				if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
					activityHelper.trackEvent(getActivity(), EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_VIEW_REMINDER, LANDSCAPE);
				} else {
					activityHelper.trackEvent(getActivity(), EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_VIEW_REMINDER, PORTRAIT);
				}
			}
		});
		mViewReminderBtn.setVisibility(View.GONE);

		mShareBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_share);
		mShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing needs the entity key. loadV2ShareUrl requests the share link itself from
				// the server, and startShare runs only when the server answers.
				if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null
					&& documentDetailsContainer.getDocumentDisplay().getEntityKey() != null) {
						
						loadV2ShareUrl(documentDetailsContainer.getDocumentDisplay().getEntityKey().getId());
				} else {
					Toast.makeText(getActivity(), R.string.error_sharing, Toast.LENGTH_LONG).show();
				}
			}
		});

		mSaveThisBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_savethis);
		mSaveThisBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker reports back through onFolderPicked, which bookmarks the deck with
				// SaveDocumentTask.
				activityHelper.showFolderPickerDialog(getActivity(), DeckPageFragment.this, true, false);
				activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.FLASHCARD_BOOKMARK);
			}
		});

		mRemoveThisBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_removethis);
		mRemoveThisBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the entity key and name of the loaded deck; updateActionbarItems offers
				// this button only when isRemoveThisAvailable holds.
				activityHelper.showRemoveDocumentDialog(getActivity(), DeckPageFragment.this, documentDetailsContainer.getDocumentDisplay().getEntityKey().getId(),
						documentDetailsContainer.getDocumentDisplay().getName());
				activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.FLASHCARD_UNBOOKMARK);
			}
		});
		mRemoveThisBtn.setVisibility(View.GONE);

		mEditDeckInfoBtn = (Button) mHeaderOverflowVw.findViewById(R.id.btn_editthis);
		mEditDeckInfoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (documentDetailsContainer != null) {
					activityHelper.showDocumentInfo(getActivity(), documentDetailsContainer);
					return;
				}
			}
		});

		mSavedToLay = (LinearLayout) mHeaderOverflowVw.findViewById(R.id.lay_savedto);
		mSaved_loc_tv = (TextView) mHeaderOverflowVw.findViewById(R.id.saved_loc_tv);
		// Hidden until updateActionbarItems finds a folder name; isSavedToAvailable needs
		// non-empty text in mSaved_loc_tv.
		mSavedToLay.setVisibility(View.GONE);
		FontUtils.setTypeface(mSaved_loc_tv, R.string.font_thinitalic);

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSharedPrefs == null) {
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		// Registering here and unregistering in onPause means the onEvent handlers below only run
		// while the fragment is resumed.
		EventBus.getDefault().register(this);
		offlineStudy = !NetworkReceiver.isOnline();
		Utils.hideSoftKeyboard(getActivity());
		// onRefreshResult stores REFRESH through the activity helper. When it is present and the
		// device is online, both preferences and cards are reloaded; otherwise only the cards are
		// reloaded, and only when online, so edits made elsewhere show up on return.
		if (activityHelper.getValue(getActivity(), "REFRESH") != null && !offlineStudy) {
			getLoaderManager().restartLoader(USER_PREFERENCES, null, preferencesManager);
			getLoaderManager().restartLoader(CARD_USER_DISPLAY, null, cardUserDisplayManager);
		} else {
			if (!offlineStudy) {
				getLoaderManager().restartLoader(CARD_USER_DISPLAY, null, cardUserDisplayManager);
			}
			getActivity().setProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained fragment keeps the adapter across view rebuilds; detaching it here lets
		// onActivityCreated attach it to the new list view.
		setListAdapter(null);
		getActivity().setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setting List View listener
		getListView().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		getListView().setDivider(null);
	
		// Offline the list starts invisible; onEvent(DialogDismissEvent) makes it visible again.
		if (offlineStudy){
			getListView().setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the deck editor on the copy; a non-positive id is only logged.
	 */
	private void  goEditCopiedDoc(int currDocId){
		if(currDocId > 0){ 
		  Bundle b = new Bundle();
	      b.putInt("DOCUMENT_ID", currDocId);
	      activityHelper.editDeck(getActivity(), b);
		}else{
			Log.d(TAG, "Logging: bad copyied doc id" );
		}
	}
	
	private void initStudyOptionsHeader() {
		// Removes any earlier mode header first, so the list never carries two headers after the
		// view mode changes.
		removeHeaderView();
		headerView = (ViewGroup) inflater.inflate(R.layout.listview_header_deckpage_selectstudytype, null);
		// Updates the count label before the buttons are wired; all three study buttons route
		// through onClick(View).
		updateCardCountAndStudyButton();
		flipperButton = (ImageButton) headerView.findViewById(R.id.flipperButton);
		quizButton = (ImageButton) headerView.findViewById(R.id.quizButton);
		reviewsheetButton = (ImageButton) headerView
				.findViewById(R.id.reviewsheetButton);
		vipPcpLay = (LinearLayout) headerView.findViewById(R.id.pcp_vip_lay);
		mCreatorTxt = (TextView) headerView.findViewById(R.id.creator_type);
		vipPcpButton = (ImageButton) headerView.findViewById(R.id.pcp_icon_image);
		flipperButton.setOnClickListener(this);
		quizButton.setOnClickListener(this);
		reviewsheetButton.setOnClickListener(this);
		flipperButton.setEnabled(true);
		quizButton.setEnabled(true);
		reviewsheetButton.setEnabled(true);

		// Goes after the blank header added in onActivityCreated, so with a mode header the first
		// card row is list position 2, which onItemClick relies on.
		getListView().addHeaderView(headerView);
	}

	private void initStudyGuidePreviewHeader() {
		removeHeaderView();
		headerView = (ViewGroup) inflater.inflate(R.layout.listview_header_deckpage_study_guide_preview, null);
		textViewTotal = (TextView) headerView.findViewById(R.id.textview_total);
		previewButton = (Button) headerView.findViewById(R.id.button_preview);
		previewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPreview = true;
				onClickPreviewStudy();
			}
		});
		// The gradient height is two fifths of the round-button diameter. For example, a 60 px
		// diameter gives a 24 px vertical gradient, clamped beyond that, set as the shader of the
		// title text paint.
		int shaderImgSize = (int) (getResources().getDimension(R.dimen.header_round_btn_diam) / 5 * 2);
		Shader textShader = new LinearGradient(0, 0, 0, shaderImgSize, new int[] { getResources().getColor(R.color.bluelight),getResources().getColor(R.color.blue_darklight) }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		TextView sb_study_guides = (TextView) headerView.findViewById(R.id.sb_study_guides);
		sb_study_guides.getPaint().setShader(textShader);
		FontUtils.applyFont(headerView, R.string.font_light);
		getListView().addHeaderView(headerView);
	}  
	
	private void initDeckPreviewHeader() {
		removeHeaderView();
		headerView = (ViewGroup) inflater.inflate(R.layout.listview_header_deckpage_preview_new, null);
		buyButton = (Button) headerView.findViewById(R.id.button_buy);
		buyButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickUpgrade();
			}
		});

		previewButton = (Button) headerView.findViewById(R.id.button_preview);
		previewButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isPreview = true;
				onClickPreviewStudy();
			}
		});
		
		TextView preview_title_text = (TextView) headerView.findViewById(R.id.preview_title_text);
		// Here the gradient spans half the study-guide button size; for example, 48 px gives 24
		// px.
		int shaderImgSize = (int) (getResources().getDimension(R.dimen.study_guide_btn_size) / 2);
		Shader textShader = new LinearGradient(0, 0, 0, shaderImgSize, new int[] { getResources().getColor(R.color.bluelight),getResources().getColor(R.color.blue_darklight) }, new float[] { 0, 1 }, Shader.TileMode.CLAMP);
		preview_title_text.getPaint().setShader(textShader);
		FontUtils.applyFont(headerView, R.string.font_light);
		getListView().addHeaderView(headerView);
	}

	/**
	 * Reads the document key without a null check. The buy button only exists in the deck-preview
	 * header, and the details callback chooses DECK_PREVIEW only inside its non-null container
	 * branch.
	 */
	private void onClickUpgrade() {
		activityHelper.trackEvent(getActivity(), EventCategory.DECK_VIEW, EventAction.clicked_upgrade_now);
		
		UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.view_limit_locked.name() + ";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
	    Intent showIntent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
	    showIntent.putExtra("SOURCE_TYPE", SourceType.view_limit_locked.name() +";" + documentDetailsContainer.getDocumentDisplay().getKey().getId());
	    
	    startActivityForResult(showIntent, REQUEST_PRO_PRICING);
	}

	private void removeHeaderView(){
		if(headerView != null && getListView() != null){
			getListView().removeHeaderView(headerView);
		}
	}
	private void onClickPreviewStudy() {
		// Each preview bumps the stored preview counter before the options dialog opens. Previews
		// always use the flipper, and displayingTermFirst is reset from the side-choice preference
		// here.
		sendOneSignalTagsPreviewCount();
		scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
		activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
				EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);
		displayingTermFirst = scoringSessionPreferences
				.getSideChoice() == TERM_FIRST;
		// The dialog receives the loaded card count and, when available, the document display;
		// with no details yet it gets null.
		if (documentDetailsContainer != null) {
			studyOptionsDialog = StudyOptionsDialogFragment
					.newInstance(scoringSessionPreferences, cardList.size(),
							title, isMine, isPreview, isStudyGuide, documentDetailsContainer.getDocumentDisplay());
		} else {
			studyOptionsDialog = StudyOptionsDialogFragment
					.newInstance(scoringSessionPreferences, cardList.size(),
							title, isMine, isPreview, isStudyGuide, null);
		}
		
		studyOptionsDialog.show(getFragmentManager(), "studyOptionsDialog");
	}

	@Override
	public boolean onBackButtonPressed() {
		if (isOverflowHeaderVisible()) {
			hideOverflowHeader();
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick(View view) {
		// Online, each study button only sets the session type and tracks the choice; the options
		// dialog opened at the end then starts the session. Offline only the flipper works,
		// starting the local session from cached cards, while quiz and review sheet show a toast.
		if (view == flipperButton) {
			if (NetworkReceiver.isOnline()) {
				scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
				activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
						EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);
			} else {
				startOfflineStudySession();
			}
		} else if (view == quizButton) {
			if (NetworkReceiver.isOnline()) {
				scoringSessionPreferences.setSessionType(SessionType.QUIZ);
				activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
						EventAction.STUDY_MODE_CHOSEN_QUIZ);
				// If no quiz question type is enabled in the preferences, all three are turned on,
				// so the options dialog opens with a usable quiz.
				if (!(scoringSessionPreferences.getMultipleChoiceQuestionPreference()
						|| scoringSessionPreferences.getTrueFalseQuestionPreference() 
						|| scoringSessionPreferences.getFillInTheBlankQuestionPreference())) {
					scoringSessionPreferences.setQuizQuestionPreferences(true, true, true);
				}
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, 
							Toast.LENGTH_SHORT).show();
				}
			}
		} else if (view == reviewsheetButton) {
			if (NetworkReceiver.isOnline()) {
				scoringSessionPreferences.setSessionType(SessionType.REVIEW);
				activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
						EventAction.STUDY_MODE_CHOSEN_REVIEW_SHEET);
			} else {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, 
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		
		// The dialog opens for all three buttons when online, with isPreview cleared so the full
		// study options show.
		if (NetworkReceiver.isOnline()) {
			displayingTermFirst = scoringSessionPreferences.getSideChoice() == TERM_FIRST;
			isPreview = false;
			if (documentDetailsContainer != null) {
				studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences,
								cardList.size(), title, isMine, isPreview, isStudyGuide, documentDetailsContainer.getDocumentDisplay());
			} else {
				studyOptionsDialog = StudyOptionsDialogFragment.newInstance(scoringSessionPreferences,
								cardList.size(), title,	isMine,	isPreview, isStudyGuide, null);
			}
			
			studyOptionsDialog.show(getFragmentManager(), StudyOptionsDialogFragment.class.getSimpleName());
		}
	}

	/**
	 * Same path as the flipper button, used by onItemClick when a card row is tapped in full mode.
	 */
	private void nonFlipfiveStudyOptionsFlipper() {
		if (NetworkReceiver.isOnline()) {
			scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
			activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);
		} else {
			startOfflineStudySession();
		}

		if (NetworkReceiver.isOnline()) {
			displayingTermFirst = scoringSessionPreferences.getSideChoice() == TERM_FIRST;
			isPreview = false;
			if (documentDetailsContainer != null) {
				studyOptionsDialog = StudyOptionsDialogFragment
						.newInstance(scoringSessionPreferences, cardList.size(), title, isMine,	isPreview, isStudyGuide,
								documentDetailsContainer.getDocumentDisplay());
			} else {
				studyOptionsDialog = StudyOptionsDialogFragment
						.newInstance(scoringSessionPreferences, cardList.size(), title, isMine, isPreview, isStudyGuide, null);
			}
			
			studyOptionsDialog.show(getFragmentManager(), StudyOptionsDialogFragment.class.getSimpleName());
		}
	}
	
	public void onEvent(DialogDismissEvent event) {
		// Any dialog dismissal makes the list visible again, which undoes the offline hiding from
		// onViewCreated; the sender then selects which references to clear.
		getListView().setVisibility(View.VISIBLE);
		Object sender = event.getSender();
		if (sender == null) {
			return;
		}
		if (sender instanceof StudyOptionsDialogFragment) {
			onDismissStudyOptionsDialog();
		} else if (sender instanceof StudyStatsDialogFragment) {
			onDismissStudyStatsDialog();
		}
	}

	public void onEvent(StudyNowClickEvent event) {
		onClickStudyNow();
	}

	public void onEvent(StudyAgainEvent event) {
		// getShowDialog true dismisses the stats dialog and, when online, opens the review prompt;
		// no new session starts on that path. False starts the next session straight away.
		if (event.getShowDialog()) {
			if (studyStatsDialog != null) {
				studyStatsDialog.dismiss();
			}
			
			if (NetworkReceiver.isOnline()) {
				 activityHelper.trackEvent(getActivity(), EventCategory.REVIEW_PROMPT, 
							EventAction.PROMPT_SHOWN);
				submitReviewDialog();
			}
		} else {
			activityHelper.trackEvent(getActivity(), EventCategory.REVIEW_PROMPT, 
					EventAction.PROMPT_NOT_SHOWN);
			onClickStudyAgain();
		}
	}

	public void onEvent(StudyWrongsEvent event) {
		onClickStudyWrongs();
	}

	public void onEvent(StudyLaterEvent event) {
		onClickStudyLater();
	}
	
	/**
	 * Runs only with a positive id and a non-empty title. Study guides and decks use separate tag
	 * keys, so one of each can be tracked at once. If a put throws, the tags collected so far are
	 * still sent.
	 */
	private void sendOneSignalTagsDocDeck() {
		if (documentId > 0 && !StringUtils.isNullOrEmpty(title)) {
	    	JSONObject  tags = new JSONObject();
			try {
		    	if (isStudyGuide) {
		    		tags.put("last_viewed_studyguide_id", Integer.toString(documentId));
		    		tags.put("last_viewed_studyguide_title", title);
		    	} else {		    	
		    		tags.put("last_viewed_document_id", Integer.toString(documentId));
		    		tags.put("last_viewed_document_title", title);
		    	}
		    } catch (JSONException e) {
		    	Log.e(TAG, "json error OneSignal", e);
		    } catch (Exception e) {
		    	Log.e(TAG, "error OneSignal", e);
		    }
	    	OneSignal.sendTags(tags);
	    }
	}
	
	/**
	 * The stored count is incremented on every preview and written back at the end. Tags go out
	 * once the new value reaches 3 and on every preview after that. For example, a stored 2
	 * becomes 3, and tags with "3" and the current time in seconds are sent.
	 */
	private void sendOneSignalTagsPreviewCount() {
		int previewCount = PreferenceUtils.getSharedPrefValue(getActivity(), "ONE_SIGNAL_PREVIEW_COUNT", 0);
		
		previewCount++;
		if (previewCount >= 3) {
	    	JSONObject  tags = new JSONObject();
			try {
		    	tags.put("reached_preview_number_time", Long.toString(System.currentTimeMillis() / 1000));
		    	tags.put("reached_preview_number", Integer.toString(previewCount));
		    } catch (JSONException e) {
		    	Log.e(TAG, "json error OneSignal", e);
		    } catch (Exception e) {
		    	Log.e(TAG, "error OneSignal", e);
		    }
	    	OneSignal.sendTags(tags);
	    }
		
		PreferenceUtils.writeSharedPrefValue(getActivity(), "ONE_SIGNAL_PREVIEW_COUNT", previewCount);
	}

	private void onDismissStudyOptionsDialog() {
		studyOptionsDialog = null;
	}

	private void onClickStudyNow() {
		// studyOptionsDialog must be non-null here; it is cleared when a DialogDismissEvent from
		// the options dialog arrives. The chosen size and filter are saved so a later study-again
		// can restore them after a wrongs-only session.
		scoringSessionPreferences = studyOptionsDialog.getScoringSessionPreferences();
		Log.d(TAG, "Study Now: " + scoringSessionPreferences);
		studyAgainSessionSize = scoringSessionPreferences.getNumCards();
		studyAgainSessionFilter = scoringSessionPreferences.getSessionFilter();
		// check if any quiz preferences were checked
		if (!(scoringSessionPreferences.getMultipleChoiceQuestionPreference()
				|| scoringSessionPreferences.getTrueFalseQuestionPreference() 
				|| scoringSessionPreferences.getFillInTheBlankQuestionPreference())) {
			// The check applies to every session type, so a flashcard session with all three quiz
			// types off also shows the error and leaves startStudy false.
			if (!showingErrorDialog) {
				activityHelper.showErrorDialog(getFragmentManager(),
						new QuizGenerationException(), getResources().getString(R.string.error_no_quiz_types));
				showingErrorDialog = true;
			}
			startStudy = false;
		} else {
			// Each enabled quiz question type is tracked separately, so one start can send up to
			// three events.
			if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
				if (scoringSessionPreferences.getMultipleChoiceQuestionPreference()) {
					activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
							EventAction.QUIZ_MULTIPLE_CHOICE);
				}
				
				if (scoringSessionPreferences.getTrueFalseQuestionPreference()) {
					activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
							EventAction.QUIZ_TRUE_FALSE);
				}
				
				if (scoringSessionPreferences.getFillInTheBlankQuestionPreference()) {
					activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
							EventAction.QUIZ_SHORT_ANSWER);
				}
			}
			startStudy = true;
			studyOptionsDialog.dismiss();

			// Review sheets load cards through reviewSheetManager under the CARD_USER_DISPLAY id
			// instead of creating a server session. Other types use NEW_SESSION: restartLoader
			// after a first session so the server is asked again, initLoader otherwise.
			if (scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {
				getLoaderManager().restartLoader(CARD_USER_DISPLAY, null, reviewSheetManager);
			}  else if (newSessionInitialized) {
				getLoaderManager().restartLoader(NEW_SESSION, null, newSessionManager);
			} else {
				getLoaderManager().initLoader(NEW_SESSION, null, newSessionManager);
			}
		}
		
		showingErrorDialog = false;
	}

	/**
	 * Clearing studyIntent here is what lets the next offline flipper launch go ahead.
	 */
	private void onDismissStudyStatsDialog() {
		studyIntent = null;
		studyStatsDialog = null;
		studyStatsOfflineDialog = null;
	}

	private void onClickStudyAgain() {
		// When the last session was a wrongs-only session, restores the size and filter saved in
		// onClickStudyNow, so study again repeats the full choice.
		if (studyWrongCards) {
			scoringSessionPreferences.setSessionFilter(studyAgainSessionFilter);
			scoringSessionPreferences.setNumCards(studyAgainSessionSize);
			studyWrongCards = false;
		}
		
		activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_STATS_STUDY_AGAIN);
		if(studyStatsDialog != null) {
			studyStatsDialog.dismiss(); 
		}	
		// Clearing the old score and setting startStudy lets the restarted NEW_SESSION result
		// launch an activity.
		scoringSessionResult = null;
		startStudy = true;
		getLoaderManager().restartLoader(NEW_SESSION, null, newSessionManager);
	}

	private void onClickStudyWrongs() {
		studyWrongCards = true;
		// The session size becomes the last wrong count. For a quiz with 3 or fewer wrong cards,
		// multiple choice is turned off and true/false on; with 4 or more, multiple choice is
		// turned on. The fill-in setting is left as it was.
		scoringSessionPreferences.setNumCards(wrongsCards);
		// if user played quiz and wrong answers is less then 4 then we add
		// true false questions
		if (scoringSessionPreferences.getSessionType().toString().equals("QUIZ")) {
			activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, 
					EventAction.STUDY_STATS_QUIZ_STUDY_WRONGS);
			if (wrongsCards <= 3) {
				scoringSessionPreferences.setMultipleChoiceQuestionPreference(false);
				scoringSessionPreferences.setTrueFalseQuestionPreference(true);
			} else {
				scoringSessionPreferences.setMultipleChoiceQuestionPreference(true);
			}
		} else {
			activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_STATS_FLIPPER_STUDY_WRONGS);
		}
		// The WRONGS filter limits the server session to missed cards; if that session cannot be
		// built, handleSessionError shows a wrongs-specific message.
		scoringSessionPreferences.setSessionFilter(SessionFilter.WRONGS);
		if(studyStatsDialog != null) {
			studyStatsDialog.dismiss(); 
		}	
		scoringSessionResult = null;
		startStudy = true;
		getLoaderManager().restartLoader(NEW_SESSION, null, newSessionManager);
	}

	private void onClickStudyLater() {
		activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.STUDY_STATS_REMINDER);
		// Does nothing until the details with a document display are loaded.
		if(documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null) {
			int nDocId = documentDetailsContainer.getDocumentDisplay().getEntityKey().getId();
			activityHelper.showStudyLaterDialog(getActivity(), this, nDocId, 0);
		}
	}

	/**
	 * Shows the online score dialog once a session result is available.
	 */
	public void displayOnlineScore() {
		// Posting to headerView defers the dialog until the current UI pass has finished, and
		// needs one of the mode headers to exist. The runnable reads the field when it runs, not
		// when it is posted.
		if(scoringSessionResult != null) {
			headerView.post(new Runnable(){
				@Override
				public void run() {
					displayOnlineScore(scoringSessionResult);
				}});
		}
	}

	private void displayOnlineScore(ScoringSessionResult scoringSessionResult) {
		// Without details the dialog gets document id 0 and no display. When the fragment is not
		// visible, the dialog is created and kept but not shown.
		if (documentDetailsContainer != null) {
			int documentId = documentDetailsContainer.getDocumentDisplay().getEntityKey().getId();
			DocumentDisplay documentDisplay = documentDetailsContainer.getDocumentDisplay();
			studyStatsDialog = StudyStatsDialogFragment.newInstance(title , documentId, offlineStudy, isStudyGuide, isFlipFive, scoringSessionResult, documentDisplay);
		} else {
			studyStatsDialog = StudyStatsDialogFragment.newInstance(title, 0,	offlineStudy, isStudyGuide, isFlipFive, scoringSessionResult, null);
		}
		
		studyStatsDialog.setSessionType(sessionType);
		if (this.isVisible()) {
			studyStatsDialog.show(getFragmentManager(), StudyStatsDialogFragment.class.getSimpleName());
		}
	}

	private void displayOfflineScore(StudyResultParcelable studyResult) {
		// Offline stats use the server size from the details when available and the loaded list
		// size otherwise.
		if(studyResult != null) {
			studyStatsOfflineDialog = StudyStatsDialogFragment.newInstance(offlineStudy, studyResult, title, getTotalCardCount());
			studyStatsOfflineDialog.show(getFragmentManager(), StudyStatsDialogFragment.class.getSimpleName());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// A blank first header row. With the mode header added later, the first card sits at list
		// position 2, which the click handlers' thresholds assume.
		getListView().addHeaderView(new View(getActivity()));
		// Created only once because the fragment is retained. The preview flag starts true while
		// the mode is still LOADING, and the details callback corrects it.
		if (deckPageAdapter == null) {
			deckPageAdapter = new DeckPageAdapter(getActivity(), cardList, 
					mViewMode != ViewMode.FULL);
		}
		
		setListAdapter(deckPageAdapter);

		LoaderManager loaderManager = getLoaderManager();

		// After the first card load has finished, a rebuilt view shows the list at once with only
		// the action-bar spinner; before that, the list stays hidden behind the progress
		// container.
		if (updateOnActionBar) {
			getActivity().setProgressBarIndeterminateVisibility(true);
			setListShown(true);
		} else {
			setListShown(false);
		}

		// Only decks load document details; folder views rely on the card callback to switch to
		// FULL. REFRESH forces a new fetch rather than reattaching an existing result.
		if (sessionBucket.equals(SessionBucket.DOCUMENT)) {
			if (activityHelper.getValue(getActivity(), "REFRESH") != null) {
				loaderManager.restartLoader(DOCUMENT_DETAILS, null, documentDetailsContainerManager);
			} else {
				loaderManager.initLoader(DOCUMENT_DETAILS, null, documentDetailsContainerManager);
			}
		}
		// When the arguments ask to start studying, the cards are loaded. The NEW_SESSION loader
		// is reattached only if one is already started, as after a rotation during a session
		// start; a resumed session with no loader yet gets a fresh one.
		if (startStudy) {
			loaderManager.initLoader(CARD_USER_DISPLAY, null, cardUserDisplayManager);
			Loader<Object> autoLoader = loaderManager.getLoader(NEW_SESSION);
			if (autoLoader != null) {
				if (autoLoader.isStarted()) {
					loaderManager.initLoader(NEW_SESSION, null, newSessionManager);
				}
			} else if (isResumedSession) {
				loaderManager.restartLoader(NEW_SESSION, null, newSessionManager);
			}
		} else {
			// Online, a new page loads preferences first, and PreferencesManager then starts the
			// card load; offline the cards load directly. isNewDeckPage stops either from
			// repeating.
			if (!offlineStudy && isNewDeckPage) {
				loaderManager.initLoader(USER_PREFERENCES, null, preferencesManager);
			} else if (isNewDeckPage) {
				loaderManager.initLoader(CARD_USER_DISPLAY, null, cardUserDisplayManager);
				isNewDeckPage = false;
			}
		}
		
		getListView().setOnItemClickListener(this);
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Long clicks on non-card rows, such as the hidden-section header, and long clicks
				// in preview modes are ignored. The position is made relative to the adapter by
				// subtracting the header rows, and the edit dialog reports back through
				// onHideCard, onUnhideCard, onRemoveCard or onEditCard with that index.
				Object item = parent.getItemAtPosition(position);
				if (!(item instanceof CardUserDisplay) || isFlipFive) {
					return false;
				}
				Bundle args = new Bundle();
				args.putInt("POSITION", position - getListView().getHeaderViewsCount());
				args.putBoolean("MASTERED", ((CardUserDisplay) item).isMastered());
				args.putBoolean("EDITABLE", isMine);
				EditCardDialogFragment f = new EditCardDialogFragment();
				f.setArguments(args);
				f.setTargetFragment(DeckPageFragment.this, 0);
				f.show(getFragmentManager(), EditCardDialogFragment.class.getSimpleName());
				return true;
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In preview modes, list positions 2 to 6 are the first five cards and open the preview
		// options, while later rows open the upgrade screen. In full mode any card row opens the
		// flipper study options.
		if (isFlipFive) {
			if (position >= 2 && position <= 6) {
				isPreview = true;
				onClickPreviewStudy();
			} else if(position > 6){
				activityHelper.trackEvent(getActivity(), EventCategory.DECK_VIEW, EventAction.clicked_blurred_card);
				UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.TRIGGER_BILLING_POPUP, SourceType.blurred_card.name());
				Intent showIntent = new Intent(getActivity(), UpgradeInterstitialActivity.class);
				showIntent.putExtra("SOURCE_TYPE", SourceType.blurred_card.name());
				startActivityForResult(showIntent, REQUEST_PRO_PRICING);
			}
		} else {
			if (position >= 2) {
				nonFlipfiveStudyOptionsFlipper();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Every item starts hidden, and updateActionbarItems reveals the allowed ones. It skips
		// all work until menuActionEdit exists, so the call at the end here is its first effective
		// run.
		super.onCreateOptionsMenu(menu, inflater);
			inflater.inflate(R.menu.deckpage_contribute, menu);
			for (int i = menu.size() - 1; i >= 0; i--) {
				menu.getItem(i).setVisible(false);
			}
			menuActionEdit = menu.findItem(R.id.action_edit);
			menuActionOverflow = menu.findItem(R.id.action_overflow);
			menuActionOverflow.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					toggleOverflowHeader();
					return true;
				}
			});
			menuActionShare = menu.findItem(R.id.action_share);
			mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuActionShare);
			// The provider keeps its share ranking in its own history file. getDefaultShareIntent
			// never returns null, so the intent is always set.
			mShareActionProvider.setShareHistoryFileName("share_history.xml");
			shareIntent = getDefaultShareIntent();
			if (shareIntent != null) {
				mShareActionProvider.setShareIntent(shareIntent);
			}
			
			mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
				
				@Override
				public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
					// The chosen target's package is sent as the event label when present;
					// returning false leaves launching the share intent to the provider.
					Log.d(TAG, "Logging: intent.getComponent().getPackageName() " + intent.getComponent().getPackageName());
					
						if(!StringUtils.isNullOrEmpty(intent.getComponent().getPackageName())){
							activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.SHARE_CLICK,intent.getComponent().getPackageName());
						}else{
							activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.SHARE_CLICK);
							}
							return false;
				}
			});
		
			menuActionSave = menu.findItem(R.id.action_save);

			updateActionbarItems();
	}

	/**
	 * Hands the server-provided link to the activity helper's share flow and records the share
	 * click.
	 */
	private void startShare(String urlStr) {
		activityHelper.shareDocument(getActivity(), urlStr);
		activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.SHARE_CLICK);
	}
	
	/**
	 * Reached only through showOverflowHeader. The header is attached at the top of mCurrLayout
	 * and animated on its y property from -headerHeight to 0 over 250 ms with a decelerate curve;
	 * if it is already attached, nothing is added.
	 */
	private void customOverFlowMenu() {
		headerHeight = getResources().getDimension(R.dimen.header_height3);
		
		mHeaderTitleTv.setText(title);
		if (!isOverflowHeaderVisible()) {
			mCurrLayout.addView(mHeaderOverflowVw);
			ObjectAnimator scrollHeaderOpen = ObjectAnimator.ofFloat(
					mHeaderOverflowVw, "y",
					new float[] { -headerHeight, 0 });
			scrollHeaderOpen.setDuration(250);
			scrollHeaderOpen.setInterpolator(new DecelerateInterpolator());
			scrollHeaderOpen.start();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_save:
			activityHelper.showFolderPickerDialog(getActivity(), this, true, false);
			activityHelper.trackEvent(getActivity(), EventCategory.STUDY_START_VIEW, EventAction.FLASHCARD_BOOKMARK);
			break;
		// Edit passes the same optional folder extras as the overflow add/edit button, with each
		// lookup guarded separately.
		case R.id.action_edit:
			if (documentDetailsContainer != null) {
				Bundle b = new Bundle();
				b.putInt("DOCUMENT_ID", documentId);
				try {
					b.putString(
							"FOLDER_NAME",
							((FolderDisplay) documentDetailsContainer
									.getUserDetails().getBookmarks().get(0)
									.getFolders().get(0)).getName());
				} catch (Exception e) {
				}
				try {
					b.putString("FOLDER_ID", documentDetailsContainer
							.getDocumentDisplay().getGroupKey().toString());
				} catch (Exception e) {
				}
				activityHelper.editDeck(getActivity(), b);
			}
			break;
		case R.id.action_overflow:
			toggleOverflowHeader();
			break;
		}
		return false;
	}

	private void toggleOverflowHeader() {
		// Used both by the overflow item's click listener set in onCreateOptionsMenu and by
		// onOptionsItemSelected.
		if (isOverflowHeaderVisible()) {
			hideOverflowHeader();
		} else {
			showOverflowHeader();
		}
	}

	private boolean isOverflowHeaderVisible() {
		// The header counts as open while a view with that id can be found under mCurrLayout. That
		// holds from the addView in customOverFlowMenu until the removal at the end of the close
		// animation.
		return mCurrLayout != null
				&& mCurrLayout.findViewById(R.id.header_deck_overflow) != null;
	}

	private void showOverflowHeader() {
		// The overflow header is offered only for decks, not folders.
		if (isOverflowMenuAvailable()) {
			customOverFlowMenu();
		}
	}

	private void hideOverflowHeader() {
		// Slides the header back up over 250 ms and detaches it only when the animation ends.
		// Until then isOverflowHeaderVisible still returns true, so a tap during the close starts
		// another close animation rather than an open.
		ObjectAnimator scrollHeaderClose = ObjectAnimator.ofFloat(
				mHeaderOverflowVw, "y", new float[] { 0, -headerHeight });
		scrollHeaderClose.setDuration(250);

		scrollHeaderClose.setInterpolator(new DecelerateInterpolator());
		scrollHeaderClose.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				mCurrLayout.removeView(mHeaderOverflowVw);
				mCurrLayout.setY(0);
			}
		});

		scrollHeaderClose.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returning activity first closes the "starting session" progress dialog.
		if (loadingProgress != null) {
			loadingProgress.dismiss();
		}
		if (requestCode == Requests.STUDY_START_FLIPPER) {
			// A flipper result carries a StudyResultParcelable under STUDY_RESULT, and cancelling
			// clears the previous one. Online, the session is ended on the server and the score
			// comes from END_SESSION; offline, the local result is shown directly.
			if (resultCode == Results.STUDY_RESULT_FLIPPER) {
				studyResult = null;
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					studyResult =
							(StudyResultParcelable) bundle.getParcelable("STUDY_RESULT");
					wrongsCards = studyResult.getWrongCount();
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				studyResult = null;
			}
			
			if (NetworkReceiver.isOnline()) {
				sessionType = SessionType.FLASHCARDS;
				showScoreLoading(studyResult);
				endStudySession();
			} else {
				displayOfflineScore(studyResult);
			}
		} else if (requestCode == Requests.STUDY_START_REVIEW_SHEET) {
			// The review sheet has no score: only the finish event is sent, and the static card
			// list handed over by ReviewSheetManager is released.
			if (!offlineStudy) {
				sendReviewFinishEvent();
			}

			ReviewSheetActivity.setActiveCardList(null);
		} else if (requestCode == Requests.STUDY_START_QUIZ) {
			// Only a quiz result with data continues. Its session id and wrong count replace the
			// current ones, and the session is ended on the server whether online or offline. A
			// quiz result without data drops the preferences instead.
			if (resultCode == Results.STUDY_RESULT_QUIZ) {
				studyResult = null;
				studyResult = (StudyResultParcelable) data.getParcelableExtra("STUDY_RESULT");
				
				if(studyResult != null){
					sessionId = studyResult.getSessionId();
					sessionType = SessionType.QUIZ;
					wrongsCards = studyResult.getWrongCount();
					
					if (NetworkReceiver.isOnline()) {
						showScoreLoading(studyResult);
					} else {
						displayOfflineScore(studyResult);
					}
					endStudySession();
				} else {
					scoringSessionPreferences = null;
				}
			}
		} else if(requestCode == 1011) {
			onAuthorizeResult(false);
		} 
		else if (requestCode == REQUEST_PRO_PRICING) {
			// Result codes 3, 4, 5 and 6 all unlock the full view; any other result leaves the
			// preview in place.
			if (mSharedPrefs == null) {
				mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			}
				switch (resultCode) {
				case 3:
				case 4:
				case 5:
				case 6:
					studyGuidePurchased();
					break;
		
				default:
					break;
				}
		}
	}

	private void studyGuidePurchased() {
		// Switches to full mode without reloading: the study-options header replaces the preview
		// header and the adapter leaves preview mode.
		mViewMode = ViewMode.FULL;
		isFlipFive = false;
		
		Log.d(TAG, "Logging:Requests.REQUEST_PRO_PRICING " + mViewMode);
		initStudyOptionsHeader();
		deckPageAdapter.setPreviewMode(false);
	}

	private Intent getDefaultShareIntent() {
		// Builds a plain-text share whose link contains the document type, lowercased under
		// Locale.ENGLISH so the device locale cannot change its characters, followed by the entity
		// id. Without loaded details a generic link and an error subject are used. The intent is
		// never null.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
         
		String shareUrl = "";
		
		if (documentDetailsContainer != null
				&& documentDetailsContainer.getDocumentDisplay() != null) {
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.look_at_these_notes));
			shareUrl = "http://www.deckhost.example/notes/note/n/"
					+ documentDetailsContainer.getDocumentDisplay().getType()
							.name().toLowerCase(Locale.ENGLISH)
					+ "/"
					+ documentDetailsContainer.getDocumentDisplay()
							.getEntityKey().getId();
		} else {
			 intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.error_sharing_notes));
			 shareUrl = "http://www.deckhost.example" + getResources().getString(R.string.deck_uri_prefix);
		}
		
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareUrl);
		return intent;
	}

	private void sendReviewStartEvent() {
		// A plain thread keeps the network call off the main thread. The preferences are read when
		// the thread runs, and a failure is only logged.
		new Thread() {

			@Override
			public void run() {
				super.run();

				try {
					ReviewSession.start(	PreferenceUtils.getToken(), 
											scoringSessionPreferences.getSessionFilter(), 
											sessionBucket, documentId, 
											scoringSessionPreferences.getNumCards());
				} catch (SbException e) {
					Log.e(TAG, "Error sending review start event to server", e);
				}
			}
		}.start();
	}

	private void sendReviewFinishEvent() {
		// Counterpart of sendReviewStartEvent for the finish event; onActivityResult sends it when
		// the review sheet returns while online.
		new Thread() {

			@Override
			public void run() {
				super.run();

				try {
					ReviewSession.finish(	PreferenceUtils.getToken(), 
											scoringSessionPreferences.getSessionFilter(), 
											sessionBucket, documentId, 
											scoringSessionPreferences.getNumCards());
				} catch (SbException e) {
					Log.e(TAG, "Error sending review finish event to server", e);
				}
			}
		}.start();
	}

	private void showScoreLoading(StudyResultParcelable studyResult) {
		// The progress dialog appears only if at least one card was answered; 0 right and 0 wrong
		// shows nothing. This matches the end-session callback, which opens a score only for a
		// non-zero total.
		if (studyResult != null) {
			if ((studyResult.getWrongCount() + studyResult.getRightCount()) > 0) {
				loadingProgress = ProgressDialog.show(getActivity(), "",
						getResources().getString(R.string.getting_score),
						true, false);
			}
		}
	}

	@Override
	public void onRefreshResult(boolean refresh) {
		// Flags the refresh through the activity helper and closes this page. A page that later
		// finds REFRESH in onActivityCreated or onResume reloads instead of reusing loader
		// results.
		if(refresh) {
			activityHelper.setValue(getActivity(), "REFRESH", true);
			activityHelper.finishFragment(getActivity(), this);
		}
	}
	
	@Override
	public void onAuthorizeResult(boolean authorized) {
		// After a correct password the header returns and both loaders run again. restartLoader is
		// used when a loader already exists, so its earlier password error is not redelivered.
		if(authorized) {
			showHeaderView();
			requireAuthorization = false;
			
			if (getLoaderManager().getLoader(DOCUMENT_DETAILS) == null) {
				getLoaderManager().initLoader(DOCUMENT_DETAILS, null, documentDetailsContainerManager);
			} else {
				getLoaderManager().restartLoader(DOCUMENT_DETAILS, null, documentDetailsContainerManager);
			}
			
			if (getLoaderManager().getLoader(CARD_USER_DISPLAY) == null) {
				getLoaderManager().initLoader(CARD_USER_DISPLAY, null, cardUserDisplayManager);
			} else {
				getLoaderManager().restartLoader(CARD_USER_DISPLAY, null, cardUserDisplayManager);
			}
		} else {
			// A refusal pops this page off the back stack.
			getFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onAddClassInterest() { }

	@Override
	public boolean returnToRecentsWhileOffline() {
		return false;
	}
	
	@Override
	public void onRequestAccess() {
		NavigationItem item = new NavigationItem(NewMessageFragment.class, getString(R.string.newmessage_placeholder));
		Bundle bundle = new Bundle();
		bundle.putInt("USER_ID", creatorId);
		bundle.putString("SUBJECT",
				"Request for Access to \"" + title + "\"");
		bundle.putString("BODY",
				"I would like access to the protected deck \"" + title
						+ "\". If you approve, reply to this message with the "
						+ "password to allow access to the deck.");
		item.setBundle(bundle);
		item.setAddToBackStack(true);
		item.setTargetFragment(DeckPageFragment.this, 1011);
		activityHelper.replaceFragment(getActivity(), item);
	}
	
	private void showAuthorizeDocumentDialog() {
		// Synchronizing on the fragment makes the check-and-set of requireAuthorization atomic, so
		// only the first password error among the loaders hides the header and opens the dialog.
		synchronized (DeckPageFragment.this) {
			if (!requireAuthorization) {
				requireAuthorization = true;
				hideHeaderView();
				deckPageAdapter.notifyDataSetChanged();
				activityHelper.showAuthorizeDocumentDialog(getFragmentManager(), this, documentId, creatorId);
			}
		}
	}

	private void showHeaderView() {
		// Only the current mode header is affected; the blank first header row stays in place.
		if (headerView != null) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	private void hideHeaderView() {
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
	}

	private void handleSessionError() {
		// The message depends on the preferences. A WRONGS filter always gets the wrongs text;
		// otherwise a quiz with 3 or fewer cards, such as a 3-card quiz, gets the multiple-choice
		// text, and everything else gets the generic one. endStudySession then closes whatever
		// session id is set.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String message = getString(R.string.error_generate_session);
		if (scoringSessionPreferences.getSessionFilter().toString().equals("WRONGS")) {
			message = getString(R.string.error_generate_wrongs_session);
		} else if (scoringSessionPreferences.getSessionType().toString().equals("QUIZ")
				&& scoringSessionPreferences.getNumCards() <= 3) {
			message = getString(R.string.error_generate_multi_session);
		}
		builder.setTitle(R.string.error_session);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
		endStudySession();
	}

	private void lockOrientation() {
		// Locks the activity to its current orientation, reversed ones included, while a session
		// starts or ends. A -1 from getScreenOrientation leaves the request unchanged, and
		// unlockOrientation later hands control back to the sensor.
		int screenOrientation = getScreenOrientation(getActivity());
		if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void unlockOrientation() {
		// SCREEN_ORIENTATION_SENSOR lets the sensor choose any of the four orientations again.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onHideCard(int cardPosition) {
		// Hiding needs a pro account, and other users are sent to the upgrade screen. Unhiding has
		// no such check, so already hidden cards can always be restored.
		if (PreferenceUtils.isSBPro()) {
			new ToggleMasteryTask(cardPosition).execute();
		} else {
			OfflineEventTrackerUtils.notifyBillingHideCardFilters();
			activityHelper.showUpgradeActivity(getActivity());
		}
	}

	@Override
	public void onUnhideCard(int cardPosition) {
		new ToggleMasteryTask(cardPosition).execute();
	}

	@Override
	public void onRemoveCard(int cardPosition) {
		new RemoveCardTask(cardPosition).execute();
	}

	@Override
	public void onEditCard(int cardPosition) {
		// cardPosition indexes cardList directly, since the long-click handler already subtracted
		// the header rows. The folder extras are optional, as in the other edit paths.
		Bundle b = new Bundle();
		b.putInt("DOCUMENT_ID", documentId);
		b.putInt("CARD_ID", cardList.get(cardPosition).getCardKey().getId());
		try {
			b.putString(
					"FOLDER_NAME",
					((FolderDisplay) documentDetailsContainer.getUserDetails()
							.getBookmarks().get(0).getFolders().get(0))
							.getName());
		} catch (Exception e) {
		}
		try {
			b.putString("FOLDER_ID", documentDetailsContainer
					.getDocumentDisplay().getGroupKey().toString());
		} catch (Exception e) {
		}
		activityHelper.editDeck(getActivity(), b);
	}

	@Override
	public void onFolderPicked(ContentNode folderNode) {
		// The folder key is passed as a string to SaveDocumentTask.
		new SaveDocumentTask().execute(folderNode.getKey().getId().toString());
	}

	@Override
	public void onSetReminder(Reminder reminder) {
		// The reminder is stored in the loaded details so the view-reminder dialog can show it at
		// once; the buttons are swapped without waiting for updateActionbarItems.
		documentDetailsContainer.getUserDetails().setReminder(reminder);
		mStudyLaterBtn.setVisibility(View.GONE);
		mViewReminderBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCancelReminder() {
		mStudyLaterBtn.setVisibility(View.VISIBLE);
		mViewReminderBtn.setVisibility(View.GONE);
	}

	private void endStudySession() {
		// Restarting builds a new EndSessionLoader each time, so it picks up the current sessionId
		// and sessionType.
		getLoaderManager().restartLoader(END_SESSION, null, endSessionManager);
	}

	private void updateActionbarItems() {
		// Nothing runs until onCreateOptionsMenu has stored the menu items.
		if (menuActionEdit == null) {
			return;
		}
		String cardsInDeckText = "";
		String lastUpdatedText = "";
		// The card-count text comes from the details only for decks with an update date; otherwise
		// it falls back to the loaded list further down. The author line is fixed text for study
		// guides and looked up in the background for everything else.
		if (documentDetailsContainer != null) {
			documentDisplay = documentDetailsContainer.getDocumentDisplay();
			if(documentDisplay != null) {
				if(documentDisplay.getUpdatedOn() != null) {
					lastUpdatedText = getString(R.string.updated_date_format, DateUtils.formatDate(documentDisplay.getUpdatedOn()));
					if (sessionBucket == SessionBucket.DOCUMENT) {
						int documentSize = documentDisplay.getNumberOfCards();
						cardsInDeckText = getResources().getQuantityString(R.plurals.cards_in_this_deck, documentSize, documentSize);
					} 
				}
				
				if(isStudyGuide) {
					mHeaderAuthorTv.setText(getString(R.string.author_classmates));
				} else {
					new AuthorInfoTask().execute();
				}
			}
			else {
				mHeaderAuthorTv.setText(getString(R.string.unknown_author));
			}
			if (!Utils.isAmazon()) {
				shareIntent = getDefaultShareIntent();
				if (shareIntent != null) {
					mShareActionProvider.setShareIntent(shareIntent);
				}
			}

			// These flags drive the availability predicates below; without loaded details they are
			// all false.
			DocumentUserDetails documentUserDetails = documentDetailsContainer.getUserDetails();
			List<BookmarkDisplay> bookmarks = documentUserDetails.getBookmarks();
			mSaved_loc_tv.setText(getFolderName(bookmarks));
			isPremiumUnlocked = documentUserDetails.isPremiumUnlocked();
			isBookmarked = bookmarks != null && bookmarks.size() > 0;
			isMine = documentUserDetails.isMine();
			hasReminder = documentUserDetails.getReminder() != null;
		} else {
			isPremiumUnlocked = false;
			isBookmarked = false;
			isMine = false;
			hasReminder = false;
		}
		if (TextUtils.isEmpty(cardsInDeckText) && cardList != null && !cardList.isEmpty()) {
			int size = cardList.size();
			cardsInDeckText = getResources().getQuantityString(R.plurals.cards, size, size);
		}
		
		mCardsInDeckTv.setText(cardsInDeckText);
		mHeaderUpdatedTv.setText(lastUpdatedText);
		
		// Every control goes through setAvailability, which also requires a network connection, so
		// offline all overflow buttons and these menu items are hidden.
		setAvailability(mEditaCopyBtn, isEditCopyAvailable()); 
		setAvailability(mEditaCopyGetProBtn, isEditCopyProAvailable());
		setAvailability(mAddEditBtn, isAddEditCardsAvailable());
		setAvailability(mStudyLaterBtn, isStudyLaterAvailable());
		setAvailability(mStudyLaterProBtn, isStudyLaterProAvailable()); 
		setAvailability(mViewReminderBtn, isViewReminderAvailable());
		setAvailability(mShareBtn, isShareAvailable());
		setAvailability(mSaveThisBtn, isSaveThisAvailable());
		setAvailability(mRemoveThisBtn, isRemoveThisAvailable());
		setAvailability(mEditDeckInfoBtn, isEditDeckInfoAvailable());
		setAvailability(mSavedToLay, isSavedToAvailable());

		setAvailability(menuActionOverflow, isOverflowMenuAvailable());
		setAvailability(menuActionEdit, isEditMenuAvailable());
		setAvailability(menuActionShare, isShareMenuAvailable());
		setAvailability(menuActionSave, isSaveMenuAvailable());
	}
	
	private void setUpPcpVip(DocumentUserDetails documentUserDetails) {
		// Only the owner of the document sees the PCP/VIP row. Status 1 shows the plain icon; 2
		// and 3 show the certified icon and differ in text; any other status clears the text and
		// hides the row. Each visible variant opens showCreatorDialog on tap but tracks a
		// different event.
		if (mSharedPrefs == null) {
			mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}
		isMine = documentUserDetails.isMine();
					
		if (isPcpVipProgramActive) {
			if (isMine) {
				vipDocEligibleInt = documentUserDetails.getVipStatus();
				if (vipPcpLay != null) {
					if (vipDocEligibleInt == 1) {
						
						vipPcpLay.setVisibility(View.VISIBLE);
						vipPcpButton.setBackgroundResource(R.drawable.ic_pcp);
						mCreatorTxt.setText(R.string.get_pro_free);
						vipPcpLay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showCreatorDialog();
								activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.DOCUMENT_ELIGIBLE_VIEW);
						
							}
						});

					} else if (vipDocEligibleInt == 2
							|| vipDocEligibleInt == 3) {

						vipPcpLay.setVisibility(View.VISIBLE);
						vipPcpButton.setBackgroundResource(R.drawable.ic_pcp_certified);
						if (vipDocEligibleInt == 2) {
							mCreatorTxt.setText(R.string.get_pro_free);
						}else{
							mCreatorTxt.setText(R.string.power_creator_beta);
						}

						vipPcpLay.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showCreatorDialog();
								activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.DOCUMENT_EARNED_VIEW);
							}
						});
					} else {
						mCreatorTxt.setText("");
						vipPcpLay.setVisibility(View.GONE);
					}
				}
				
				
			} 
			else {
				if (vipPcpLay != null) {
					
					//always hide since this view is NOT "yours"
					vipPcpLay.setVisibility(View.GONE);
				}
			}
			
		} else {
			if (vipPcpLay != null) {
				vipPcpLay.setVisibility(View.GONE);
			}

		}
	}

	private String getFolderName(final List<BookmarkDisplay> bookmarkDisplays) {
		// Returns the name of the first folder of the first bookmark, or an empty string, which
		// keeps the saved-to row hidden.
		String folderName = "";
		if (bookmarkDisplays != null && !bookmarkDisplays.isEmpty()) {
			final List<FolderDisplay> folderDisplays = bookmarkDisplays.get(0).getFolders();
			if (folderDisplays != null && !folderDisplays.isEmpty()) {
				folderName = folderDisplays.get(0).getName();
			}
		}

		return folderName;
	}

	private void setAvailability(final View v, final boolean availability) {
		// Views and menu items are shown only when both the rule and the current network state
		// allow it.
		v.setVisibility(availability && NetworkReceiver.isOnline() ? View.VISIBLE : View.GONE);
	}

	private void setAvailability(final MenuItem v, final boolean availability) {
			v.setVisible(availability && NetworkReceiver.isOnline());
	}

	private boolean isEditCopyAvailable() {
		// The two copy buttons split on isPremiumUnlocked for other people's decks that are not
		// study guides, so at most one of them shows.
		return !isMine && !isStudyGuide && isPremiumUnlocked;
	}

	private boolean isEditCopyProAvailable() {
		return !isMine && !isStudyGuide && !isPremiumUnlocked;
	}
	
	private boolean isAddEditCardsAvailable() {
		return isMine;
	}

	private boolean isStudyLaterAvailable() {
		// The two study-later buttons split the same way. For a study guide without premium unlock
		// neither shows, and a reminder hides both in favour of the view-reminder button.
		return !hasReminder && isPremiumUnlocked;
	}

	private boolean isStudyLaterProAvailable() {
		return !hasReminder && !isPremiumUnlocked && !isStudyGuide;
	}
	
	private boolean isViewReminderAvailable() {
		return hasReminder;
	}

	private boolean isShareAvailable() {
		return true;
	}

	private boolean isSaveThisAvailable() {
		return !isBookmarked && !isMine; // save to and remove from are mutually exclusive
	}

	private boolean isRemoveThisAvailable() {
		return isBookmarked  || isMine; // save to and remove from are mutually exclusive
	}

	private boolean isEditDeckInfoAvailable() {
		return isMine;
	}

	private boolean isSavedToAvailable() {
		return isBookmarked && !TextUtils.isEmpty(mSaved_loc_tv.getText());
	}

	private boolean isOverflowMenuAvailable() {
		return sessionBucket == SessionBucket.DOCUMENT;
	}
	
	private boolean isEditMenuAvailable() {
		return isMine && !isStudyGuide && documentDetailsContainer != null;
	}

	private boolean isShareMenuAvailable() {
		// && binds tighter than ||, so this reads (!isMine && isBookmarked) || (isStudyGuide &&
		// details loaded).
		return !isMine && isBookmarked || isStudyGuide && documentDetailsContainer != null;
	}

	private boolean isSaveMenuAvailable() {
		return !isMine && !isBookmarked && !isStudyGuide && documentDetailsContainer != null;
	}

	private void updateCardCountAndStudyButton() {
		// Only the study-guide preview uses the server total. Otherwise one is subtracted while
		// hiddenList is not empty, to leave out the header row, so 10 entries with hidden cards
		// count as 9.
		if (mViewMode == ViewMode.STUDY_GUIDE_PREVIEW) {
			int totalCardCount = getTotalCardCount();
			// update total file count
			if(textViewTotal != null) {
				textViewTotal.setText(String.valueOf(totalCardCount));
			}
		} else {
			String totalCards = String.format(getResources().getString(R.string.deck_total_cards), (hiddenList.size() > 0) ? (cardList.size() - 1) : cardList.size());
			// update total cards in deck 
			if(deckTotalCardsLabel != null) {
				deckTotalCardsLabel.setText(totalCards);
			}
		}
	}
	
	private int getTotalCardCount() {
		// Prefers the document's size from the loaded details and falls back to the number of
		// loaded entries.
		int totalCount = cardList.size();
		if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null) {
			totalCount = documentDetailsContainer.getDocumentDisplay().getSize();
		}
		
		return totalCount;
	}
		
	private void startOfflineStudySession() {
		// Both loader callbacks call this after setting their flag, and so does the offline
		// flipper button, so it only proceeds once both loads have finished. Outside full mode an
		// offline deck cannot be studied: a toast shows and the page is popped in a posted
		// runnable, after the current callback has returned.
		if (mCardUserDisplayDone && mDocumentDetailsDone) {
			if (mViewMode != ViewMode.FULL) {
				if (offlineStudy) {
					if (getActivity() != null) {
						Log.d(TAG, "Logging: error_loading_ safsd" );
						Toast.makeText(getActivity(), R.string.error_loading_offline_deck, Toast.LENGTH_LONG).show();
					}
					(new Handler()).post(new Runnable() {
            
						@Override
						public void run() {
		            getFragmentManager().popBackStack();
		          }
		        });
				}
			} else {
				if (mSharedPrefs == null) {
					mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				}
				
				// A counter stored in preferences, starting at 0 for the first offline session.
				int offlineStudySessionId = mSharedPrefs.getInt("OFFLINE_STUDY_SESSION", -1) + 1;
				mSharedPrefs.edit().putInt("OFFLINE_STUDY_SESSION", offlineStudySessionId).apply();
				
				ScoringSession session = new ScoringSession();
				session.setCardOrder(cardList);
				session.setFilter(scoringSessionPreferences
						.getSessionFilter());
				session.setBucketSize(scoringSessionPreferences
						.getNumCards());
				// Swaps sides when the cached cards do not match the chosen side. For example,
				// with displayingTermFirst true and a side choice of 1, 1 != TERM_FIRST (0), so
				// flipCardSides runs and toggles the flag.
				if (displayingTermFirst
						&& scoringSessionPreferences
								.getSideChoice() != TERM_FIRST
						|| !displayingTermFirst
						&& scoringSessionPreferences
								.getSideChoice() != DEFINITION_FIRST) {
					session.setCardOrder(flipCardSides());
				}
				
				startStudy = false;
				ScoringSession.setActiveSession(session);
		
				// The null check stops a second caller from launching another flipper while one is
				// pending; dismissing the stats dialog clears studyIntent again.
				if (studyIntent == null) {
					studyIntent = new Intent(getActivity(),
							FlipperActivity.class);
					studyIntent
							.putExtra("SIDE_CHOICE",
									scoringSessionPreferences
											.getSideChoice());
					studyIntent.putExtra(AmplitudeProp.creator.name(), isMine);
					startActivityForResult(studyIntent,
							Requests.STUDY_START_FLIPPER);
				}
			}
		}
	}

	/**
	 * Flips the sides of the cards by swapping their front and back chunks.
	 */
	public List<CardUserDisplay> flipCardSides() {
		// Toggles the side flag and swaps the first two chunks of each card in cardList in place,
		// so the adapter shows the swapped sides too. Cards with an empty front or back are left
		// alone, and the same list is returned.
		displayingTermFirst = displayingTermFirst ^ true;
		List<CardUserDisplay> cardList = this.cardList;
		for (CardUserDisplay card: cardList) {
			if(!card.isEmpty() && !card.isBackEmpty()){
				List dataChunks = new ArrayList();
				dataChunks.add(card.getChunks().get(1)); // back
				dataChunks.add(card.getChunks().get(0)); // front
				card.setChunks(dataChunks);
			}			
		}
		return cardList;
	}

	private void handleDocumentPrivacyError(SbException exception) {
		// The dialog opens once per fragment, and its button leaves the page through the
		// activity's back handling.
		if (isPrivate == false) {
			isPrivate = true;
			activityHelper.showErrorDialog(getFragmentManager(), exception, null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().onBackPressed();
				}
			});
		}
	}
	
	private class SaveDocumentTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... values) {
			// Runs the bookmark call off the main thread and turns a service exception into false.
			// On success the details are reloaded, so the bookmark and saved-to state in the
			// overflow header update.
			String folderKey = values[0];
			try 
			{
				return Documents.addBookmark(PreferenceUtils.getToken(), documentId + "", folderKey);
			}
			catch(SbException e) {	
				Log.e(TAG, "Unable to bookmark document " + documentId + " to folder " + folderKey);
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// isAdded stops the toast and loader calls when the result arrives after the fragment
			// has left its activity.
			if (!DeckPageFragment.this.isAdded()) {
			    return;
			}
			if (result == true) {
		        Toast.makeText(getActivity(), R.string.document_saved, Toast.LENGTH_SHORT).show();
		        Log.d(TAG, "Logging:SaveDocumentTask documentDetailsContainerManager");
		   
		 		if (getLoaderManager().getLoader(DOCUMENT_DETAILS) == null) {
		 			getLoaderManager().initLoader(DOCUMENT_DETAILS, null, documentDetailsContainerManager);
				} else {
					getLoaderManager().restartLoader(DOCUMENT_DETAILS, null, documentDetailsContainerManager);
				}
			} else {
				Toast.makeText(getActivity(), R.string.unable_to_save_doc, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class RemoveCardTask extends AsyncTask<Void, Void, Boolean> {

		private int position;
		private int cardId;
		
		/**
		 * The card id is captured at creation, so the result can still find the card if the list
		 * changed meanwhile; a position outside the adapter gives id -1.
		 */
		RemoveCardTask(int position) {
			this.position = position;
			if(position < deckPageAdapter.getCount()) {
				cardId = ((CardUserDisplay)deckPageAdapter.getItem(position)).getCardKey().getId();
			} else {
				cardId = -1;
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... values) {
			try 
			{
				return Documents.deleteCard(PreferenceUtils.getToken(), documentId + "", cardId + "");
			}
			catch(SbException e) {	
				Log.e(TAG, "Unable to toggle mastery for card : " + cardId);
			}
			return false;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			if (!DeckPageFragment.this.isAdded()) {
			    return;
			}
			if (result == true) {
				// Tries the original position first and falls back to a linear search by card id;
				// if the card is gone, nothing changes.
				CardUserDisplay thisCard = null;
				if(position < deckPageAdapter.getCount()) {
					thisCard = (CardUserDisplay)deckPageAdapter.getItem(position);
				}
				
				if(thisCard == null || thisCard.getCardKey().getId() != cardId) {
					thisCard = null;
					// fall back to searching the adapter by card id
					for(int i = 0; thisCard == null && i < deckPageAdapter.getCount(); i++) {
						if(((CardUserDisplay)deckPageAdapter.getItem(i)).getCardKey().getId() == cardId)
							thisCard = (CardUserDisplay)deckPageAdapter.getItem(i);
					}
				}
				if(thisCard == null) {
					return;
				}
				
				deckPageAdapter.remove(thisCard);	
				
				// Removing the last hidden card also drops the trailing section header from
				// cardList.
				if(thisCard.isMastered()) {
					hiddenList.remove(thisCard);
					if(hiddenList.size() == 0) {
						cardList.remove(cardList.size() - 1);
					}
				}
				
				deckPageAdapter.notifyDataSetChanged();
				
				// An empty deck gets a longer toast with its own text.
				if(deckPageAdapter.getCount() <= 0) {
					Toast.makeText(getActivity(), R.string.card_removed_to_delete, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.card_removed, Toast.LENGTH_SHORT).show();
				}
				
				updateCardCountAndStudyButton();
			} else {
				Toast.makeText(getActivity(), R.string.unable_to_remove_card, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class ToggleMasteryTask extends AsyncTask<Integer, Void, Boolean> {

		private int position;
		private int cardId;
		private boolean mastered;
		
		ToggleMasteryTask(int position) {
			// Captures the card id and its current mastery state; the server is asked to set the
			// opposite state.
			this.position = position;
			if(position < deckPageAdapter.getCount()) {
				cardId = ((CardUserDisplay)deckPageAdapter.getItem(position)).getCardKey().getId();
				mastered = ((CardUserDisplay)deckPageAdapter.getItem(position)).isMastered();
			} else {
				cardId = -1;
				mastered = false;
			}
		}
		
		@Override
		protected Boolean doInBackground(Integer... values) {
			CardUserDisplay cardUserDisplay = (CardUserDisplay) deckPageAdapter.getItem(position);
			try 
			{
				return Flashcards.toggleMastery(PreferenceUtils.getToken(), cardId, !mastered);
			}
			catch(SbException e) {	
				Log.e(TAG, "Unable to toggle mastery for card : " + cardUserDisplay.getCardKey().getId());
			}
			return false;
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			if (!DeckPageFragment.this.isAdded()) {
			    return;
			}
			if (result == true) 
			{
				CardUserDisplay thisCard = null;
				if(position < deckPageAdapter.getCount()) {
					thisCard = (CardUserDisplay)deckPageAdapter.getItem(position);
				}
				if(thisCard == null || thisCard.getCardKey().getId() != cardId) {
					thisCard = null;
					// fall back to searching the adapter by card id
					for(int i = 0; thisCard == null && i < deckPageAdapter.getCount(); i++) {
						if(((CardUserDisplay)deckPageAdapter.getItem(i)).getCardKey().getId() == cardId)
							thisCard = (CardUserDisplay)deckPageAdapter.getItem(i);
					}
				}
				if(thisCard == null) {
					return;
				}
				// If the card's state no longer matches what was captured, another toggle has
				// already applied, so this result is dropped.
				if(thisCard.isMastered() != mastered) {
					return;
				}
				
				thisCard.setMastered(!mastered);
				deckPageAdapter.remove(thisCard);
				
				// Moves the card between sections. When hiding, the header row is appended if this
				// is the first hidden card. With cardList holding the visible cards, the header
				// and the older hidden cards, index size - hiddenList.size() + 1 lies just after
				// the header: for example, 4 visible cards, the header and 1 older hidden card
				// give size 6 and hidden 2, so index 5. When unhiding, index size -
				// hiddenList.size() - 1 is the end of the visible section, and the header goes
				// once no hidden card remains.
				if(thisCard.isMastered()) {
					hiddenList.add(0, thisCard);
					if(hiddenList.size() == 1) {
						cardList.add(new DeckPageAdapter.DeckPageHeader());
					}
					cardList.add(cardList.size() - hiddenList.size() + 1, thisCard);
					
					Toast.makeText(getActivity(), R.string.card_hidden, Toast.LENGTH_SHORT).show();
				} else {
					hiddenList.remove(thisCard);
					cardList.add(cardList.size() - hiddenList.size() - 1, thisCard);
					if(hiddenList.size() == 0) {
						cardList.remove(cardList.size() - 1);
					}
					
					Toast.makeText(getActivity(), R.string.card_unhidden, Toast.LENGTH_SHORT).show();
				}
				
				deckPageAdapter.notifyDataSetChanged();
			}
			else {
				Toast.makeText(getActivity(), R.string.unable_hide_card, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private class AuthorInfoTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return lookupUser();
		}

		@Override
		protected void onPostExecute(String userName) {
			if (!DeckPageFragment.this.isAdded()) {
			    return;
			}
			// The owner always sees the name; other users see "anonymous" for an anonymous
			// document.
			if (userName != null) {
				if (isMine) {
					mHeaderAuthorTv.setText(userName);
				} else  {
					if (documentDisplay != null) {
						if (documentDisplay.isAnonymous()) {
							mHeaderAuthorTv.setText(getString(R.string.anonymous));
						} else {
							mHeaderAuthorTv.setText(userName);
						}
					} else {
						mHeaderAuthorTv.setText(userName);
					}
				}
			} else {
				mHeaderAuthorTv.setText(getString(R.string.unknown_author));
			}
		}

		private String lookupUser() {
			try {
				UserContainer user = Users.findSingleUser(PreferenceUtils.getToken(), documentDisplay.getCreatorKey().getId());
				if (user != null) {
					return user.getUser().getUser().getFullName();
				}
			}
			catch (SbException e) {
				Log.e(TAG, "Unable to lookup author info for user " + documentDisplay.getCreatorKey(), e);
			}

			return null;
		}
	}

	private class NewSessionManager implements SbLoaderCallbacks<SessionContainer> {
		@Override
		public Loader<SbLoaderResult<SessionContainer>> onCreateLoader(int arg0, Bundle arg1) {
			// Shows a non-cancelable progress dialog and locks the orientation while the server
			// builds the session; onLoadFinished and onActivityResult dismiss the dialog.
			loadingProgress = ProgressDialog.show(getActivity(), "",
					getResources().getString(R.string.starting_session), true, false);
			lockOrientation();
			// Before the first card load has finished, the list is hidden behind the progress
			// container while the session starts.
			if (updateOnActionBar) {
				setListShown(true);
			} else {
				setListShown(false);
			}
			// The loader gets the token cached in onCreate, the current preferences, the bucket,
			// any session id to resume and the document id.
			return new NewSessionLoader(getActivity(), token, scoringSessionPreferences, sessionBucket, sessionId, documentId);
		}

		@Override
		public void onLoadFinished(	Loader<SbLoaderResult<SessionContainer>> arg0,
									SbLoaderResult<SessionContainer> loaderResult) {
			if (!DeckPageFragment.this.isAdded()) {
			    return;
			}
			if (loadingProgress != null) {
				loadingProgress.dismiss();
			}
			// Results only act while startStudy is set. StudyStartEvent is posted for the document
			// and the orientation lock is released first.
			if (startStudy) {
				EventBus.getDefault().post(new StudyStartEvent(documentId));
				unlockOrientation();
				newSessionInitialized = true;
				// Errors are handled only while visible. With no loaded cards the user gets an
				// error and is sent to recents, a missing-wrongs error gets its own dialog, and
				// other errors pass silently. Clearing the exception and startStudy keeps a
				// redelivered result from reacting again.
				if (loaderResult.getException() != null && DeckPageFragment.this.isVisible()) {
					if (cardList.size() == 0) {
						activityHelper.showErrorDialog(getFragmentManager(), loaderResult.getException(),
								"No cards found. Unable to start study session.");
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								Log.d(TAG, "Logging: onLoadFinished showRecents ");
								activityHelper.showRecents(getActivity());
							}
						});
					} else if (loaderResult.getException() instanceof NoWrongsAvailableException) {
						activityHelper.showErrorDialog(getFragmentManager(), loaderResult.getException(), null);
					}
					loaderResult.setException(null);
					startStudy = false;
					return;
				}
				if (loaderResult.getData() == null && !offlineStudy) {
					Log.d(TAG, "Logging: onLoadFinished AlertDialog.Builder ");
					new AlertDialog.Builder(getActivity())
							.setTitle(R.string.error_only)
							.setMessage(R.string.unable_start_session)
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
					startStudy = false;
					return;
				}
				// Offline, the local session is built from cached cards. Online, the server's
				// session gets the chosen size and filter, becomes the active session, and the
				// activity matching the session type is launched.
				if (offlineStudy) {
					Log.d(TAG, "Logging: NewSessionManager onLoadFinished startOfflineStudySession ");
					startOfflineStudySession();
				} else {
					if (loaderResult.getData() == null) {
						handleSessionError();
						Log.d("session_Id ", " is null");
						return;
					}
					if (loaderResult.getData().getSession() == null) {
						handleSessionError();
						return;
					}
					sessionId = loaderResult.getData().getSession().getSessionID();
					ScoringSession session = loaderResult.getData().getSession();
					if (session == null) {
						handleSessionError();
						return;
					}
					session.setBucketSize(scoringSessionPreferences.getNumCards());
					session.setFilter(scoringSessionPreferences.getSessionFilter());
					startStudy = false;
					if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {
						Log.d(TAG, "Logging: onLoadFinished new Intent FlipperActivity " + getActivity());
						studyIntent = new Intent(getActivity(), FlipperActivity.class);
						ScoringSession.setActiveSession(session);
						studyIntent.putExtra("SIDE_CHOICE", scoringSessionPreferences.getSideChoice());
						studyIntent.putExtra(AmplitudeProp.creator.name(), isMine);
						startActivityForResult(studyIntent, Requests.STUDY_START_FLIPPER);
					} else if (scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {
						ScoringSession.setActiveSession(session);
						Intent reviewIntent = new Intent(getActivity(), ReviewSheetActivity.class);
						startActivityForResult(reviewIntent, Requests.STUDY_START_REVIEW_SHEET);
					} else if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
						Intent quizIntent = new Intent(getActivity(), QuizActivity.class);
						quizIntent.putExtra(AmplitudeProp.creator.name(), isMine);
						// Question types go in the order multiple choice, true/false,
						// fill-in-the-blank.
						boolean[] questionPreferences = {
								scoringSessionPreferences.getMultipleChoiceQuestionPreference(),
								scoringSessionPreferences.getTrueFalseQuestionPreference(),
								scoringSessionPreferences.getFillInTheBlankQuestionPreference() };
						quizIntent.putExtra("CARD_COUNT", scoringSessionPreferences.getNumCards());
						quizIntent.putExtra("SESSION_PREFERENCES", questionPreferences);
						ScoringSession.setActiveSession(session);
						startActivityForResult(quizIntent, Requests.STUDY_START_QUIZ);
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<SessionContainer>> arg0) {
			Log.d("restart type:", "");
		}
	}

	private class EndSessionManager implements SbLoaderCallbacks<ScoringSessionResult> {
		@Override
		public Loader<SbLoaderResult<ScoringSessionResult>> onCreateLoader(int arg0, Bundle arg1) {
			// Locks orientation while the score loads. setListShown can throw when the list view
			// is not ready, and that is only logged.
			lockOrientation();
			if (getView() != null) {
				try {
					if (updateOnActionBar) {
						setListShown(true);
					} else {
						setListShown(false);
					}
				} catch (Exception e) {
					Log.e(TAG, "view not ready", e);
				}
			} else {
				Log.e(TAG, "view not ready");
			}
			// Built from the current sessionId and sessionType; sessionId is cleared right after,
			// so the next end call does not send the same id.
			EndSessionLoader endSessionLoader = new EndSessionLoader(getActivity(), token, sessionType, null, null, sessionId, 0, 0);
			sessionId = null;
			return endSessionLoader;
		}

		@Override
		public void onLoadFinished(	Loader<SbLoaderResult<ScoringSessionResult>> arg0,
									SbLoaderResult<ScoringSessionResult> loaderResult) {
			if (loadingProgress != null) {
				loadingProgress.dismiss();
			}
			// The rest only runs while getLoaderManager().hasRunningLoaders() is true. Online, a
			// score dialog opens only when correct plus incorrect cards exceed zero; offline, the
			// stored local result is shown instead.
			if (getLoaderManager().hasRunningLoaders()) {
				unlockOrientation();
				startStudy = false;
				if (!offlineStudy) {
					if (loaderResult.getException() != null && DeckPageFragment.this.isVisible()) {
						activityHelper.showErrorDialog(getFragmentManager(), loaderResult.getException(),
								"Unable to load study session score.");
						loaderResult.setException(null);
					}
					if (loaderResult.getData() != null) {
						ScoringSessionResult result = loaderResult.getData();
						if (result.getCorrectCards() + result.getIncorrectCards() > 0) {
							scoringSessionResult = result;
							displayOnlineScore();
						}
					}
				} else if (studyResult != null) {
					displayOfflineScore(studyResult);
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<ScoringSessionResult>> arg0) {
		}
	}

	private class ReviewSheetManager implements SbLoaderCallbacks<List<CardUserDisplay>> {
		@Override
		public Loader<SbLoaderResult<List<CardUserDisplay>>> onCreateLoader(int arg0, Bundle arg1) {
			// Loads the cards for the chosen filter behind a progress dialog; no server session is
			// created for review sheets.
			loadingProgress = ProgressDialog.show(getActivity(), "",
					getResources().getString(R.string.loading), true, false);
			return new CardUserDisplayLoader(getActivity(),
											PreferenceUtils.getToken(),
											scoringSessionPreferences.getSessionFilter(),
											sessionBucket, documentId, offlineStudy);
		}

		@Override
		public void onLoadFinished(	Loader<SbLoaderResult<List<CardUserDisplay>>> arg0,
									SbLoaderResult<List<CardUserDisplay>> loaderResult) {
			if (loadingProgress != null) {
				loadingProgress.dismiss();
			}
			// Password and privacy errors get the same handling as in the other card and details
			// loaders.
			if (loaderResult.getException() != null && DeckPageFragment.this.isVisible()) {
				if ((loaderResult.getException() instanceof SbOpenApiException)
						&& (((SbOpenApiException) loaderResult.getException()).getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR)) {
					showAuthorizeDocumentDialog();
				} else if (loaderResult.getException() instanceof SbOpenApiException
						&& ((SbOpenApiException) loaderResult.getException()).getServiceError() == ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR) {
					handleDocumentPrivacyError(loaderResult.getException());
				} else {
					activityHelper.showErrorDialog(	getFragmentManager(), 
													loaderResult.getException(), 
													getResources().getString(R.string.error_load_cards));
					loaderResult.setException(null);
				}
			}
			if (loaderResult.getData() != null) {
				// The copied list goes to a static setter on ReviewSheetActivity rather than into
				// the intent; onActivityResult clears it when the sheet returns.
				ArrayList<CardUserDisplay> activeCards = new ArrayList<CardUserDisplay>();
				activeCards.addAll(loaderResult.getData());
				sendReviewStartEvent();
				Intent reviewIntent = new Intent(getActivity(), ReviewSheetActivity.class);
				ReviewSheetActivity.setActiveCardList(activeCards);
				reviewIntent.putExtra("EXTRA_NUM_CARDS", scoringSessionPreferences.getNumCards());
				startActivityForResult(reviewIntent, Requests.STUDY_START_REVIEW_SHEET);
			}
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<List<CardUserDisplay>>> arg0) {
		}
	}
	
	private class DocumentDetailsContainerManager implements SbLoaderCallbacks<DocumentDetailContainer> {
		private boolean mTrackedViewEvent;
		
		@Override
		public Loader<SbLoaderResult<DocumentDetailContainer>> onCreateLoader(int arg0, Bundle arg1) {
			// The document id comes from the arguments read in onCreate.
			return new DocumentDetailContainerLoader(getActivity(), PreferenceUtils.getToken(), documentId);
		}

		@Override
		public void onLoadFinished(	Loader<SbLoaderResult<DocumentDetailContainer>> arg0,
									SbLoaderResult<DocumentDetailContainer> loaderResult) {
			// Error dialogs (password, privacy, generic) appear only while visible, but the data
			// below is read either way.
			if (loaderResult.getException() != null && DeckPageFragment.this.isVisible()) {
				if ((loaderResult.getException() instanceof SbOpenApiException)
						&& (((SbOpenApiException) loaderResult.getException()).getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR)) {
					showAuthorizeDocumentDialog();
				} else if (loaderResult.getException() instanceof SbOpenApiException
						&& ((SbOpenApiException) loaderResult.getException()).getServiceError() == ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR) {
					handleDocumentPrivacyError(loaderResult.getException());
				} else {
					activityHelper.showErrorDialog(getFragmentManager(), loaderResult.getException(), "Unable to load deck details.");
					loaderResult.setException(null);
				}
			}
			
			documentDetailsContainer = loaderResult.getData();
				// isStudyGuide is set here but never cleared, so once seen it stays true for this
				// fragment.
				if (documentDetailsContainer != null && documentDetailsContainer.getDocumentDisplay() != null
					&& documentDetailsContainer.getDocumentDisplay().isStudyGuide()) {
						isStudyGuide = true;
				}
			
			// After the view analytics, the owner or a premium-unlocked user gets FULL and anyone
			// else gets the deck preview with the buy button. Without details, the mode keeps its
			// earlier value.
			FacebookLoggerUtils.documentViewed(isStudyGuide ? "studyguide_viewed" : "deck_viewed", documentId);
			if (documentDetailsContainer != null) {
				Map<String, Object> eventBody = new LinkedHashMap<String, Object>();
				eventBody.put(AmplitudeProp.id.name(), documentDetailsContainer.getDocumentDisplay().getDocumentKey().getId());
				eventBody.put(AmplitudeProp.studyguide.name(), isStudyGuide);
				eventBody.put(AmplitudeProp.cards.name(), documentDetailsContainer.getDocumentDisplay().getNumberOfCards());
				eventBody.put(AmplitudeProp.creator.name(), documentDetailsContainer.getUserDetails() != null && documentDetailsContainer.getUserDetails().isMine());	
				Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.View_Document, eventBody);
				
				DocumentUserDetails documentUserDetails = documentDetailsContainer.getUserDetails();
				if(documentUserDetails != null && (documentUserDetails.isMine() || documentUserDetails.isPremiumUnlocked())) {
					mViewMode = ViewMode.FULL;
				} else {
					mViewMode = ViewMode.DECK_PREVIEW;
				}
			}
			
			// On the first load, marks the view as tracked when the EXTRA_TRACK_VIEW_WITH_ADJUST
			// argument allows it; the argument defaults to true.
			if(!mTrackedViewEvent && DeckPageFragment.this.getArguments().getBoolean(EXTRA_TRACK_VIEW_WITH_ADJUST, true)) {
	            mTrackedViewEvent = true;
	         }
			// The old header is removed before the mode's header is built, so the list carries one
			// mode header after each reload.
			deckPageAdapter.setPreviewMode(mViewMode != ViewMode.FULL);
			if(mViewMode == ViewMode.STUDY_GUIDE_PREVIEW) logViewUnpurchasedStudyGuide();
			getListView().removeHeaderView(headerView);
			switch(mViewMode) {
			case FULL:
				isFlipFive = false;
				initStudyOptionsHeader();
				break;
			case STUDY_GUIDE_PREVIEW:
				isFlipFive = true;
				initStudyGuidePreviewHeader();
				break;
			case DECK_PREVIEW:
				isFlipFive = true;
				initDeckPreviewHeader();
				break;
			default:
				break;
			}
			
			// A pending password dialog keeps the new header hidden until authorization succeeds.
			if (requireAuthorization) {
				hideHeaderView();
			}

			//Load VIP/PCP server data
			if (!offlineStudy
					&& isPcpVipProgramActive) {
				loadV2ExperienceTips();
				if (documentDetailsContainer != null) {
					DocumentUserDetails documentUserDetails = documentDetailsContainer.getUserDetails();
					setUpPcpVip(documentUserDetails);
				}
			}
			updateActionbarItems();
			sendOneSignalTagsDocDeck();
			
			// The action-bar title follows the server's deck name when it differs from the
			// argument.
			if (documentDetailsContainer != null && !title.equals(documentDetailsContainer.getDocumentDisplay().getName())) {
				title = documentDetailsContainer.getDocumentDisplay().getName();
				activityHelper.setActionBarToStandardMode(getActionBar(), title);
			}
				
			// Offline, this marks the details ready; startOfflineStudySession continues only if
			// the cards are ready too.
			if (offlineStudy) {
				mDocumentDetailsDone = true;
				startOfflineStudySession();
			}
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<DocumentDetailContainer>> arg0) {
		}
	}

	private class PreferencesManager implements SbLoaderCallbacks<ScoringSessionPreferences> {
		@Override
		public Loader<SbLoaderResult<ScoringSessionPreferences>> onCreateLoader(int arg0, Bundle arg1) {
			return new PreferencesLoader(getActivity(), PreferenceUtils.getToken());
		}
		
		@Override
		public void onLoadFinished(	Loader<SbLoaderResult<ScoringSessionPreferences>> arg0,
									SbLoaderResult<ScoringSessionPreferences> result) {
			// Null data keeps the defaults from onCreate. The first preferences load starts the
			// card load; later ones only stop the action-bar spinner.
			if (result.getData() != null) {
				scoringSessionPreferences = result.getData();
			}

			if (isNewDeckPage) {
				getLoaderManager().initLoader(CARD_USER_DISPLAY, null, cardUserDisplayManager);
				isNewDeckPage = false;
			} else {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<ScoringSessionPreferences>> arg0) {
		}
	}
	
	private class CardUserDisplayManager implements SbLoaderCallbacks<List<CardUserDisplay>> {
		@Override
		public Loader<SbLoaderResult<List<CardUserDisplay>>> onCreateLoader(int arg0, Bundle arg1) {
			if (updateOnActionBar) {
				getActivity().setProgressBarIndeterminateVisibility(true);
			} 

			// The deck list always loads every card in order, unlike the filtered review-sheet
			// load.
			return new CardUserDisplayLoader(getActivity(),
											PreferenceUtils.getToken(),
											SessionFilter.ALL_IN_ORDER,
											sessionBucket, documentId, offlineStudy);
		}
		
		@Override
		public void onLoadFinished(	Loader<SbLoaderResult<List<CardUserDisplay>>> arg0,
									SbLoaderResult<List<CardUserDisplay>> loaderResult) {
			if (!DeckPageFragment.this.isAdded()) {
			    return;
			}
			// Errors and empty results are reported only while visible, and an empty visible
			// result returns before cardList is touched, so the previous cards stay. Folders get a
			// no-access toast instead of an error dialog.
			if (DeckPageFragment.this.isVisible()) {
				if (loaderResult.getException() != null) {
					if ((loaderResult.getException() instanceof SbOpenApiException)
							&& (((SbOpenApiException) loaderResult.getException()).getServiceError() == ServiceErrorEnum.DOCUMENT_REQUIRES_PASSWORD_ERROR)) {
						showAuthorizeDocumentDialog();
					} else if (loaderResult.getException() instanceof SbOpenApiException
							&& ((SbOpenApiException) loaderResult.getException()).getServiceError() == ServiceErrorEnum.DOCUMENT_PRIVACY_ERROR) {
						handleDocumentPrivacyError(loaderResult.getException());
					} else {
						Log.d(TAG, "Logging: error_load_cards " );
						activityHelper.showErrorDialog(	getFragmentManager(), 
														loaderResult.getException(), 
														getResources().getString(R.string.error_load_cards));
						loaderResult.setException(null);
					}
				} else {
					if (loaderResult.getData() == null || loaderResult.getData().isEmpty()) {
						if (sessionBucket == SessionBucket.FOLDER) {
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.error_no_access, Toast.LENGTH_SHORT).show();
							}

						} else {
							if (!offlineStudy) {
								activityHelper.showErrorDialog(	getFragmentManager(), 
																new InvalidArrayException(),
																getResources().getString(R.string.error_load_cards));								
							} else {
								Log.d(TAG, "Logging: error_loading_offline_deck 1 " );
								Toast.makeText(getActivity(), R.string.error_loading_offline_deck, Toast.LENGTH_SHORT).show();
							}
						}
						mProgressContainer.setVisibility(View.GONE);
						loaderResult.setException(null);
						return;
					}
				}
			}
	
			// Replaces the list contents in place, since the adapter holds this same list object.
			cardList.clear();
			if (loaderResult.getData() != null) {
				List<CardUserDisplay> result = loaderResult.getData();
				cardList.addAll(result);
				// Folders have no details load, so a folder view switches to full mode here once
				// its cards arrive.
				if (sessionBucket == SessionBucket.FOLDER) {
					mViewMode = ViewMode.FULL;
					deckPageAdapter.setPreviewMode(false);
					initStudyOptionsHeader();
				}
			}
			
			updateCardCountAndStudyButton();
			deckPageAdapter.notifyDataSetChanged();

			// The first load reveals the list, animated only while resumed, and sets
			// updateOnActionBar so later loads only use the action-bar spinner.
			if (updateOnActionBar) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			} else {
				if (isResumed()) {
					setListShown(true);
				} else {
					setListShownNoAnimation(true);
				}

				updateOnActionBar = true;
			}
			
			// Offline, this marks the cards ready for startOfflineStudySession.
			if (offlineStudy) {
				mCardUserDisplayDone = true;
				startOfflineStudySession();
			}
			updateActionbarItems();
		}

		@Override
		public void onLoaderReset(Loader<SbLoaderResult<List<CardUserDisplay>>> arg0) {
		}
	}

	private void showCreatorDialog() {
		// Status 1 uses the eligibility texts, chosen by the stored IS_POWERCREATOR flag; 2 and 3
		// use the earned texts. The event actions travel as enum ordinals, and CARD_POSITION is
		// passed as -1.
		if (vipDocEligibleInt == 1 || vipDocEligibleInt == 2 || vipDocEligibleInt == 3) {
			if (mSharedPrefs == null) {
				mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			}
			creatorDialogFragment = new CreatorDialogFragment();
			Bundle bundle = new Bundle();
			if (vipDocEligibleInt == 1) {
				bundle.putInt("BTN_POS_ACTION", EventAction.DOCUMENT_ELIGIBLE_SHARE.ordinal());
				bundle.putInt("BTN_NEUT_ACTION", EventAction.DOCUMENT_ELIGIBLE_LEARN_MORE.ordinal());
				bundle.putInt("BTN_NEG_ACTION", EventAction.DOCUMENT_ELIGIBLE_CANCEL.ordinal());
				if (mSharedPrefs.getBoolean("IS_POWERCREATOR", false)) {
					bundle.putString("TITLE", getString(R.string.ispcp_eligible_title));
					bundle.putString("MESSAGE", getString(R.string.ispcp_eligible));
					bundle.putString("BTN_POS", getString(R.string.share));
				} else {
					bundle.putString("TITLE", getString(R.string.creator_intro_title));
					bundle.putString("MESSAGE", getString(R.string.isnotpcp_eligible));
					bundle.putString("BTN_POS", getString(R.string.share));
				}
			} else if (vipDocEligibleInt == 2 || vipDocEligibleInt == 3) {
				bundle.putInt("BTN_POS_ACTION", EventAction.DOCUMENT_EARNED_SHARE.ordinal());
				bundle.putInt("BTN_NEUT_ACTION", EventAction.DOCUMENT_EARNED_LEARN_MORE.ordinal());
				bundle.putInt("BTN_NEG_ACTION", EventAction.DOCUMENT_EARNED_CANCEL.ordinal());
				bundle.putString("TITLE", getString(R.string.earned_title));
				bundle.putString("MESSAGE", getString(R.string.earned));
				bundle.putString("BTN_POS", getString(R.string.keep_creating));
			}
			bundle.putString("BTN_NEUT", getString(R.string.learn_more));
			bundle.putString("URL", getString(R.string.creator_url));
			bundle.putInt("CARD_POSITION", -1);
			bundle.putString("BTN_NEG", getString(R.string.cancel));
			creatorDialogFragment.setArguments(bundle);
			creatorDialogFragment.setTargetFragment(this, 0);
			creatorDialogFragment.show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());
		}
	}
	
	private void onSaveVipPcpToSharedPrefs(String key, String value) {
		// Empty or null values are not stored.
		if (!StringUtils.isNullOrEmpty(value)) {
			if (mSharedPrefs == null) {
				mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			}
			mSharedPrefs.edit().putString(key, value).apply();
		}
	}
	
	private void onSaveVipPcpToSharedPrefs(String key, int value) {	
		// Relies on mSharedPrefs having been set in onCreate.
		mSharedPrefs.edit().putInt(key, value).apply();
	}
	
	private void showDeckEligibleCreatorDialog() {
		// Opened when the experience tips report a pending deck or file; the event label carries
		// the current user id.
		creatorDialogFragment = new CreatorDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("TITLE", getString(R.string.creator_intro_title));
		bundle.putString("MESSAGE", getString(R.string.creator_intro));
		bundle.putInt("USER_ID", PreferenceUtils.getUserId(getActivity()));
		bundle.putInt("BTN_POS_ACTION", EventAction.ELIGIBLE_CREATE.ordinal());
		bundle.putInt("BTN_NEUT_ACTION", EventAction.ELIGIBLE_LEARN_MORE.ordinal());
		bundle.putInt("BTN_NEG_ACTION", EventAction.ELIGIBLE_CANCEL.ordinal());
		bundle.putString("BTN_POS", getString(R.string.share));
		bundle.putString("BTN_NEUT", getString(R.string.learn_more));
		bundle.putString("URL", getString(R.string.creator_url));
		bundle.putInt("CARD_POSITION", -1);
		bundle.putString("BTN_NEG", getString(R.string.cancel));
		creatorDialogFragment.setArguments(bundle);
		creatorDialogFragment.setTargetFragment(this, 0);
		creatorDialogFragment.show(getFragmentManager(), CreatorDialogFragment.class.getSimpleName());
		activityHelper.trackEvent(getActivity(), EventCategory.POWER_CREATOR_PROGRAM, EventAction.ELIGIBLE_VIEW, Integer.toString(PreferenceUtils.getUserId(getActivity())));
	}
	
	@Override
	public void onKeepCreating(int cardPosition) {
		activityHelper.createDeckFromMenu(getActivity(), null);
		
	}

	@Override
	public void onShareDoc() {
		// Needs loaded details.
		activityHelper.shareDocument(getActivity(), documentDetailsContainer.getDocumentDisplay());
	}
	
	private void submitReviewDialog() {
		// The three buttons share the USER_SUBMITREVIEW_COUNT counter in the sb_preferences file:
		// rate and feedback each add one, while don't-remind writes 5 directly.
		new AlertDialog.Builder(getActivity())
				.setView(inflater.inflate(R.layout.dialog_submit_review, null))
				.setPositiveButton(getString(R.string.submit_review), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						StoreUtils.openStore();
						SharedPreferences sbPref = getActivity().getSharedPreferences("sb_preferences", 0);

						int submitReviewValue = sbPref.getInt("USER_SUBMITREVIEW_COUNT", 0) + 1;
						sbPref.edit().putInt("USER_SUBMITREVIEW_COUNT",	submitReviewValue).apply();							
						activityHelper.trackEvent(getActivity(), EventCategory.REVIEW_PROMPT, EventAction.YES_RATE_NOW);
						
						dialog.dismiss();
					}
				})
				.setCancelable(true)
				.setNegativeButton(getString(R.string.no_send_fdbck), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences sbPref = getActivity().getSharedPreferences("sb_preferences", 0);
						int submitReviewValue = sbPref.getInt("USER_SUBMITREVIEW_COUNT", 0) + 1;
						sbPref.edit().putInt("USER_SUBMITREVIEW_COUNT",	submitReviewValue).apply();		

						// Builds a feedback email whose body ends with the user id and app
						// version. The version has two parts unless the third manifest value is
						// present and not "0": "4", "2" and "0" give "4.2", while "4", "2" and "7"
						// give "4.2.7". Pro users get an extra subscription line, and a device
						// without an email app only shows a toast.
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@deckhost.example" });
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.feedback));

						String major_ver = Utils.getManifestMetadata("ver_major");
						String minor_ver = Utils.getManifestMetadata("ver_minor");
						String bamboo_ver = Utils.getManifestMetadata("bamboo_ver");
						String version;
						if (bamboo_ver == null || bamboo_ver.equals("") || bamboo_ver.equals("0")) {
							version = String.format("%s.%s", major_ver, minor_ver);
						} else {
							version = String.format("%s.%s.%s", major_ver, minor_ver, bamboo_ver);
						}
						int userId = sbPref.getInt("USER_ID", 0);

						String extraText = "\n" + "\n" + "\n" + "\n" + getString(R.string.sb_user_id) + " " + userId + "\n"
								+ getString(R.string.app_version) + " " + version;

						extraText += PreferenceUtils.isSBPro() ? ("\n" + getString(R.string.subscription_colon)) + " " + getString(R.string.pro_bold) : "";
						emailIntent.putExtra(Intent.EXTRA_TEXT, extraText);
						SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.REVIEW_PROMPT, EventAction.NO_SEND_FEEDBACK);
						try {
							startActivity(Intent.createChooser(emailIntent, "Send mail..."));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getActivity(), R.string.no_email_clients, Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();

					}
				})
				.setNeutralButton(getString(R.string.dont_remind), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						SharedPreferences sbPref = getActivity().getSharedPreferences("sb_preferences", 0);
						int submitReviewValue = sbPref.getInt("USER_SUBMITREVIEW_COUNT", 0);
						// Sets the counter straight to 5, whatever it held.
						submitReviewValue = 5;
						sbPref.edit().putInt("USER_SUBMITREVIEW_COUNT",	submitReviewValue).apply();		
						SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.REVIEW_PROMPT, EventAction.DONT_REMIND_AGAIN);
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * get New Features tips
	 */
	private class MFeaturesTipsCB implements Callback<Object> {

		@Override
		public void failure(RetrofitError e) {
			// Failures are only logged.
			Log.e(TAG, "loadV2ExperienceTips " + e.getMessage());
		}

		@Override
		public void success(Object body, Response response) {
			if (body != null) {
				// Round-trips the untyped body through Gson to read it as a string map. A
				// pending_deck or pending_file eligibility is marked "saw" on the server and
				// locally before the eligibility dialog opens; other values are stored as they
				// are.
				String json = new Gson().toJson(body);
				Map<String, String> map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
				
				String pcpString = map.get("VIP_ELIGIBLE");
				if (!StringUtils.isNullOrEmpty(pcpString)) {
					if (pcpString.equals("pending_deck") || pcpString.equals("pending_file")) {
						putPcpVipEligibleSaw("VIP_ELIGIBLE", "saw");
						onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE", "saw");
						showDeckEligibleCreatorDialog();
					} else {
						onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE", pcpString);
					}	
				} 
				// A missing count is stored as -1; a non-numeric count makes Integer.parseInt
				// throw.
				String pcpQtyString = map.get("VIP_ELIGIBLE_COUNT");
				if (!StringUtils.isNullOrEmpty(pcpQtyString)) {
					int pcpQty = Integer.parseInt(pcpQtyString);
					onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE_COUNT", pcpQty);
				} else {
					onSaveVipPcpToSharedPrefs("VIP_ELIGIBLE_COUNT", -1);
				}

			} else {
				Log.d(TAG, "no experience tips  from V2 call");
			}
		}

	}

	private void loadV2ExperienceTips() {
	       // Asynchronous; MFeaturesTipsCB receives the answer.
	       ApiV2RestClient.getApiV2Client().getExperienceTips(new MFeaturesTipsCB());
	    }
	
	private void putPcpVipEligibleSaw(String key, String value) {
		// Sends a one-entry map back to the server; only a 200 status is logged as success.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		ApiV2RestClient.getApiV2Client().putExperienceTips(map, new Callback<Object>() {
			
			@Override
			public void success(Object result, Response response) {
				if (response.getStatus() == 200) {
					Log.d(TAG, "Logging:success " );
				} 
			}
			
			@Override
			public void failure(RetrofitError error) {
			   Log.e(TAG, "putPcpVipEligibleSaw " + error.getMessage());
			}
		});

	}
	
	/**
	 * Requests a share link for the deck and starts sharing it.
	 */
	private void loadV2ShareUrl(int entityKeyId) {
		// The body asks for a deck link for this entity with source OTHER. On a 200 answer the
		// "url" value is shared through startShare; other statuses and failures show a connection
		// toast if the fragment is still attached.
		Map<String, String> bodyMap  = new HashMap<String, String>();
		bodyMap.put("type", ReferralContent.DECK.name());
		bodyMap.put("key", Integer.toString(entityKeyId));
		bodyMap.put("source", "OTHER"); 
		Log.d(TAG, "Logging: bodyMap  " + bodyMap); 
		ApiV2RestClient.getApiV2Client().getShareUrl(bodyMap, new Callback<Object>() {
			
			@Override
			public void success(Object result, Response response) {
				if (!DeckPageFragment.this.isAdded()) {
				    return;
				}
				if (response.getStatus() == 200) {
					if (result != null) {
						String json = new Gson().toJson(result);
						Map<String, String> map = new Gson().fromJson(json,
								new TypeToken<HashMap<String, String>>() {}.getType());
						
						String urlStr = map.get("url");
						
						Log.d(TAG, "Logging: urlStr "  + urlStr);
						startShare(urlStr);
						
					} else {
						Log.d(TAG, "no share url from V2 call");
					}
				} else {
					 Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "Logging: loadV2ShareUrl " + error.getMessage());
				 if (!DeckPageFragment.this.isAdded()) {
				    return;
				}
				 Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void getDocumentCopyIdV2Rx(int currDocId) {
		Map<String, Integer> bodyMap  = new HashMap<String, Integer>();
		// Folder -1 is sent in the copy request body, and the call runs on the io scheduler and
		// delivers on the main thread. A returned document id opens the editor on the copy, a
		// missing id shows a connection toast, and errors are only logged.
		bodyMap.put("folder", -1);
		
		ApiV2RestClient.getApiV2Client(DocumentUserDetails.class, new DocumentUserDetailsDeserializer()).documentCopyPostRx(currDocId, bodyMap)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<DocumentUserDetails>() {
			
					@Override
					public void onCompleted() {
			
					}
					@Override
					public void onError(Throwable e) {
						
						Log.e(TAG, "Logging: documentCopyPostRx " + e);
					}
			
					@Override
					public void onNext(DocumentUserDetails result) {
						 if (!DeckPageFragment.this.isAdded()) {
							    return;
						 }
						 Log.d(TAG, "Logging: result " + result);
						 if (result != null && result.getDoc().getId() != null) {
							 copiedDocId = result.getDoc().getId();
							 Log.d(TAG, "Logging: copiedDocId " + copiedDocId);
							goEditCopiedDoc(copiedDocId);
						
						 }else {
							 Toast.makeText(getActivity(), R.string.error_connect_sb, Toast.LENGTH_LONG).show();
						 }
					}
				});
		
	}
	
}
