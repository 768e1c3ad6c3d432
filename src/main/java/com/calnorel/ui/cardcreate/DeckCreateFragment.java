/*
 * Runs a flashcard deck editor: a ViewPager of editable cards backed by CardCreateAdapter, a
 * slide-up drawer of recommended cards, and a strip of suggested terms, both fetched from the V2
 * REST client as the user types or drops a card. onStart binds DocumentService, and
 * onServiceConnected either creates a draft deck or reuses a restored id, then gives the service
 * and deck id to the adapter. Card saves and deletes go through the service, whose callbacks
 * rebroadcast results locally to receivers registered only between onResume and onPause; those
 * receivers close the progress dialog and report to the host activity through Callbacks. Dropping
 * a recommended card copies its term and definition chunks into the current card and advances to a
 * new one. Flags kept across onSaveInstanceState decide whether destruction shows the drafts toast
 * and whether a progress dialog reappears.
 */
package com.calnorel.ui.cardcreate;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentKey;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.card.AuthorInfo;
import com.sb.data.client.document.card.CardDataV2;
import com.sb.data.client.document.card.CardResultV2;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.card.DiscoveryCards;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.squareup.picasso.Picasso;
import com.calnorel.R;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.audio.SbAudioPlayer;
import com.calnorel.events.AddDeckEvent;
import com.calnorel.events.AudioRecordCancelEvent;
import com.calnorel.events.AudioRecordErrorEvent;
import com.calnorel.events.AudioRecordSaveEvent;
import com.calnorel.events.CrdCrtAdprSwipeToNewCardEvent;
import com.calnorel.events.DialogDismissStrEvent;
import com.calnorel.events.DiscardDeckEvent;
import com.calnorel.events.MediaPermissionsEvent;
import com.calnorel.events.NewClassInterestEvent;
import com.calnorel.events.PermissionsChangeEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.retrofit.Deserializers.DocumentDisplayDeserializer;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.document.DocumentServiceCardCallbackBasicImpl;
import com.calnorel.service.document.DocumentServiceDocCallbackBasicImpl;
import com.calnorel.ui.dialog.CreatorDialogFragment;
import com.calnorel.ui.fragment.AbstractSbFragment;
import com.calnorel.ui.mainactivity.FragmentDismissInterceptor;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.ui.util.GravitySnapHelper;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;
import com.calnorel.ui.widget.cardcreation.NavigationToolbarContainer;
import com.calnorel.ui.widget.cardcreation.StyleToolbarContainer;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.MediaUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.intercom.android.sdk.Intercom;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The host activity must implement Callbacks, because onAttach throws otherwise. The fragment also
 * acts as the callback target for the save-deck and creator dialogs, audio buttons, each card edit
 * view, and the main activity's dismiss interception, so most of its public methods are entry
 * points called from those collaborators rather than from inside this class.
 */
public class DeckCreateFragment extends AbstractSbFragment implements
        SaveDeckDialogFragment.SaveDeckDialogCallback,
        CreatorDialogFragment.CreatorDialogCallback,
        AudioBtnListener,
        CardEditAdapterView.Callbacks,
        FragmentDismissInterceptor {

    @SuppressWarnings("unused")
    final static boolean LOCAL_DEBUG = false;
    private final static String TAG = "DeckCreateFragment";

    /**
     * Local broadcast actions that carry DocumentService callback results back to the fragment.
     * Each one has a matching receiver that onResume registers and onPause removes, so a result
     * sent while the fragment is paused is not delivered.
     */
    private static final String ACTION_ADD_CARD = "ACTION_ADD_CARD";
    private static final String ACTION_ADD_CARD_ERROR = "ACTION_ADD_CARD_ERROR";
    private static final String ACTION_DELETE_CARD = "ACTION_DELETE_CARD";
    private static final String ACTION_DONE_ADD_SHOW_DIALOG = "ACTION_DONE_ADD_SHOW_DIALOG";

    /**
     * Bundle keys for the two flags that onSaveInstanceState writes and the restore branch of
     * onCreateView reads back, with true as the default when a key is missing.
     */
    private static final String KEY_SHOW_PLUS_TOAST_ON_START =
            "KEY_SHOW_PLUS_TOAST_ON_START";
    private static final String KEY_SHOW_DRAFTS_WARNING_ON_DESTROY =
            "KEY_SHOW_DRAFTS_WARNING_ON_DESTROY";

    /**
     * Indexes into a card's chunk list: chunk 0 holds the front term and chunk 1 the back
     * definition. onCardDrop reads both, and the media handlers use the same 0 and 1 positions.
     */
    private static final int CARD_FRONT_VIEW = 0;
    private static final int CARD_BACK_VIEW = 1;
    /**
     * Strings cached by loadStringResources during onAttach, so service callbacks that run later
     * can build toasts without another resource lookup.
     */
    private String mUntitledAndroidDoc;
    private String mErrorCantNameDeck;
    private String mErrorEditDeckFormat;
    private String mErrorCantDeleteCard;

    /**
     * Result counts sent with every suggested-terms and recommended-cards request.
     */
    private static final int NUM_SUGGS_TO_GET = 20;
    private static final int NUM_CARDS_TO_GET = 30;
    /**
     * Set from the fragment arguments in onCreateView, and folderId is also replaced by a
     * non-negative id from NewClassInterestEvent. Both go to the save dialog or the host's
     * onNewDeck.
     */
    private String folderId;
    private String folderName;
    private String documentTitle;
    /**
     * Null until DocumentService reports the draft's DocumentKey, or restored from the bundle.
     * onServiceConnected uses null as the signal to create a new draft deck.
     */
    protected String documentId;
    /**
     * Becomes true only when the service connects with a documentId already present, and onSave
     * reports it as the copy property.
     */
    private boolean isCopied;
    private boolean cameraAccepted;
    private boolean audioAccepted;
    /**
     * Deck key of the author info of the last recommended card dropped onto the editor.
     * finishAdding reloads suggested terms only when this is positive, and onCardDrop is the only
     * place that sets it.
     */
    private Long cardDocId;
    /**
     * Original card id of a dropped recommended card, or empty for a hand-typed card. It is pushed
     * to the adapter and sent with addCard, and it is reset whenever editing moves to a fresh
     * card.
     */
    private String origCardIdStr="";
    /**
     * Media URLs of the recommended card shown in the see-more dialog. The audio button listeners
     * read them when clicked, so each new dialog clears them first.
     */
    private String currFrontAudioUrl="";
    private String currBackAudioUrl="";
    private String densityAndScreenSize = "";
    /**
     * Starts as the no-op sDummyCallbacks and returns to it in onDetach, so callbacks fired while
     * no activity is attached do nothing.
     */
    protected Callbacks mCallbacks = sDummyCallbacks;
    protected NavigationToolbarContainer navigationToolbarContainer;
    protected StyleToolbarContainer styleToolbarContainer;

    private LinearLayout styleToolbar;
    private RelativeLayout navigationToolbar;
    private Button addCardBtn;
    private LinearLayout recommendedDrwr;
    private LinearLayout recomTabLay;
    private LinearLayout recomTabLay2;
    private ImageView recomTab;
    private ImageView recomTab2;

    protected ViewPager cardViewPager;
    private TextView cardCount;
    protected CardCreateAdapter cardCreateAdapter;
    private RecyclerView recomRecyclerVw;
    private RecyclerView suggTermsRecyclerVw;
    private Button previousCard;
    private Button nextCardBtn;
    private Button doneBtn;
    private ImageButton delete;
    private List<String> termsV2List;
    /**
     * Initial list given to a new CardCreateAdapter. onSave reports its size as the card count.
     */
    protected ArrayList<CardUserDisplay> cardList = new ArrayList<>();
    private List<CardResultV2> recomCardResultV2List;
    private List<CardDataV2> recomCardDataV2List;
    /**
     * Y of the drawer when fully open. The open and closed checks compare recommendedDrwr.getY()
     * to this value exactly, so any other position counts as not open.
     */
    protected int recomCardDrawerAnimY;
    /**
     * Drawer height computed in onAttach and applied as layout params in each onResume.
     */
    protected int recomCardDrawerHeight;
    private Toast currToast;
    protected boolean newDocument = true;
    /**
     * Shows the tap-plus hint once. It is cleared in onStart and kept across recreation through
     * the bundle.
     */
    private boolean mShowPlusToastOnStart = true;
    /**
     * Set when a restored bundle says a progress dialog was up, or when onDestroy finds one open.
     * onResume shows the dialog again and clears this flag.
     */
    private boolean showProgressDialogOnResume;
    /**
     * When still true at onDestroy, the fragment shows the saved-to-drafts toast and calls
     * onAutoSaveToDrafts. Save, discard, deck deletion and the no-cards cancel clear it.
     */
    protected boolean mShowDraftsWarningOnDestroy = true;
    /**
     * Remembers that onSaveInstanceState cleared mShowDraftsWarningOnDestroy, so onResume can turn
     * it back on when the same instance returns.
     */
    private boolean mRestoreDraftsWarningOnResume;
    /**
     * Only set when this instance creates a draft in onServiceConnected. showSaveDeckDialogOrSave
     * uses its draft flag to choose the save dialog.
     */
    private DocumentUserDisplay docUserDisplay;
    private ProgressDialog progressDialog;
    private SbAudioPlayer mAudioPlayer;
    private ObjectAnimator anim3;
    private View playBtnView;
    private View playBtn2View;
    private String currTerm ="";
    /**
     * Id of the last dropped recommended card. The next recommendation result leaves it out of the
     * list unless that result has exactly one item, and then resets it to 0.
     */
    private Long cardId = 0L;
    /**
     * Static, so every instance of the fragment shares these first-visible positions. The scroll
     * listeners compare against them to tell swipe direction.
     */
    private static int recomFirstVisibleInListview;
    private static int firstVisibleInListview;
    private boolean recomScrollLeft;
    private boolean suggScrollLeft;
    private float screenHeight = 0;
    private float screenWidth = 0;
    /**
     * Divisors used by onAttach: screen height divided by percentRecomDrwrShow gives the open
     * drawer Y, and divided by heightRecomCardMult gives the space kept below the drawer.
     */
    private float heightRecomCardMultSmall = 8.3f;
    private float heightRecomCardMultMed = 8.8f;
    private float percentRecomDrwrShowSmall = 3.5f;
    private float percentRecomDrwrShowMed = 3.5f;
    protected int existingCardCount = 0;
    private int recomDocumentId = 116054;
    private DocumentService documentService;
    private boolean isServiceBound;
    private boolean mBindRequested;
    private RecomCardsRecycAdapter recomCardsRecycAdapter;
    private SuggTermsRecyclerViewAdapter suggTermsRecycAdapter;
    /**
     * Makes the create-draft analytics event fire at most once per fragment instance.
     */
    private boolean hasSentCreateDraftEvent;
    /**
     * True while no drawer animation is running. The animations clear it and their end listeners
     * set it again, so closeRecomCards cannot start a second animation over one already in
     * progress.
     */
    private boolean debounceClear =true;
    private boolean hasShownFirstTimeScreen;
    private RelativeLayout firstTimeLay;
    private Button FirstTimeOnlyBtn;
    private AlertDialog alertDialog;
    private LinearLayout replaceImage;
    /**
     * Pre-Lollipop devices get a flat gray background on the done button in onCreateView.
     */
    private final int currentapiVersion = Build.VERSION.SDK_INT;
    private final boolean mIsLessThanLollipop = currentapiVersion < Build.VERSION_CODES.LOLLIPOP;
    private boolean isDropped;
    private LayoutInflater inflater;
    /**
     * Constant states of the play icons in the see-more dialog. A click compares the button's
     * current background to these to decide between starting and stopping playback.
     */
    private Drawable.ConstantState frontTermAudioImageConstantState;
    private Drawable.ConstantState backDefAudioImageConstantState;
    private SharedPreferences mSharedPrefs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast at attach time, so later code can cast mCallbacks without a check.
        if (!(activity instanceof Callbacks)) {
            throw new ClassCastException(activity.getClass().getName()
                    + " must implement " + Callbacks.class.getName());
        }

        mCallbacks = (Callbacks) activity;

        // Setup our shared preferences...
        if (mSharedPrefs == null) {
            // Lazily opened and reused. firstTimeScreenAndToggleTray reads and writes the
            // first-time flag here.
            mSharedPrefs = getActivity().getSharedPreferences
                    ("sb_preferences", Context.MODE_PRIVATE);
        }

        // Must run before the service connects, because onServiceConnected builds the draft name
        // from mUntitledAndroidDoc.
        loadStringResources();

        Display display = getActivity().getWindow().getWindowManager().getDefaultDisplay();

        screenHeight = display.getHeight();

        if (screenHeight < 2000) {
            recomCardDrawerAnimY = (int) ((float) screenHeight / percentRecomDrwrShowSmall);
            recomCardDrawerHeight = (int) ((float) screenHeight - ((float) recomCardDrawerAnimY + ((float) screenHeight / heightRecomCardMultSmall)));
        } else {
            recomCardDrawerAnimY = (int) ((float) screenHeight / percentRecomDrwrShowMed);
            recomCardDrawerHeight = (int) ((float) screenHeight - ((float) recomCardDrawerAnimY + ((float) screenHeight / heightRecomCardMultMed)));
        }
        screenWidth = display.getWidth();
        // Computed here for the screen variant. Nothing else in this class reads it.
        densityAndScreenSize = Utils.differentDensityAndScreenSize(getActivity());
    }

    /**
     * Each string is fetched only while its field is still null, so repeated attaches do not
     * reload resources.
     */
    private void loadStringResources() {
        if (mErrorCantNameDeck == null) {
            mErrorCantNameDeck = getString(R.string.deck_create_cant_name_deck_toast);
        }

        if (mErrorEditDeckFormat == null) {
            mErrorEditDeckFormat = getString(R.string.error_edit_deck_format);
        }

        if (mErrorCantDeleteCard == null) {
            mErrorCantDeleteCard = getString(R.string.deck_create_cant_delete_card);
        }

        if (mUntitledAndroidDoc == null) {
            mUntitledAndroidDoc = getString(R.string.untitled_android_doc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;

        //hide actionbar
        ((AppCompatActivity)getActivity()).getSupportActionBar().hide();

        final View view = inflater.inflate(R.layout.fragment_activity_card_create, null);

        // Detects the soft keyboard from the visible frame. For example, with a root height of
        // 1920 and r.bottom of 1100, the keypad is 820 pixels, which exceeds 0.15 × 1920 = 288, so
        // an open drawer is closed to make room.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);

                // This local height is the root view's height and shadows the field of the same
                // name that the drawer math uses.
                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.

                    float listheight = recommendedDrwr.getY();
                    // Only a drawer sitting exactly at its open Y is closed. A drawer still
                    // mid-animation is left alone.
                    if (listheight == recomCardDrawerAnimY) {
                        Log.d(TAG, "Logging: onGlobalLayout listheight closeRecomCards" + listheight);
                        closeRecomCards();
                    }
                }
            }
        });

            // Arguments are optional. Without them folderName stays null, which later routes
            // saving through the save dialog.
            if (getArguments() != null) {
                folderName = getArguments().getString("FOLDER_NAME");
                folderId = getArguments().getString("FOLDER_ID");
            }
            styleToolbar = (LinearLayout) view.findViewById(R.id.style_toolbar);

            // the navigation view
            navigationToolbar = (RelativeLayout) view.findViewById(R.id.navigation_toolbar);
            addCardBtn = (Button) view.findViewById(R.id.card_add);

            recommendedDrwr = (LinearLayout) view.findViewById(R.id.recom_drwr);

            recomTabLay = (LinearLayout) view.findViewById(R.id.recom_tab_lay);
            recomTab = (ImageView) view.findViewById(R.id.recom_tab);
            // The drawing cache must be enabled because both tab touch listeners copy it into a
            // bitmap to test pixel transparency.
            recomTab.setDrawingCacheEnabled(true);
            recomTab.setOnTouchListener(new TabTouchListener());

            recomTab2 = (ImageView) view.findViewById(R.id.recom_tab2);
            recomTab2.setDrawingCacheEnabled(true);
            recomTab2.setOnTouchListener(new Tab2TouchListener());

            recomRecyclerVw = (RecyclerView) view.findViewById(R.id.recom_recycler_vw);
            suggTermsRecyclerVw = (RecyclerView) view.findViewById(R.id.sugg_terms_recycler_vw);

            final LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recomRecyclerVw.setLayoutManager(llm);
            // Direction is derived in onScrolled and only reported once scrolling settles. Scroll
            // state 0 is the idle state, so one analytics event is sent per completed swipe.
            recomRecyclerVw.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == 0)
                        trackEvent(EventCategory.FLASHCARD_EDIT, recomScrollLeft ? EventAction.swiped_rc_left : EventAction.swiped_rc_right);
                    }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int currentFirstVisible = llm.findFirstVisibleItemPosition();
                    // If the first visible item moves from 2 to 3, this counts as a left swipe.
                    // Equal positions keep the previous direction.
                    if (currentFirstVisible > recomFirstVisibleInListview) {
                        recomScrollLeft = true;
                    } else if (currentFirstVisible < recomFirstVisibleInListview) {
                        recomScrollLeft = false;
                    }
                    recomFirstVisibleInListview = currentFirstVisible;
                }});

            // The adapter holds this same list. loadV2SuggestedTermsRx clears and refills it in
            // place, so it must not be reassigned.
            termsV2List = new ArrayList<>();
            suggTermsRecycAdapter = new SuggTermsRecyclerViewAdapter(getActivity(), termsV2List);
            suggTermsRecycAdapter.setOnItemClickListener(onItemClickListenerTerms);
            suggTermsRecyclerVw.setAdapter(suggTermsRecycAdapter);

            final LinearLayoutManager llm2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            suggTermsRecyclerVw.setLayoutManager(llm2);
            // Seeded before any layout happens, so the value the first scroll compares against is
            // whatever findFirstVisibleItemPosition returns at this point.
            firstVisibleInListview = llm2.findFirstVisibleItemPosition();
            // Stays hidden until a suggested-terms response fills the list.
            suggTermsRecyclerVw.setVisibility(View.GONE);
            suggTermsRecyclerVw.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == 0)
                        trackEvent(EventCategory.FLASHCARD_EDIT, suggScrollLeft ? EventAction.swiped_st_left : EventAction.swiped_st_right);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int currentFirstVisible = llm2.findFirstVisibleItemPosition();
                    if (currentFirstVisible > firstVisibleInListview) {
                        suggScrollLeft = true;
                    } else if (currentFirstVisible < firstVisibleInListview) {
                        suggScrollLeft = false;
                    }
                    firstVisibleInListview = currentFirstVisible;

                }
            });

            //in navigation view
            previousCard = (Button)view.findViewById(R.id.card_previous);
            nextCardBtn = (Button)view.findViewById(R.id.card_next);
            doneBtn = (Button)view.findViewById(R.id.card_done);

        if(mIsLessThanLollipop){
                doneBtn.setBackgroundColor(getResources().getColor(R.color.gray75));

            }
            delete = (ImageButton)view.findViewById(R.id.card_delete);
            cardCount = (TextView) view.findViewById(R.id.card_count);

            recomTabLay2 = (LinearLayout) view.findViewById(R.id.recom_tab_lay2);

            //initially hidden views
            cardViewPager = (ViewPager) view.findViewById(R.id.card_viewpager);
            // Drop-target overlay: onStartDrag shows it and onCardDrop hides it again.
            replaceImage = (LinearLayout) view.findViewById(R.id.replace_image_lay);
            firstTimeLay = (RelativeLayout) view.findViewById(R.id.first_time_lay);
            FirstTimeOnlyBtn = (Button) view.findViewById(R.id.got_it_btn);
            replaceImage.setVisibility(View.INVISIBLE);

            // Built once per fragment instance. recomCardDataV2List is shared with the adapter and
            // rebuilt in place by loadV2RecommendedCardsListRx.
            if (recomCardsRecycAdapter == null) {
                recomCardDataV2List = new ArrayList<>();
                recomCardResultV2List = new ArrayList<>();
                recomCardsRecycAdapter = new RecomCardsRecycAdapter
                        (getActivity(), recomCardDataV2List, recommendedDrwr, screenHeight, false);
                recomCardsRecycAdapter.setOnItemClickListener(onItemClickListener2);

                // Clears the RecyclerView's fling listener first, because a SnapHelper throws when
                // attached to a RecyclerView that already has one.
                recomRecyclerVw.setOnFlingListener(null);
                GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.END);
                snapHelper.attachToRecyclerView(recomRecyclerVw);
                recomRecyclerVw.setAdapter(recomCardsRecycAdapter);
                // Parks the drawer below the visible screen. toggleRecommendedCards treats this
                // position as closed.
                recommendedDrwr.setY(screenHeight);
            }


            //in tab bar...
            final ToggleButton boldToggle = (ToggleButton) view.findViewById(R.id.bold);
            // Collects the formatting toggles into one object that each card edit view receives
            // through the adapter.
            styleToolbarContainer = new StyleToolbarContainer();
            styleToolbarContainer.setBoldToggleButton(boldToggle);
            styleToolbarContainer.setItalicsToggleButton((ToggleButton) view.findViewById(R.id.italic));
            styleToolbarContainer.setUnderlineToggleButton((ToggleButton) view.findViewById(R.id.underline));
            styleToolbarContainer.setSuperscriptToggleButton((ToggleButton) view.findViewById(R.id.superscript));
            styleToolbarContainer.setSubscriptToggleButton((ToggleButton) view.findViewById(R.id.subscript));
            styleToolbarContainer.setColorToggleButton((ToggleButton) view.findViewById(R.id.color));

            // Groups the card count and navigation buttons so the adapter can update them as pages
            // change.
            navigationToolbarContainer = new NavigationToolbarContainer();
            navigationToolbarContainer.setCardCountTextView(cardCount);
            navigationToolbarContainer.setNextCardButton(nextCardBtn);
            navigationToolbarContainer.setPreviousCardButton(previousCard);
            navigationToolbarContainer.setDeleteButton(delete);
        // The listeners read cardCreateAdapter at click time, so they can be attached before the
        // adapter is created below.
        addClickListeners();

        // A null bundle means a fresh editor. Otherwise the cards, position, flags and document id
        // come from onSaveInstanceState.
        if (savedInstanceState == null) {
            cardCreateAdapter = new CardCreateAdapter(getActivity(), cardViewPager,
                    navigationToolbarContainer, styleToolbarContainer, cardList, true, this, this);
            cardCreateAdapter.setOnUpgradeListener(new IUpgradeListener() {
                @Override
                public void callStartUpgrade() {
                    SbMainActivity activity = (SbMainActivity) getActivity();
                    activity.showUpgradeActivity();
                }
            });
            cardViewPager.setAdapter(cardCreateAdapter);
            // Opens on the page index that the adapter's getIndexOfLastValidCard returns for 0.
            cardViewPager.setCurrentItem(cardCreateAdapter.getIndexOfLastValidCard(0));
        } else {
            mShowPlusToastOnStart =
                    savedInstanceState.getBoolean(KEY_SHOW_PLUS_TOAST_ON_START, true);
            mShowDraftsWarningOnDestroy =
                    savedInstanceState.getBoolean(KEY_SHOW_DRAFTS_WARNING_ON_DESTROY, true);

            if (savedInstanceState.getBoolean("PROGRESS_DIALOG_VISIBLE", false)) {
                showProgressDialogOnResume = true;
            }
            // A restored id makes onServiceConnected reuse this deck instead of creating another
            // draft.
            documentId = savedInstanceState.getString("DOCUMENT_ID");
            // Holds the list that onSaveInstanceState stored under CARDS. The rebuilt adapter
            // receives false where a fresh one receives true.
            ArrayList<CardUserDisplay> cards = (ArrayList<CardUserDisplay>)
                    savedInstanceState.getSerializable("CARDS");
            if (cards != null) {
                cardCreateAdapter = new CardCreateAdapter(getActivity(), cardViewPager, navigationToolbarContainer,
                        styleToolbarContainer, cards, false, this, this);
                cardViewPager.setAdapter(cardCreateAdapter);
                Integer cardPosition = savedInstanceState.getInt("CARD_POSITION");
                if (cardPosition != null) {
                    cardCreateAdapter.setPosition(cardPosition);
                    cardViewPager.setCurrentItem(cardPosition);
                } else {
                    cardCreateAdapter.setPosition(0);
                    cardViewPager.setCurrentItem(0);
                }
                // Refreshes the toolbars and count for the restored position.
                cardCreateAdapter.updateUi(false);
            }
            cardCreateAdapter.setOnUpgradeListener(new IUpgradeListener() {
                @Override
                public void callStartUpgrade() {
                    SbMainActivity activity = (SbMainActivity) getActivity();
                    activity.showUpgradeActivity();
                }
            });

            if (savedInstanceState.getBoolean("PROGRESS_DIALOG_VISIBLE", false)) {
                showProgressDialogOnResume = true;
            }
        }
        // One player per view creation. onDestroy disposes it and sets it to null, which makes
        // playAudioUrl and stopAudio do nothing.
        mAudioPlayer = new SbAudioPlayer();
        return view;
    }

    /**
     * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
     * Utils.hideSoftKeyboard or closeKeyboard.
     */
    private void openKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        openKeyboard();
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 200);

        // When either stored permission preference is false, the keyboard just opened is hidden
        // again, so it does not cover the permission prompt.
        if (!PreferenceUtils.getSharedPrefValue(getActivity(), "AUDIO_RECORD_PREF", false)) {
            Utils.hideSoftKeyboard(getActivity());
        }
        if (!PreferenceUtils.getSharedPrefValue(getActivity(), "CAMERA_PREF", false)) {
            Utils.hideSoftKeyboard(getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200: {
                if (grantResults != null && grantResults.length > 0) {
                    audioAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean prefAudioPerm = PreferenceUtils.getSharedPrefValue(getActivity(), "AUDIO_RECORD_PREF", false);
                    if (audioAccepted != prefAudioPerm) {
                        PreferenceUtils.writeSharedPrefValue(getActivity(), "AUDIO_RECORD_PREF", audioAccepted);
                    }
                }
                if (grantResults != null && grantResults.length > 1) {
                    cameraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean prefCameraPerm = PreferenceUtils.getSharedPrefValue(getActivity(), "CAMERA_PREF", false);
                    if (cameraAccepted != prefCameraPerm) {
                        PreferenceUtils.writeSharedPrefValue(getActivity(), "CAMERA_PREF", cameraAccepted);
                    }
                }
            }
        }
    }

    /**
     * Until this connects, the adapter has no service or deck id and the pager has no page-change
     * listener. Both branches end by configuring all three, and for a new deck that happens only
     * after the server returns a DocumentKey.
     */
    private final ServiceConnection documentConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            isServiceBound = true;
            DocumentService.LocalBinder binder = (DocumentService.LocalBinder) iBinder;
            documentService = binder.getService();
            if (documentId == null) {

                docUserDisplay = new DocumentUserDisplay();
                // Draft name is the untitled string, a space, and Utils.getUntitledCount().
                docUserDisplay.setName(mUntitledAndroidDoc + " " +
                        Utils.getUntitledCount());
                docUserDisplay.setType(DocumentBase.DOC_TYPE.DECK);
                docUserDisplay.setPrivacy(DocumentBase.DOC_PRIVACY.PUBLIC);
                docUserDisplay.setDraft(true);
                Log.d(TAG, "Logging: docUserDisplay.isDraft() " + docUserDisplay.isDraft());
                // create the draft document on the service
                documentService.addDocument(PreferenceUtils.getToken(),
                        docUserDisplay,
                        new DocumentServiceDocCallbackBasicImpl() {
                            @Override
                            public void onAdded(DocumentKey documentKey) {
                                // A null key means no deck exists. The toast is posted to the UI
                                // thread and the adapter stays unconfigured.
                                if (documentKey != null) {
                                    // Received the DocumentKey event, store value
                                    documentId = documentKey.getId().toString();
                                    if (!hasSentCreateDraftEvent) {
                                        Map<String, Object> payload = new LinkedHashMap<>();
                                        payload.put(AmplitudeProp.id.name(), documentId);
                                        Utils.sendAmplitudeTracking(getContext(),
                                                AmplitudeEvent.Create_Draft, payload);
                                        hasSentCreateDraftEvent = true;
                                    }

                                    // Only now does the adapter get the deck id it needs for card
                                    // saves, and the pager starts forwarding page changes to it.
                                    cardCreateAdapter.setService(documentService);
                                    cardCreateAdapter.setDeckId(documentId);
                                    cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                                    cardViewPager.setOnPageChangeListener(cardCreateAdapter);
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), mErrorCantNameDeck,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                            @Override
                            public void onError(final String message) {
                                // The activity may be gone by the time the service reports an
                                // error, so the toast is skipped in that case.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(),
                                                    String.format(mErrorEditDeckFormat, message),
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
            } else {
                // A document id already exists here, restored from state, so no draft is created
                // and the adapter is wired at once.
                isCopied = true;
                cardCreateAdapter.setService(documentService);
                cardCreateAdapter.setDeckId(documentId);
                cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                cardViewPager.setOnPageChangeListener(cardCreateAdapter);
            }

        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. documentService keeps its last reference.
            isServiceBound = false;
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        // bind to the document service
        Intent intent = new Intent(getActivity(), DocumentService.class);
        if (getActivity().bindService(intent, documentConnection, Context.BIND_AUTO_CREATE)) {
            mBindRequested = true;
        }
        // The hint toast appears on the first start only. The flag survives recreation through the
        // bundle.
        if (mShowPlusToastOnStart) {
            Toast.makeText(getActivity(), R.string.deck_create_tap_plus_toast,
                    Toast.LENGTH_SHORT).show();
            mShowPlusToastOnStart = false;
        }
        // Refreshes the adapter's UI and hides the current view's new-card message each time the
        // fragment starts.
        cardCreateAdapter.updateUi(false);
        CardEditAdapterView view = cardCreateAdapter.getCurrentView();
        if (view != null) {
            view.hideNewCardMessage(false);
        }
    }

    // listener to move a bit of logic out of the onCreateView() method.
    private void addClickListeners() {
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true sends the click through the confirmation dialog first.
                deleteCurrentCard(true);
            }
        });

        addCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_ADD_CARD_BUTTON);
                finishAdding();
            }
        });

        nextCardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next moves only when a later page exists. For example, at position 3 of 4 pages
                // it does nothing.
                if (cardCreateAdapter.getPosition() + 1 < cardCreateAdapter.getCount()) {
                    cardViewPager.setCurrentItem(cardCreateAdapter.getPosition() + 1);
                }
            }
        });

        previousCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardViewPager.setCurrentItem(cardCreateAdapter.getPosition() - 1);
            }
        });

        // The done button has three outcomes. If there are cards and the current one is valid, the
        // card is saved and its callback broadcasts ACTION_ADD_CARD then
        // ACTION_DONE_ADD_SHOW_DIALOG. If there are cards but the current one is invalid, only the
        // dialog broadcast is sent. With no cards, the draft is deleted and the host cancels.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_DONE_EDITING);
                Utils.hideSoftKeyboard(getActivity());

                // The progress dialog stays open until a receiver dismisses it, or, in the
                // no-cards branch, until onDestroy does.
                showProgressDialog();
                final CardEditAdapterView view = cardCreateAdapter.getCurrentView();
                if (view != null) {
                    // Writes the edit view's content into its card display first, so
                    // getCardDisplay and the validity checks see the latest text.
                    view.persist(true);
                    if(hasCards()) {
                        if (cardCreateAdapter.isValidCard()) {
                            // The save position comes from calculatePosition, and origCardIdStr
                            // links a dropped recommendation to its source card.
                            documentService.addCard(PreferenceUtils.getToken(),
                                    view.getCardDisplay(),
                                    cardCreateAdapter.calculatePosition(cardCreateAdapter.getPosition()),
                                    documentId, origCardIdStr,
                                    new DocumentServiceCardCallbackBasicImpl() {
                                        @Override
                                        public void onAdded(Integer result) {
                                            // onCardAdded acts only on a negative id. A successful
                                            // save is followed at once by the dialog broadcast.
                                            Intent intent = new Intent(ACTION_ADD_CARD);
                                            intent.putExtra("CARD_ID", result);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                                            intent = new Intent(ACTION_DONE_ADD_SHOW_DIALOG);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }

                                        @Override
                                        public void onError(String message) {
                                            // 8: create error, 10: edit error
                                            int errorCode = newDocument ? 8 : 10;
                                            // The error code travels in the broadcast and
                                            // onCardAddError maps it to the matching host
                                            // callback.
                                            Intent intent = new Intent(ACTION_ADD_CARD_ERROR);
                                            intent.putExtra("RESULT_RECEIVER_EXTRA", errorCode);
                                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                        }
                                    });

                        } else {
                            // The current card isn't valid, so go straight on to the save dialog
                            Intent intent = new Intent(ACTION_DONE_ADD_SHOW_DIALOG);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                    } else {
                        // Any exception from deleting the empty draft is swallowed, so the cancel
                        // below still runs.
                        try {
                            //if the new doc had no cards, delete it
                             if(!StringUtils.isNullOrEmpty(documentId)) {
                                 documentService.deleteDocument(PreferenceUtils.getToken(), documentId);
                             }
                        } catch (Exception e) {
                            //Do nothing
                        }
                        if(getActivity()!=null) {
                            Toast.makeText(getActivity(), R.string.no_cards, Toast.LENGTH_LONG).show();
                        }
                        // The deck was deleted, so destruction must not announce a save to drafts.
                        mShowDraftsWarningOnDestroy = false;
                        // cancel the 'save dialog', and return back to browse.
                        mCallbacks.onNewDeckCancel();
                    }
                }
            }
        });

    }
    /**
     * After addCard(false) returns true, the pager goes to the last page when there are at most 2
     * pages and to the second-to-last otherwise. For example, with 5 pages it shows index 3. When
     * addCard returns false, the pager shows the last page.
     */
    private void finishAdding() {
        cardCreateAdapter.hideSlide();
        if (cardCreateAdapter.addCard(false)) {
            if(cardCreateAdapter.getCount()<=2) {
                cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 1);
            } else {
                cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 2);
            }
        } else {
            cardViewPager.setCurrentItem(cardCreateAdapter.getCount() - 1);
        }

        Log.d(TAG, "Logging: currTerm "+currTerm);
        // cardDocId is set only by a drop, so this refresh runs only after a recommended card was
        // placed. It passes that card's deck key instead of the "0" used elsewhere.
        if (!StringUtils.isNullOrEmpty(currTerm)&&cardDocId != null && cardDocId>0) {
            loadV2SuggestedTermsRx(currTerm, String.valueOf(cardDocId));
            loadV2RecommendedCardsListRx(0, currTerm, true);
        } else {
            Log.d(TAG, "Logging: suggested_terms_no_new 2131690862");
        }
        // Clears the drop state, so the next typed term fetches recommendations again and saves
        // carry no original card id.
        isDropped = false;
        origCardIdStr="";
        if(cardCreateAdapter!=null){
            cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
        }
    }

    /**
     * Does nothing when no view has focus, since the hide call needs a window token.
     */
    private void closeKeyboard(){
        Log.d(TAG, "Logging: closeKeyboard ");

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Chooses its action from the drawer's exact Y. At the open Y it closes, and at a closed Y it
     * opens. Any Y in between, such as a drawer mid-animation, changes nothing.
     */
    private void toggleRecommendedCards(final boolean animFromRight) {
        Log.d(TAG, "Logging: toggleRecommendedCards animFromRight "+animFromRight);

        float listheight = recommendedDrwr.getY();
        Log.d(TAG, "Logging: listheight "+listheight);

        if(listheight == 1474){
            closeKeyboard();
        }
        Log.d(TAG, "Logging: toggleRecommendedCards listheight "+listheight);

        // Closing here ends at screenHeight - 373, while closeRecomCards ends at screenHeight -
        // 243. Both positions fall in the closed band that the open branch accepts.
        if (listheight == recomCardDrawerAnimY) {
            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_tb_rc_tray_close);

            debounceClear =false;
            anim3 = ObjectAnimator.ofFloat(recommendedDrwr, "y", recomCardDrawerAnimY, screenHeight -373);
            anim3.setDuration(350);
            anim3.setInterpolator(new DecelerateInterpolator());
            anim3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "Logging: recommendedDrwr "+recommendedDrwr.getMeasuredHeight());
                    debounceClear =true;
                    // Once closed, the tab row and style toolbar come back, the second tab shows
                    // the blue image, and the keyboard is reopened for typing.
                    recomTabLay.setVisibility(View.VISIBLE);
                    styleToolbar.setVisibility(View.VISIBLE);
                    recomTab2.setImageDrawable
                            (getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                    openKeyboard();
                }
            });
            recommendedDrwr.setVisibility(View.VISIBLE);
            anim3.start();

        } else if (listheight == 0||listheight>1000||listheight >= screenHeight -373) {
            // A Y of 0, above 1000, or at least screenHeight - 373 counts as closed, so the drawer
            // opens. Any other Y leaves the
            // drawer as it is. debounceClear stays false until the open animation ends, which
            // blocks closeRecomCards meanwhile.
            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_tb_rc_tray_open);

            // With animFromRight, the list is pushed past the right edge before the drawer rises,
            // and slides in after the drawer settles.
            if(animFromRight){
                recomRecyclerVw.setX(screenWidth);
            }

            debounceClear =false;
            Utils.hideSoftKeyboard(getActivity());

            // The open animation always starts from screenHeight - 243, whatever the drawer's
            // current closed Y, so the drawer may jump before rising.
            anim3 = ObjectAnimator.ofFloat(recommendedDrwr, "y", screenHeight -243,
                    recomCardDrawerAnimY);
            anim3.setDuration(350);
            anim3.setInterpolator(new DecelerateInterpolator());
            anim3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    Log.d(TAG, "Logging: recommendedDrwr "+recommendedDrwr.getMeasuredHeight());
                    debounceClear =true;
                }
            });
            // The style toolbar is hidden while the drawer is open, and the close paths restore
            // it.
            styleToolbar.setVisibility(View.GONE);

            anim3.start();
            // This listener is added after start(), but it still runs when the animation ends. It
            // swaps the tab image and starts the list's slide-in.
            if(animFromRight){
                anim3.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        recomTab2.setImageDrawable
                                (getResources().getDrawable(R.drawable.recommended_cards_tab_down1200x78));

                        animRecomRecycViewIn();

                    }
                });
            }
        }
    }

    /**
     * Slides the recommendations list from the right screen edge to x = 0 over 300 ms,
     * decelerating.
     */
    private void animRecomRecycViewIn() {

        float toX =0;
        float fromX =screenWidth;
        ObjectAnimator animator =
                ObjectAnimator.ofFloat(recomRecyclerVw, "x",fromX, toX);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        recomRecyclerVw.setX(fromX);

        animator.start();
    }

    /**
     * Indeterminate and not cancelable, so only dismissProgressDialog closes it. When detached,
     * nothing is shown and the reference stays as it was.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait),
                    getString(R.string.saving_deck_data), true, false);
        }
    }
    /**
     * Nulls the reference even when the dialog is not showing, because isProgressDialogVisible
     * tests only for null.
     */
    private void dismissProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
    /**
     * Visible here means a dialog reference exists, not that the dialog is on screen.
     */
    private boolean isProgressDialogVisible() {
        return progressDialog != null;
    }

    /**
     * The pager is disabled for the whole delete round trip. onCardDelete enables it again once
     * the service answers.
     */
    private void deleteCurrentCard(boolean showConfirm) {
        cardViewPager.setEnabled(false);
        if (showConfirm) {
            // The dialog's yes button calls back into this method with false.
            confirmDeleteCard();
            return;
        }

        // The service call proceeds when either a current card or a document id is present.
        if (cardCreateAdapter.getCurrentCard() != null ||
                !StringUtils.isNullOrEmpty(documentId)) {
            documentService.deleteCard(PreferenceUtils.getToken(),
                    cardCreateAdapter.getCurrentCard(), documentId,
                    new DocumentServiceCardCallbackBasicImpl() {
                        @Override
                        public void onDeleted(Boolean bool) {
                            // The service result is relayed to mOnCardDeleteReceiver, which
                            // updates the pager on the UI side.
                            Intent intent = new Intent(ACTION_DELETE_CARD);
                            intent.putExtra("RESULT_RECEIVER_EXTRA", bool);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }

                        @Override
                        public void onError(String message) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(),
                                            mErrorCantDeleteCard, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
        } else {
            Log.e(TAG, "didn't have card or documentId was null. can't deleteCard");
        }
    }


    /**
     * With no cards it returns false and with 3 or more it returns true. With 1 or 2 cards, the
     * answer comes from isAnyCardValid.
     */
    private boolean hasCards() {
        if(cardCreateAdapter.getCardUserDisplayList().size()==0) {
            return false;
        } else if( cardCreateAdapter.getCardUserDisplayList().size()>2) {
            return true;
        } else if( cardCreateAdapter.isAnyCardValid()==false) {
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.registerReceiver(mOnCardAddReceiver, new IntentFilter(ACTION_ADD_CARD));
        broadcastManager.registerReceiver(mOnCardAddErrorReceiver,
                new IntentFilter(ACTION_ADD_CARD_ERROR));
        broadcastManager.registerReceiver(mOnDoneShowSaveDialogReceiver,
                new IntentFilter(ACTION_DONE_ADD_SHOW_DIALOG));
        broadcastManager.registerReceiver(mOnCardDeleteReceiver,
                new IntentFilter(ACTION_DELETE_CARD));

        EventBus.getDefault().register(this);
        // Undoes the clearing done by onSaveInstanceState when the same instance comes back
        // without being recreated.
        if (mRestoreDraftsWarningOnResume) {
            mShowDraftsWarningOnDestroy = true;
            mRestoreDraftsWarningOnResume = false;
        }
        // Shows the progress dialog again after recreation or after onDestroy recorded it.
        if (showProgressDialogOnResume) {
            showProgressDialog();
            showProgressDialogOnResume = false;
        }
        cardCreateAdapter.updateCardCount(false);

        // In-app messages are hidden while the editor is in front, and onPause makes them visible
        // again.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);

        // Replaces the drawer's layout params on every resume with full width and the height
        // computed in onAttach.
        recommendedDrwr.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, recomCardDrawerHeight));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        broadcastManager.unregisterReceiver(mOnCardAddReceiver);
        broadcastManager.unregisterReceiver(mOnCardAddErrorReceiver);
        broadcastManager.unregisterReceiver(mOnDoneShowSaveDialogReceiver);
        broadcastManager.unregisterReceiver(mOnCardDeleteReceiver);
        EventBus.getDefault().unregister(this);
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    // and, once we are done with the document service, we unbind...
    @Override
    public void onDetach() {
        super.onDetach();
        if(isServiceBound || mBindRequested) {
            getActivity().unbindService(documentConnection);
            isServiceBound = false;
            mBindRequested = false;
        }

        mCallbacks = sDummyCallbacks;

        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAudioPlayer != null) {
            mAudioPlayer.dispose(); // clean up the audio player
            mAudioPlayer = null;
        }

        // This must be read before dismissProgressDialog, which nulls the reference that
        // isProgressDialogVisible checks.
        showProgressDialogOnResume = isProgressDialogVisible();
        dismissProgressDialog();

        if (getActivity() != null && mShowDraftsWarningOnDestroy) {
            Toast.makeText(getActivity(), R.string.work_been_saved_drafts,
                    Toast.LENGTH_LONG).show();
            mCallbacks.onAutoSaveToDrafts();
        }

        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
    }

    @Override
    public void onKeepCreating(int docType) {
        activityHelper.createDeckFromMenu(getActivity(), null);
    }

    /**
     * For a new card, the drop state is cleared and suggestions are reloaded for the last term.
     * For an existing card, its front text is cleaned and both lists are reloaded. Both paths send
     * "0" as the deck id.
     */
    public void onEvent(CrdCrtAdprSwipeToNewCardEvent event) {
        if (event.getIsNewCard()) {
            isDropped = false;
            origCardIdStr="";
            if (cardCreateAdapter != null) {
                cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
            }
            if (!StringUtils.isNullOrEmpty(currTerm)) {
                loadV2SuggestedTermsRx(currTerm, "" + 0);
            }
        } else {
            String term;
            term = cardCreateAdapter.getCurrentView().getEnteredFront(true).toString();
            term = Html.fromHtml(term).toString();
            term = term.replaceAll("\u00a0"," ").trim();

            if (!StringUtils.isNullOrEmpty(term)) {
                loadV2RecommendedCardsListRx(0, term, false);
                loadV2SuggestedTermsRx(term, "" + 0);
            }
        }
    }

    /**
     * EventBus handlers for the save dialog's results, routed to the SaveDeckDialogCallback
     * methods below.
     */
    public void onEvent(AddDeckEvent event) {
        onSave(event.isSuccess());
    }

    public void onEvent(DiscardDeckEvent event) {
        onDiscard(event.isSuccess());
    }

    public void onEvent(DialogDismissStrEvent event) {
        onSaveDeckDialogDismiss(event.getTitleString());
    }

    /**
     * A negative folder id from the event leaves folderId unchanged, and the save dialog or edit
     * callback follows either way.
     */
    public void onEvent(NewClassInterestEvent event) {
        // This event occurs when you make a 'new class'
        if (event.getmFolderId() >= 0) {
            folderId = Integer.toString(event.getmFolderId());
        }
        showSaveDeckDialogOrSave();
    }

    @Override
    public void onSave(boolean isSuccess) {
        // Send Document created or edited event to amplitude
        Map<String, Object> event = new LinkedHashMap<>();
        event.put(AmplitudeProp.id.name(), documentId);
        event.put(AmplitudeProp.copy.name(), isCopied);
        event.put(AmplitudeProp.cards.name(), cardList.size());
        Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Create_Document, event);

        Utils.hideSoftKeyboard(getActivity());
        mShowDraftsWarningOnDestroy = false;

        if (isSuccess) {
            if (newDocument) {
                mCallbacks.onNewDeck(documentId, folderId);
            } else if (documentId != null) {
                mCallbacks.onEditDeck(documentId);
            }
        } else {
            // Unsuccessful save to service
            if (newDocument) {
                mCallbacks.onNewDeckFailed();
            } else {
                mCallbacks.onEditDeckFailed();
            }
        }
    }

    @Override
    public void onDiscard(boolean isSuccess) {
        Utils.hideSoftKeyboard(getActivity());
        mShowDraftsWarningOnDestroy = false;
        mCallbacks.onDiscardDeck(isSuccess);
    }

    @Override
    public void onSaveDeckDialogDismiss(String rawTitle) {
        documentTitle = rawTitle;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cardCreateAdapter != null) {
            cardCreateAdapter.saveCurrentView();
            outState.putInt("CARD_COUNT", cardCreateAdapter.getCount());
            outState.putInt("CARD_POSITION", cardCreateAdapter.getPosition());
            outState.putSerializable("CARDS", cardCreateAdapter.getCardUserDisplayList());
            outState.putString("DOCUMENT_ID", documentId);
            // Counts as visible when a dialog exists or one is still waiting to be shown on
            // resume.
            outState.putBoolean("PROGRESS_DIALOG_VISIBLE",
                    isProgressDialogVisible() || showProgressDialogOnResume);

            outState.putBoolean(KEY_SHOW_PLUS_TOAST_ON_START, mShowPlusToastOnStart);
            outState.putBoolean(KEY_SHOW_DRAFTS_WARNING_ON_DESTROY, mShowDraftsWarningOnDestroy);
        }

        // The flag's value is written to the bundle first, so a recreated fragment gets it back.
        // Clearing it stops the destruction that follows a state save from showing the drafts
        // toast. onResume sets it again if the fragment comes back without being recreated.
        if (mShowDraftsWarningOnDestroy) {
            mRestoreDraftsWarningOnResume = true;
        }
        mShowDraftsWarningOnDestroy = false;
    }

    /**
     * Fire-and-forget save of the visible card with an empty callback, so its result is neither
     * broadcast nor shown. It runs only when there are cards and the current one is valid.
     */
    private void saveVisibleCard() {
        final CardEditAdapterView view = cardCreateAdapter.getCurrentView();
        if (view != null) {
            view.persist(true);
            if (hasCards() && cardCreateAdapter.isValidCard()) {
                documentService.addCard(PreferenceUtils.getToken(),
                        view.getCardDisplay(),
                        cardCreateAdapter.calculatePosition(cardCreateAdapter.getPosition()),
                        documentId, origCardIdStr,
                        new DocumentServiceCardCallbackBasicImpl() {
                        });

            }
        }
    }

    /**
     * This only runs inside SbMainActivity. "Delete" removes the deck through the REST client when
     * an id exists, and otherwise saves the visible card, then runs onConfirm. "Save" defers to the host and
     * then runs the done button's flow.
     */
    @Override
    public void showConfirmCloseDialog(final Runnable onConfirm) {
        // Outside SbMainActivity no dialog is shown and onConfirm is never run.
        if (getActivity() instanceof SbMainActivity) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.sb_leave_editor_dialog_title_new))
                    .setMessage(getString(R.string.sb_leave_editor_dialog_question_new))
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete_cards,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // With a deck id, deletion goes through the REST client, and
                                    // its callback only logs failures.
                                    if(!StringUtils.isNullOrEmpty(documentId)) {

                                        mShowDraftsWarningOnDestroy = false; // we're going to explicitly delete this

                                        ApiV2RestClient.getApiV2Client().deleteDeckOrDoc(documentId, retrofitCallbackListener);
                                    } else {
                                        saveVisibleCard();
                                    }
                                    // onConfirm runs right after the delete or save is issued,
                                    // without waiting for it to finish.
                                    onConfirm.run();
                                }
                            })
                    .setNegativeButton(R.string.save_cards,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCallbacks.onSaveNotDelete();
                                    // Clicking the button in code runs the full done flow,
                                    // including the progress dialog and the save dialog.
                                    doneBtn.performClick();
                                }
                            })
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Front requests use chunk 0 and back requests use chunk 1. The image subtype is set on
        // the adapter's current card, the URI is written into the view's own card display, and
        // reInit then reloads the view from the adapter's card.
        if (requestCode == Results.CAMERA_INTENT_RETURN_FRONT || requestCode == Results.GALLERY_INTENT_RETURN_FRONT || requestCode == Results.CAMERA_INTENT_RETURN_BACK || requestCode == Results.GALLERY_INTENT_RETURN_BACK) {
            // Find the relevant chunk of the current card
            CardUserDisplay cardDisplay = cardCreateAdapter.getCurrentCard();
            CardChunk chunk = null;
            if (requestCode == Results.CAMERA_INTENT_RETURN_FRONT ||  requestCode == Results.GALLERY_INTENT_RETURN_FRONT) {
                if (cardDisplay != null && cardDisplay.getChunks().size() > 0) {
                    chunk = (CardChunk) cardDisplay.getChunks().get(0);
                }
            } else if (requestCode == Results.CAMERA_INTENT_RETURN_BACK || requestCode == Results.GALLERY_INTENT_RETURN_BACK) {
                if (cardDisplay != null && cardDisplay.getChunks().size() > 1) {
                    chunk = (CardChunk) cardDisplay.getChunks().get(1);
                }
            }

            if (chunk != null) {
                chunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                chunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.IMAGE);
            }

            CardEditAdapterView callbackView = cardCreateAdapter.getCurrentView();
            if (callbackView != null) {
                if (intent != null) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        if (requestCode == Results.CAMERA_INTENT_RETURN_FRONT || requestCode == Results.GALLERY_INTENT_RETURN_FRONT) {
                            // Cast and index without a size check: the view's card display must
                            // hold at least as many chunks as the side needs.
                            CardChunk mediaChunk = (CardChunk) callbackView.getCardDisplay().getChunks().get(0);
                            mediaChunk.setUrl(uri.toString());
                        } else if (requestCode == Results.CAMERA_INTENT_RETURN_BACK || requestCode == Results.GALLERY_INTENT_RETURN_BACK) {
                            CardChunk mediaChunk = (CardChunk) callbackView.getCardDisplay().getChunks().get(1);
                            mediaChunk.setUrl(uri.toString());
                        }
                    }
                }
                callbackView.reInit(cardDisplay);
            }
        }
        // The image viewer returns IMAGE_DELETE. When true, media is removed from side 0 or 1 of
        // the current view.
        if (requestCode == Results.IMAGE_VIEW_FRONT || requestCode == Results.IMAGE_VIEW_BACK)  {
            Boolean deleteYes = intent.getExtras().getBoolean("IMAGE_DELETE");
            if (deleteYes) {
                trackEvent(EventCategory.FLASHCARD_VIEW, EventAction.FLASHCARD_REMOVE_IMAGE);

                if (requestCode == Results.IMAGE_VIEW_FRONT) {
                    cardCreateAdapter.getCurrentView().removeMedia(0);
                }
                if (requestCode == Results.IMAGE_VIEW_BACK) {
                    cardCreateAdapter.getCurrentView().removeMedia(1);
                }
            }
        }
        // Runs for every OK result, including request codes this method does not otherwise handle.
        cardCreateAdapter.addCard(false, false);
    }

    /**
     * Not cancelable, so the user must choose. Only yes performs the delete.
     */
    private void confirmDeleteCard() {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.confirm_delete_card))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteCurrentCard(false);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Card id -1 is the default when the extra is missing, and onCardAdded treats any negative
     * value as a failed save.
     */
    private BroadcastReceiver mOnCardAddReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cardId = intent.getIntExtra("CARD_ID", -1);
            onCardAdded(cardId);
        }
    };

    private BroadcastReceiver mOnCardAddErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The codes 8 and 10 come from the done button's error callback, and the default of 0
            // goes to the host's generic handler.
            int errorCode = intent.getIntExtra("RESULT_RECEIVER_EXTRA", 0);
            onCardAddError(errorCode);
        }
    };

    private BroadcastReceiver mOnCardDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as false, which leaves the card in place.
            boolean deleted = intent.getBooleanExtra("RESULT_RECEIVER_EXTRA", false);
            onCardDelete(deleted);
        }
    };

    private BroadcastReceiver mOnDoneShowSaveDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sent after a successful or skipped card save, so the save dialog appears only after
            // the last card is handled.
            showSaveDeckDialogOrSave();
        }
    };

    /**
     * Only negative values are acted on. The toast and dismissal are posted to the UI thread.
     */
    private void onCardAdded(int documentId) {
        if (documentId < 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    Toast.makeText(getActivity(), R.string.card_save_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }
    }

    /**
     * Code 8 marks a failure while creating a deck and code 10 a failure while editing one. Any
     * other code is passed through to the host unchanged.
     */
    private void onCardAddError(int cardAddedError) {
        dismissProgressDialog();
        Utils.hideSoftKeyboard(getActivity());

        switch (cardAddedError) {
            case 8: // create error
                mCallbacks.onNewDeckFailed();
                break;
            case 10: // edit error
                mCallbacks.onEditDeckFailed();
                break;
            default:
                mCallbacks.onCardAddError(cardAddedError);
                break;
        }
    }

    /**
     * After removal, the pager is moved to the adapter's updated position, and addCard(false,
     * false) is called before notifying the adapter of the change.
     */
    private void onCardDelete(boolean deleted) {
        cardViewPager.setEnabled(true);
        if (deleted) {
            cardCreateAdapter.removeCurrentCard();
            cardViewPager.invalidate();
            cardViewPager.setCurrentItem(cardCreateAdapter.getPosition());
            cardCreateAdapter.addCard(false, false);
            cardCreateAdapter.notifyDataSetChanged();
        } else {
            Log.d(TAG, "Cannot delete ");
        }
    }

    /**
     * A draft created here, or any deck without a folder name, goes through the save dialog.
     * Otherwise, given an id, the edit is reported directly. With neither, only the keyboard and
     * progress dialog are closed.
     */
    private void showSaveDeckDialogOrSave() {
        Utils.hideSoftKeyboard(getActivity());
        dismissProgressDialog();

        if (docUserDisplay != null && docUserDisplay.isDraft()) {
            SaveDeckDialogFragment.newInstance(documentId, folderId, documentTitle)
                    .show(getFragmentManager(), SaveDeckDialogFragment.class.getSimpleName());
        } else if (StringUtils.isNullOrEmpty(folderName)) {
            SaveDeckDialogFragment.newInstance(documentId, folderId, documentTitle)
                    .show(getFragmentManager(), SaveDeckDialogFragment.class.getSimpleName());
        } else if (documentId != null) {
            // when editing, no dialog is shown,
            // so we go straight to the callback.
            mCallbacks.onEditDeck(documentId);
        }
    }

    @Override
    public void playAudioUrl(View playBtnView, View playBtn2View, String url) {
        (this.playBtnView) = playBtnView;
        (this.playBtn2View) = playBtn2View;
        if (mAudioPlayer != null) {
            boolean result = mAudioPlayer.playAudioUrlAsync(url);
            if (result) {
                mAudioPlayer.getActiveMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (DeckCreateFragment.this.playBtnView != null) {
                            DeckCreateFragment.this.playBtnView.setBackgroundResource(R.drawable.play_audio);
                            DeckCreateFragment.this.playBtnView =(null);
                        }
                        if (DeckCreateFragment.this.playBtn2View != null) {
                            DeckCreateFragment.this.playBtn2View.setBackgroundResource(R.drawable.play_audio);
                            DeckCreateFragment.this.playBtn2View =(null);
                        }
                    }
                });
            } else {
                if (DeckCreateFragment.this.playBtnView != null) {
                    DeckCreateFragment.this.playBtnView.setBackgroundResource(R.drawable.play_audio);
                    DeckCreateFragment.this.playBtnView =(null);
                }
                if (DeckCreateFragment.this.playBtn2View != null) {
                    DeckCreateFragment.this.playBtn2View.setBackgroundResource(R.drawable.play_audio);
                    DeckCreateFragment.this.playBtn2View =(null);

                }
                handleUrlError();
            }
        }
    }

    @Override
    public void stopAudio() {
        if (mAudioPlayer != null) {
            mAudioPlayer.stopAndResetAudio();

            if (playBtnView != null) {
                playBtnView.setBackgroundResource(R.drawable.play_audio);
                playBtnView =(null);
            }
            if (playBtn2View != null) {
                playBtn2View.setBackgroundResource(R.drawable.play_audio);
                playBtn2View =(null);
            }
        }
    }
    /**
     * Not cancelable, and the OK button has no listener, so it only closes the dialog.
     */
    private void handleUrlError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.audio_file_problem)
                .setMessage(R.string.audio_could_not_play)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Allowing opens this app's details page in system settings, then posts PermissionsChangeEvent
     * for other subscribers.
     */
    private void settingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                android.R.style.Theme_DeviceDefault_Light_Dialog);
        builder.setTitle(getString(R.string.perms_recording_check))
                .setMessage(getString(R.string.error_perms_recording_message))
                .setCancelable(true)
                .setPositiveButton(R.string.allow_only, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        getActivity().startActivity(intent);
                        dialog.cancel();
                        EventBus.getDefault().post(new PermissionsChangeEvent());
                    }
                })
                .setNegativeButton(R.string.dismiss_only, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void showAudioRecordInterface(CardSide cardSide) {
        final File mDir = MediaUtils.getMediaOutputDirectory(getActivity());
        AudioRecordDialogFragment.newInstance(mDir, cardSide)
                .show(getFragmentManager(), AudioRecordDialogFragment.class.getSimpleName());
    }

    @Override
    public void onTermTextChanged(CharSequence termContent) {
        if (termContent.length() > 2&&!isDropped) {
            String term = termContent.toString().trim();
            currTerm = termContent.toString().trim();
            loadV2RecommendedCardsListRx(0, term, false);
            loadV2SuggestedTermsRx(term, "" + 0);
            recomTabLay.setVisibility(View.VISIBLE);
        }
        if (termContent.length()==0) {
            if(!isDropped) {
                origCardIdStr="";
                if (cardCreateAdapter != null) {
                    cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                }
            }
            isDropped = false;
            recomTab.setImageDrawable
                    (getResources().getDrawable(R.drawable.recommended_cards_tab_grey1200x78));
            recomTab2.setImageDrawable
                    (getResources().getDrawable(R.drawable.recommended_cards_tab_grey1200x78));

            currTerm = "";
        }
        // While the drawer is open, the tab row is hidden so it does not sit over the drawer.
        if (recomTab.getVisibility()==View.VISIBLE){
            if(recommendedDrwr.getY()==recomCardDrawerAnimY) {
                recomTabLay.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void closeRecomCards() {
        if (debounceClear&&recommendedDrwr.getY() == recomCardDrawerAnimY) {
            debounceClear =false;

            anim3 = ObjectAnimator.ofFloat(recommendedDrwr, "y", recomCardDrawerAnimY,
                    screenHeight - 243);

            anim3.setDuration(350);
            anim3.setInterpolator(new DecelerateInterpolator());
            anim3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    debounceClear =true;
                    recomTabLay.setVisibility(View.VISIBLE);
                    styleToolbar.setVisibility(View.VISIBLE);
                    recomTab2.setImageDrawable
                            (getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                }
            });
            recommendedDrwr.setVisibility(View.VISIBLE);
            anim3.start();
        }
    }


    /**
     * Asks for both permissions again under the same request code, so onRequestPermissionsResult
     * updates the flags and preferences.
     */
    public void onEvent(MediaPermissionsEvent event) {
        Utils.hideSoftKeyboard(getActivity());

        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 200);
    }

    public void onEvent(AudioRecordCancelEvent event) {
        onAudioRecordCancel(event.cardSide);
    }

    public void onEvent(AudioRecordSaveEvent event) {
        onAudioRecordSave(event.cardSide, event.audioFileUri);
    }

    public void onEvent(AudioRecordErrorEvent event) {
        onAudioRecordError(event.cardSide, event.error);
    }

    private void onAudioRecordCancel(CardSide cardSide) {
        Log.d(TAG, "onAudioRecordCancel(" + cardSide + ")");
    }

    /**
     * Mirrors the image handling in onActivityResult. The audio subtype is set on the adapter's
     * card, the URI goes into chunk 0 or 1 of the view's card, and then the view is reloaded and
     * addCard(false, false) is called.
     */
    private void onAudioRecordSave(CardSide cardSide, Uri audioFileUri) {
        CardUserDisplay cardDisplay = cardCreateAdapter.getCurrentCard();
        CardChunk mediaChunk = null;
        if (cardSide == CardSide.CARD_SIDE_FRONT) {
            if (cardDisplay != null && cardDisplay.getChunks().size() > 0) {
                mediaChunk = (CardChunk) cardDisplay.getChunks().get(0);
            }
        } else if (cardSide == CardSide.CARD_SIDE_BACK) {
            if (cardDisplay != null && cardDisplay.getChunks().size() > 1) {
                mediaChunk = (CardChunk) cardDisplay.getChunks().get(1);
            }
        }

        if (mediaChunk != null) {
            mediaChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
            mediaChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
        }

        CardEditAdapterView view = cardCreateAdapter.getCurrentView();
        if (view != null) {
            if (audioFileUri != null) {
                List<ChunkBase> mediaChunks = view.getCardDisplay().getChunks();
                if (cardSide == CardSide.CARD_SIDE_FRONT) {
                    mediaChunk = (CardChunk) mediaChunks.get(0);
                    mediaChunk.setUrl(audioFileUri.toString());
                } else if (cardSide == CardSide.CARD_SIDE_BACK) {
                    mediaChunk = (CardChunk) mediaChunks.get(1);
                    mediaChunk.setUrl(audioFileUri.toString());
                }
            }

            view.reInit(cardDisplay);
        }
        cardCreateAdapter.addCard(false, false);

    }

    /**
     * On API 23 and above, a recording error is treated as a permission problem and leads to the
     * settings dialog. Older versions show the error message in a toast.
     */
    private void onAudioRecordError(CardSide cardSide, Throwable error) {
        if (Build.VERSION.SDK_INT >= 23) {
            Toast.makeText(getActivity(), getActivity()
                    .getString(R.string.error_record_audio_perms), Toast.LENGTH_SHORT).show();
            settingsDialog();
        } else {
            String errorStr = getActivity().getString(R.string.error_record_audio);
            errorStr = errorStr + " " + error.getMessage();
            Toast.makeText(getActivity(), errorStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Result handler for deleting the deck via REST: failures are only logged and success does
     * nothing.
     */
    private Callback retrofitCallbackListener = new Callback<Object>() {

        @Override
        public void failure(RetrofitError error) {
            Log.e(TAG, "api call to delete document failed, error message: " + error.getMessage());
        }

        @Override
        public void success(Object o, Response response) {
        }
    };

    /**
     * Runs the request on the io scheduler and delivers results on the main thread, and drops them
     * if the fragment is no longer added. For example, with cardId 42 and result ids [42, 7,
     * null], the list becomes [7] and cardId is reset to 0. A single result is kept even when its
     * id matches.
     */
    private void loadV2RecommendedCardsListRx(int page, String term, final boolean fromTyping) {
        Observable call;
        call = ApiV2RestClient.getApiV2Client(DocumentDisplay.class, new DocumentDisplayDeserializer()).
                getRecommendedCardsRx(term, NUM_CARDS_TO_GET);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DiscoveryCards>() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getRecentSearchesRx " + e);
                    }

                    @Override
                    public void onNext(DiscoveryCards cardlist) {
                        if (!isAdded()) {
                            return;
                        }
                        if (cardlist != null) {
                            recomCardResultV2List.clear();
                            recomCardResultV2List = cardlist.getResults();
                            // An empty or null response leaves the previous recommendations and
                            // cardId as they were.
                            if(recomCardResultV2List.size()>0) {
                                recomCardDataV2List.clear();
                                for (CardResultV2 item : recomCardResultV2List) {
                                    if (recomCardResultV2List.size() == 1) {
                                        recomCardDataV2List.add(item.getData());
                                    } else {
                                        if (item.getData().getId() != null)
                                            if (!item.getData().getId().equals(cardId)) {
                                                recomCardDataV2List.add(item.getData());
                                            }
                                    }
                                }
                                cardId = 0L;
                            }
                        }
                        // Only a non-empty list refreshes the drawer. The second tab shows the
                        // down image when the drawer is open and the blue image otherwise.
                        if(recomCardDataV2List.size()>0) {
                            if (currToast != null)
                                currToast.cancel();
                                recomCardsRecycAdapter.notifyDataSetChanged();
                                recomRecyclerVw.scrollToPosition(0);
                                recomTab.setImageDrawable
                                        (getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                                if(recommendedDrwr.getY()==recomCardDrawerAnimY) {
                                    recomTab2.setImageDrawable
                                            (getResources().getDrawable(R.drawable.recommended_cards_tab_down1200x78));
                                } else {
                                    recomTab2.setImageDrawable
                                            (getResources().getDrawable(R.drawable.recommended_cards_tab_blue1200x78));
                                }

                        } else {
                            Log.d(TAG, "Logging: recomCardDataV2List.size() 0 2131690608");
                        }
                    }
                });
    }

    /**
     * Cleans each term of HTML and non-breaking spaces and appends it in response order, then puts
     * the label at index 0. For example, ["<b>mitosis</b>", "cell cycle phase"] becomes [label,
     * "mitosis", "cell cycle phase"]. The label at position 0 is why onItemClickListenerTerms
     * ignores clicks there.
     */
    private void loadV2SuggestedTermsRx(String term, String deckId) {
        Observable call = ApiV2RestClient.getApiV2Client().getSuggestedTermsDocIdRx
                (term, deckId, NUM_SUGGS_TO_GET);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<String>>() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: getRecentSearchesRx " + e);

                    }

                    @Override
                    public void onNext(ArrayList<String> result) {
                        if (!isAdded()) {
                            return;
                        }
                        if (result != null) {
                            termsV2List.clear();
                            if(result.size()>0) {
                                for (String item : result) {
                                    item = Html.fromHtml(item).toString();
                                    item = item.replaceAll("\u00a0", " ").trim();
                                    // An empty term counts as 0 words. Otherwise the word count is
                                    // the number of pieces left after splitting on whitespace
                                    // runs.
                                    int wordCount = item.isEmpty() ? 0 : item.split("\\s+").length;
                                    //only 2 words or less
                                    if (wordCount <= 2) {
                                        termsV2List.add(item);
                                    } else {
                                        termsV2List.add(termsV2List.size(), item);
                                    }
                                }
                                if (termsV2List.size() > 0) {
                                    termsV2List.add(0, getString(R.string.suggested_label));
                                    // The previous highlight is cleared, because positions from
                                    // the old list no longer match the new terms.
                                    suggTermsRecycAdapter.clearHilight();
                                    suggTermsRecycAdapter.notifyDataSetChanged();
                                    suggTermsRecyclerVw.scrollToPosition(0);
                                    suggTermsRecyclerVw.setVisibility(View.VISIBLE);
                                } else {
                                    suggTermsRecyclerVw.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                // An empty response still empties the strip, since the list was
                                // cleared above, but leaves its visibility unchanged.
                                suggTermsRecycAdapter.notifyDataSetChanged();
                                Log.d(TAG, "Logging: result.size() 0 2131690862");
                            }
                        }
                    }
                });
    }

    /**
     * The drawer opens only when there is a current term and at least one recommendation, and the
     * first-time overlay is shown once per install, based on the stored preference. Otherwise a
     * single toast replaces any earlier one.
     */
    private void firstTimeScreenAndToggleTray() {
        if (!StringUtils.isNullOrEmpty(currTerm) && recomCardDataV2List.size() > 0) {
            hasShownFirstTimeScreen = mSharedPrefs.getBoolean("HAS_SHOWN_FIRST_TIME_TAB", false);
            if (!hasShownFirstTimeScreen) {
                // show the first-time help overlay only once
                firstTimeLay.setVisibility(View.VISIBLE);
                FirstTimeOnlyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_rc_acknowledge);
                        firstTimeLay.setVisibility(View.GONE);
                    }
                });
                SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putBoolean("HAS_SHOWN_FIRST_TIME_TAB", true);
                editor.apply();
            }
            recomTabLay.setVisibility(View.GONE);
            toggleRecommendedCards(true);
            if (currToast != null) {
                currToast.cancel();
            }
        } else {
            if (currToast != null) {
                currToast.cancel();
            }
            currToast = Toast.makeText(getActivity(), R.string.recommended_cards_nope, Toast.LENGTH_SHORT);
            currToast.show();
        }
    }

    @Override
    public void onShareDoc() {
    }


    /**
     * Copies the tab's drawing cache on every event. A touch on a transparent pixel returns false,
     * so it falls through to the views beneath. Down and move are consumed so the matching release
     * arrives and opens the tray.
     */
    private final class TabTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {

            Bitmap bmap = Bitmap.createBitmap(view.getDrawingCache());
            if (motionEvent.getX() >= 0 &&
                    motionEvent.getX() < bmap.getWidth() &&
                    motionEvent.getY() >= 0 &&
                    motionEvent.getY() < bmap.getHeight()) {
                // ignore touches on transparent pixels of the tab image
                int color = bmap.getPixel((int) motionEvent.getX(), (int) motionEvent.getY());
                if (color == android.graphics.Color.TRANSPARENT)
                    return false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                         return true;
                    case MotionEvent.ACTION_MOVE:
                         return true;
                    case MotionEvent.ACTION_UP:
                        firstTimeScreenAndToggleTray();
                        return true;
                }
            } else {
                // A touch whose X or Y lies outside the bitmap skips
                // the pixel test and toggles on release.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    firstTimeScreenAndToggleTray();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Same pixel test as TabTouchListener, but a release toggles the drawer directly, without the
     * first-time or empty-list checks.
     */
    private final class Tab2TouchListener implements View.OnTouchListener {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            Bitmap bmap = Bitmap.createBitmap(view.getDrawingCache());
            if (motionEvent.getX() >= 0 &&
                    motionEvent.getX() < bmap.getWidth() &&
                    motionEvent.getY() >= 0 &&
                    motionEvent.getY() < bmap.getHeight()) {
                int color = bmap.getPixel((int) motionEvent.getX(), (int) motionEvent.getY());
                if (color == android.graphics.Color.TRANSPARENT)
                    return false;
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                        toggleRecommendedCards(true);
                        return true;
                }
            } else {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    toggleRecommendedCards(true);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Position 0 is the label added by loadV2SuggestedTermsRx, so clicks there are ignored. Other
     * clicks log the position, clear the old highlight and load recommendations for the clicked
     * term.
     */
    SuggTermsRecyclerViewAdapter.OnItemClickListener
            onItemClickListenerTerms =
            new SuggTermsRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(SuggTermsRecyclerViewAdapter.ItemHolder v, int toHilightPos, int currHilightedPos) {
                    if (toHilightPos != 0) {
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_st);
                        trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.positon_of_st_clicked, Integer.toString(toHilightPos));

                        String term = StringUtils.trimTrailingWhitespace(v.getItemName()).toString().trim();
                        if (currHilightedPos != -1) {
                            suggTermsRecycAdapter.clearHilight();
                            suggTermsRecycAdapter.notifyItemChanged(currHilightedPos);
                        }
                        if(!StringUtils.isNullOrEmpty(term)) {
                            loadV2RecommendedCardsListRx(0, term, true);
                        }
                    }
                }
            };

    RecomCardsRecycAdapter.OnItemClickListener onItemClickListener2 =
            new RecomCardsRecycAdapter.OnItemClickListener() {

                @Override
                public void onMoreClick(View itemView, final int position, CharSequence term, CharSequence definition) {
                    trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_rc_see_more);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.ThemeOverlay_Material_Dark);

                    View layout = inflater.inflate(R.layout.dialog_see_more_recomcrds, null);

                    final ImageView frontImageView = (ImageView) layout.findViewById(R.id.imageview_term_more);
                    final ImageButton frontPlayAudioBtn = (ImageButton) layout.findViewById(R.id.card_front_play_audio_button);
                    // Captured before any click changes the icon, so a click that finds this state
                    // starts playback and any other state stops it.
                    frontTermAudioImageConstantState = frontPlayAudioBtn.getBackground().getConstantState();
                    final TextView frontTextview = (TextView) layout.findViewById(R.id.textview_term_more);
                    final ImageView backImageView = (ImageView) layout.findViewById(R.id.imageview_definition_more);
                    final ImageButton definitionPlayAudioBtn = (ImageButton) layout.findViewById(R.id.card_back_play_audio_button);
                    backDefAudioImageConstantState = definitionPlayAudioBtn.getBackground().getConstantState();

                    final TextView backTextView = (TextView) layout.findViewById(R.id.textview_definition_more);
                    TextView classNameTxt = (TextView) layout.findViewById(R.id.classname_more);
                    TextView schoolTxt = (TextView) layout.findViewById(R.id.school_more);
                    TextView author = (TextView) layout.findViewById(R.id.author_more);
                    ImageView avatar = (ImageView) layout.findViewById(R.id.author_avatar);

                    ImageButton dismiss = (ImageButton) layout.findViewById(R.id.cancel_btn);
                    // Stops playback before closing, so audio does not continue after the dialog
                    // is gone.
                    dismiss.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stopAudio();
                            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.clicked_rc_see_more_close);
                            alertDialog.dismiss();
                        }
                    });
                    //set editing card text
                    frontTextview.setText(term);
                    backTextView.setText(definition);
                    //set all other information
                    CardDataV2 dataV2 = recomCardDataV2List.get(position);
                    //card image and audio buttons
                    currFrontAudioUrl="";

                    if(dataV2.getTermMediaType()!=null) {
                    CHUNK_SUB_TYPE subType = CHUNK_SUB_TYPE.valueOf(dataV2.getTermMediaType());
                    if (subType == CHUNK_SUB_TYPE.AUDIO) {
                        if (!StringUtils.isNullOrEmpty(dataV2.getTermMedia())) {
                            stopAudio();
                            currFrontAudioUrl = dataV2.getTermMedia();
                            frontPlayAudioBtn.setVisibility(View.VISIBLE);
                            if(!StringUtils.isNullOrEmpty(currFrontAudioUrl)) {
                                frontPlayAudioBtn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (frontTermAudioImageConstantState.equals(
                                                view.getBackground().getConstantState())) {
                                            Log.d(TAG, "Logging: currFrontAudioUrl " + currFrontAudioUrl);
                                            // Both buttons are passed, so whichever audio
                                            // finishes, both icons return to play.
                                            playAudioUrl(frontPlayAudioBtn, definitionPlayAudioBtn, currFrontAudioUrl);
                                            frontPlayAudioBtn.setBackgroundResource(R.drawable.stop_audio);
                                            definitionPlayAudioBtn.setBackgroundResource(R.drawable.play_audio);
                                        } else {
                                            stopAudio();
                                            frontPlayAudioBtn.setBackgroundResource(R.drawable.play_audio);
                                            definitionPlayAudioBtn.setBackgroundResource(R.drawable.play_audio);

                                        }
                                    }
                                });
                            }
                        }
                    } else if (subType == CHUNK_SUB_TYPE.IMAGE || subType == CHUNK_SUB_TYPE.EQUATION) {
                        Picasso.with(getActivity())
                                .load(ImageUtils.getThumbnailUrl(dataV2.getTermMedia()))
                                .into(frontImageView);
                        frontImageView.setVisibility(View.VISIBLE);
                    }
                }

                    currBackAudioUrl="";

                    if (dataV2.getDefinitionMediaType() != null) {
                        CHUNK_SUB_TYPE definition_subtype = CHUNK_SUB_TYPE.valueOf(dataV2.getDefinitionMediaType());
                        if (definition_subtype == CHUNK_SUB_TYPE.AUDIO) {
                            if (!StringUtils.isNullOrEmpty(dataV2.getDefinitionMedia())) {
                                stopAudio();
                                currBackAudioUrl =  (dataV2.getDefinitionMedia());
                                definitionPlayAudioBtn.setVisibility(View.VISIBLE);
                                if(!StringUtils.isNullOrEmpty(currBackAudioUrl)) {
                                    definitionPlayAudioBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // compare to the play drawable the button started with
                                            if (backDefAudioImageConstantState.equals(
                                                    view.getBackground().getConstantState())) {
                                                playAudioUrl(definitionPlayAudioBtn, frontPlayAudioBtn,
                                                        currBackAudioUrl);
                                                definitionPlayAudioBtn.setBackgroundResource(R.drawable.stop_audio);
                                                frontPlayAudioBtn.setBackgroundResource(R.drawable.play_audio);

                                            } else {
                                                stopAudio();
                                                definitionPlayAudioBtn.setBackgroundResource(R.drawable.play_audio);
                                                frontPlayAudioBtn.setBackgroundResource(R.drawable.play_audio);
                                            }
                                        }
                                    });
                                }
                            }
                        } else if (definition_subtype == CHUNK_SUB_TYPE.IMAGE || definition_subtype == CHUNK_SUB_TYPE.EQUATION) {
                            Picasso.with(getActivity())
                                    .load(ImageUtils.getThumbnailUrl(dataV2.getDefinitionMedia()))
                                    .into(backImageView);
                            backImageView.setVisibility(View.VISIBLE);
                        }
                    }

                    //card author metainfo, if any
                    if(recomCardDataV2List.size()>0) {
                        // Only the first author info entry is shown. The class name is always set,
                        // while the school line appears only when present.
                        AuthorInfo authorInfo = recomCardDataV2List.get(position).getAuthorInfos().get(0);
                        if (authorInfo != null) {
                            classNameTxt.setText(recomCardDataV2List.get(position).getAuthorInfos().get(0).getFolderName());
                            // secondary text: school
                            if (!StringUtils.isNullOrEmpty(recomCardDataV2List.get(position).getAuthorInfos().get(0).getDocNetworkName())) {
                                schoolTxt.setVisibility(View.VISIBLE);
                                schoolTxt.setText(recomCardDataV2List.get(position).getAuthorInfos().get(0).getDocNetworkName());
                            }
                            // Example: with first name F and last name L, the text is the prefix
                            // followed by "F L". With only a last name, the prefix, a space and L.
                            String suffix = "";
                            if (!StringUtils.isNullOrEmpty
                                    (recomCardDataV2List.get(position).getAuthorInfos().get(0).getFirstName())) {
                                suffix = getString(R.string.see_more_creator_prefix) +  recomCardDataV2List.get(position).getAuthorInfos().get(0).getFirstName();
                                if(!StringUtils.isNullOrEmpty(recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName())){
                                    suffix = suffix+" "+ recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName();
                                }
                            }
                            else if (!StringUtils.isNullOrEmpty
                                    (recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName())) {
                                suffix = getString(R.string.see_more_creator_prefix)+" "+ recomCardDataV2List.get(position).getAuthorInfos().get(0).getLastName();
                            }
                            author.setText(suffix);

                            if (!StringUtils.isNullOrEmpty
                                    (recomCardDataV2List.get(position).getAuthorInfos().get(0).getPicLink())) {
                                Log.d(TAG, "Logging: onMoreClick getPicLink()) "+recomCardDataV2List.get(position).getAuthorInfos().get(0).getPicLink());
                                //avatar image
                                ImageLoader.getInstance().displayImage
                                        (recomCardDataV2List.get(position).getAuthorInfos().get(0).getPicLink(), avatar);
                            }
                        }
                    }

                    dialogBuilder.setView(layout);
                    alertDialog = dialogBuilder.create();
                    // The screen behind the dialog is dimmed at 0.85. Back or outside cancels are
                    // tracked separately from the close button.
                    alertDialog.getWindow().setDimAmount(0.85f);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.swiped_rc_see_more_close);
                        }
                    });
                    alertDialog.show();

                }

                @Override
                public void onTextClick(TextView textView, CardView cardView, int position) {
                    String cardContent = textView.toString();

                    Log.d(TAG, "Logging: onTextClick onClick "+cardContent);
                }

                @Override
                public void onStartDrag(int position) {
                    Log.d(TAG, "Logging: onStartDrag " + position);
                    replaceImage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCardDrop(int position, CharSequence term, CharSequence def, boolean dropAccepted) {
                    if (dropAccepted) {
                        origCardIdStr = "";
                        if (recomCardDataV2List.size() > 0) {
                            // Only the first author info supplies the card id, deck key and
                            // original card id. Without it, origCardIdStr stays empty.
                            AuthorInfo author = recomCardDataV2List.get(position).getAuthorInfos().get(0);
                            if (author != null) {
                                cardId = recomCardDataV2List.get(position).getId();
                                cardDocId = author.getDocKey();
                                origCardIdStr = String.valueOf(author.getOriginalCard());
                            }
                        }
                        if (cardCreateAdapter != null) {
                            cardCreateAdapter.setOrigCardIdStr(origCardIdStr);
                        }

                        isDropped = true;

                        cardCreateAdapter.getCurrentView();

                        CardDataV2 dataV2 = recomCardDataV2List.get(position);

                        CardEditAdapterView cardEditAdapterView = cardCreateAdapter.getCurrentView();

                        // Get chunks
                        CardUserDisplay cardUserDisplay = cardCreateAdapter.getCurrentCard();
                        CardChunk frontTermChunk = null;
                        CardChunk backTermChunk = null;
                        // Both chunks are read once the list has any chunk, so the current card
                        // must hold both a front and a back chunk.
                        if (cardUserDisplay != null && cardUserDisplay.getChunks().size() > 0) {
                            frontTermChunk = (CardChunk) cardUserDisplay.getChunks().get(CARD_FRONT_VIEW);
                            backTermChunk = (CardChunk) cardUserDisplay.getChunks().get(CARD_BACK_VIEW);
                        }

                        if (dataV2 != null) {

                            // REPLACE
                            if((cardViewPager.getCurrentItem()+1)<cardCreateAdapter.getCount()) {
                                trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.positon_of_rc_in_carousel_replace, Integer.toString(position));

                                trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.replaced_rc_success);
                            } else {
                                // ADD
                                trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.positon_of_rc_in_carousel_added, Integer.toString(position));

                                trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.added_rc_success);
                            }
                            if (frontTermChunk != null && dataV2.getTerm() != null ) {
                                CHUNK_SUB_TYPE subType = dataV2.getTermMediaType() == null ? null :
                                        CHUNK_SUB_TYPE.valueOf(dataV2.getTermMediaType());

                                dataV2.getTerm().replaceAll("\u00a0", "");

                                // Non-empty text that is not an equation is copied as a text
                                // chunk. An equation, or an empty term that is not text-typed,
                                // leaves the front text empty.
                                if (!StringUtils.isNullOrEmpty(dataV2.getTerm()) && subType != CHUNK_SUB_TYPE.EQUATION) {
                                    Html.fromHtml(dataV2.getTerm().trim());
                                    frontTermChunk.setText(dataV2.getTerm().trim());
                                    frontTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    frontTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                                } else if(subType == CHUNK_SUB_TYPE.TEXT) {
                                    frontTermChunk.setText(dataV2.getTerm().trim());
                                    frontTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    frontTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                                } else {
                                    frontTermChunk.setText("");
                                }

                                // Audio keeps the text and stores the media URL only when present.
                                // Images and equations are stored as image chunks with their URL.
                                // Any other type keeps the text subtype set above.
                                if (subType == CHUNK_SUB_TYPE.AUDIO) {
                                    if (!StringUtils.isNullOrEmpty(dataV2.getTermMedia())) {
                                        stopAudio();
                                        frontTermChunk.setUrl(dataV2.getTermMedia());
                                    }
                                    frontTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    frontTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
                                    if(!StringUtils.isNullOrEmpty(dataV2.getTerm())){
                                        frontTermChunk.setText(dataV2.getTerm().trim());
                                    }
                                } else if (subType == CHUNK_SUB_TYPE.IMAGE || subType == CHUNK_SUB_TYPE.EQUATION) {
                                    frontTermChunk.setUrl(dataV2.getTermMedia());
                                    frontTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    frontTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.IMAGE);
                                    if(!StringUtils.isNullOrEmpty(dataV2.getTerm())){
                                        frontTermChunk.setText(dataV2.getTerm().trim());
                                    }
                                } else {
                                    frontTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                }
                            }

                            // same handling as the front, for the definition side
                            if (backTermChunk != null && dataV2.getDefinition() != null) {
                                CHUNK_SUB_TYPE definition_subtype = dataV2.getDefinitionMediaType() == null ? null :
                                        CHUNK_SUB_TYPE.valueOf(dataV2.getDefinitionMediaType());
                                Log.d(TAG, "Logging:   getDefinitionMediaType "+ definition_subtype);

                                dataV2.getDefinition().replaceAll("\u00a0", "");

                                if (!StringUtils.isNullOrEmpty(dataV2.getDefinition()) && definition_subtype != CHUNK_SUB_TYPE.EQUATION) {
                                    backTermChunk.setText(dataV2.getDefinition().trim());
                                    backTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    backTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                                } else if(definition_subtype == CHUNK_SUB_TYPE.TEXT) {
                                    backTermChunk.setText(dataV2.getDefinition().trim());
                                    backTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    backTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
                                } else {
                                    backTermChunk.setText("");
                                }

                                if (definition_subtype == CHUNK_SUB_TYPE.AUDIO) {
                                    Log.d(TAG, "Logging: CHUNK_SUB_TYPE.AUDIO ");

                                    if (!StringUtils.isNullOrEmpty(dataV2.getDefinitionMedia())) {
                                        stopAudio();
                                        backTermChunk.setUrl(dataV2.getDefinitionMedia());
                                    }
                                    backTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    backTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.AUDIO);
                                    if(!StringUtils.isNullOrEmpty(dataV2.getDefinition())){
                                        backTermChunk.setText(dataV2.getDefinition().trim());
                                    }
                                } else if (definition_subtype == CHUNK_SUB_TYPE.IMAGE || definition_subtype == CHUNK_SUB_TYPE.EQUATION) {
                                    Log.d(TAG, "Logging: CHUNK_SUB_TYPE.IMAGE ");
                                    backTermChunk.setUrl(dataV2.getDefinitionMedia());
                                    backTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                    backTermChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.IMAGE);
                                    if(!StringUtils.isNullOrEmpty(dataV2.getDefinition())){
                                        backTermChunk.setText(dataV2.getDefinition().trim());
                                    }
                                } else {
                                    backTermChunk.setType(ChunkBase.CHUNK_TYPE.CARD);
                                }
                            }
                            // Reloads the edit view from the card whose chunks were just filled,
                            // then saves it through the adapter.
                            cardEditAdapterView.reInit(cardUserDisplay);

                            cardCreateAdapter.addCard(false, false);

                            // currTerm becomes the cleaned dropped term, so finishAdding's
                            // suggestion reload searches for it.
                            currTerm = Html.fromHtml(term.toString()).toString();
                            currTerm = currTerm.replaceAll("\u00a0", " ").trim();

                            // remove the dropped card from the recommended list
                            recomCardDataV2List.remove(position);

                            recomCardsRecycAdapter.notifyDataSetChanged();

                            trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.rc_auto_advance);

                            // Moves to the next card. Because cardDocId was set above, the
                            // suggested terms for the dropped card's deck are reloaded too.
                            finishAdding();
                        }
                    }

                    recomTabLay.setVisibility(View.GONE);
                    replaceImage.setVisibility(View.INVISIBLE);
                }

            };

    /**
     * Media subtypes matched by name against the type strings that recommended cards carry, via
     * valueOf.
     */
    public enum CHUNK_SUB_TYPE implements Serializable, IsSerializable {

        AUDIO,
        VIDEO,
        IMAGE,
        TEXT,
        EQUATION;

    }

    /**
     * Outcomes reported to the host activity: new or edited deck ids, failures, cancel, discard,
     * auto-save to drafts, and the choice to save instead of delete.
     */
    public interface Callbacks {
        public void onNewDeck(String tempDecId, String folderId);
        public void onEditDeck(String docId);
        public void onNewDeckFailed();
        public void onNewDeckCancel();
        public void onEditDeckFailed();
        public void onCardAddError(int cardAddedError);
        public void onDiscardDeck(boolean isSuccess);
        public void onAutoSaveToDrafts();
        void onSaveNotDelete();
    }

    private static final Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onNewDeck(String deckId, String folderId) {
        }

        @Override
        public void onEditDeck(String deckId) {
        }

        @Override
        public void onNewDeckFailed() {

        }

        @Override
        public void onNewDeckCancel() {

        }

        @Override
        public void onEditDeckFailed() {
        }

        @Override
        public void onCardAddError(int cardAddedError) {
        }

        @Override
        public void onDiscardDeck(boolean isSuccess) {
        }

        @Override
        public void onAutoSaveToDrafts() {
        }

        @Override
        public void onSaveNotDelete() {
        }
    };

    /**
     * Surface view that shows a live preview from the given Camera, starting it when the surface
     * is created. The camera is not released here.
     */
    class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

        Camera mCamera;
        SurfaceHolder mHolder;

        public CameraPreview(Context context, Camera camera) {
            super(context);

            mCamera = camera;
            mHolder= getHolder();
            mHolder.addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                // An IOException while attaching the surface is printed and the preview does not
                // start.
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // empty. Take care of releasing the Camera preview in your activity.
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            if (mHolder.getSurface() == null){
                try {
                    mCamera.stopPreview();

                } catch (Exception e){
                    // ignore: tried to stop a non-existent preview
                }

                try {
                    mCamera.setPreviewDisplay(mHolder);
                    mCamera.startPreview();

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        /**
         * Creates the directory under the public Pictures folder when it is missing, and returns
         * null if that fails. The name is IMG_ followed by a yyyyMMdd_HHmmss timestamp and .jpg,
         * and a toast is shown before returning.
         */
        private File getOutputMediaFile() {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "UltimateCameraGuideApp");

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("Camera Guide", "Required media storage does not exist");
                    return null; }
            }

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            Toast.makeText(getActivity(), R.string.picture_saved, Toast.LENGTH_SHORT).show();
            return mediaFile;
        }

    }

}
