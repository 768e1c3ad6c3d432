/*
 * Runs a full-screen dialog where the user picks a study mode (flashcards, quiz or review sheet),
 * how many cards, the card order and, per mode, which side shows first or which quiz question
 * formats to use. Every choice is written straight into the ScoringSessionPreferences object
 * carried in the arguments Bundle. newInstance packs the arguments and onCreate unpacks them.
 * onCreateDialog inflates the layout and runs initializeLayouts and then initializeListeners, and
 * each mode button runs that same pair again so the visible section and its handlers follow the
 * new session type. In preview most options are locked to five cards, in order, term first or
 * multiple choice, and tapping a locked option opens the upgrade screen. The study button logs
 * analytics and posts a StudyNowClickEvent, and closing the dialog posts a DialogDismissEvent.
 */
package com.calnorel.ui.deckpage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.scoring.SessionFilter;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;
import com.calnorel.events.DialogDismissEvent;
import com.calnorel.events.StudyNowClickEvent;
import com.calnorel.keyconstant.AmplitudeEvent;
import com.calnorel.keyconstant.AmplitudeProp;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.network.INetworkStateListener;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.upgrade.UpgradeInterstitialActivity;
import com.calnorel.util.Log;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Added as a network-state listener in onResume and removed in onPause, so connectivity changes
 * reach networkStateChanged only while the dialog is in the foreground.
 */
public class StudyOptionsDialogFragment extends SbDialogFragment implements INetworkStateListener {
    /**
     * Card counts for the 5, 10 and 20 buttons; numCardsToIndex and indexToNumCards translate
     * between these counts and the button positions below.
     */
    public static final int FIVE_CARDS = 5;
    public static final int TEN_CARDS = 10;
    public static final int TWENTY_CARDS = 20;
    public static final String ALL_STR = "all";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back;
     * ARG_DOCUMENT_BASE is read again in openUpgradeScreen.
     */
    private static final String ARG_CARD_LIST_SIZE = "ARG_CARD_LIST_SIZE";
    private static final String ARG_DECK_TITLE = "ARG_DECK_TITLE";
    private static final String ARG_SCORING_SESSION_PREFERENCES = "ARG_SCORING_SESSION_PREFERENCES";
    private static final String ARG_IS_MINE = "ARG_IS_MINE";
    private static final String ARG_IS_PREVIEW = "ARG_IS_PREVIEW";
    private static final String ARG_IS_STUDYGUIDE = "ARG_IS_STUDYGUIDE";
    private static final String ARG_DOCUMENT_BASE = "ARG_DOCUMENT_BASE";
    private static final String TAG = "StudyOptionsDialogFragment";
    // REQUEST CODES
    private static final int REQUEST_PRO_PRICING = 0;
    /**
     * Side-choice values passed to setSideChoice and also used as child positions in the
     * term_definition RadioGroup, so that group must list the term button first and the definition
     * button second.
     */
    private static final int TERM_FIRST = 0;
    private static final int DEFINITION_FIRST = 1;
    /**
     * Positions in the questionTypes array, one per quiz question format.
     */
    private static final int MULTIPLE_CHOICE_BUTTON = 0;
    private static final int TRUE_FALSE_BUTTON = 1;
    private static final int FILL_IN_THE_BLANK_BUTTON = 2;
    /**
     * Child positions in the numCards RadioGroup, in layout order; changing the order of the
     * buttons in the layout would make these indices pick the wrong count.
     */
    private static final int STUDY_FIVE_BUTTON_INDEX = 0;
    private static final int STUDY_TEN_BUTTON_INDEX = 1;
    private static final int STUDY_TWENTY_BUTTON_INDEX = 2;
    private static final int STUDY_ALL_BUTTON_INDEX = 3;
    /**
     * Order buttons whose clicks go through the shared radioListener; rebuilt on every
     * initializeListeners call, and in preview it holds only the four locked buttons, not the
     * in-order one.
     */
    private List<RadioButton> orderButtonsList;
    /**
     * Array returned by getQuizQuestionPreferences; the quiz toggle handlers write each toggle's
     * new state into its *_BUTTON slot.
     */
    private boolean[] questionTypes;
    /**
     * Total number of cards in the deck; used as numCards when "all" is chosen and sent with the
     * analytics events.
     */
    private int cardListSize;
    private String deckTitle = "";
    private boolean isMine = false;
    private boolean isPreview = false;
    /**
     * Quiz format flags: seeded from questionTypes in onCreate, then read again from the
     * preferences when the non-preview quiz section is built.
     */
    private boolean isMultChoiceOn = false;
    private boolean isTfOn = false;
    private boolean isFillBlankOn = false;
    /**
     * May be null; openUpgradeScreen reads it from the arguments again and only uses its id when
     * present.
     */
    private DocumentBase mDocumentBase;
    private ScoringSessionPreferences scoringSessionPreferences;
    private TextView mWhyCant;
    private LinearLayout mflipper_term_definition_lay, mQuiz_choices_lay, mChoices_title_lay;
    private View mQa_separator3;
    private TextView mChoicestitle;
    private ImageButton flipperButton;
    private ImageButton quizButton;
    private ImageButton reviewsheetButton;
    private RadioButton termFirst;
    private RadioButton definitionFirst;
    /**
     * Root view inflated in onCreateDialog; every findViewById in initializeLayouts and
     * initializeListeners goes through it, so those methods must not run before inflation.
     */
    private View view;

    /**
     * Puts every value into a Bundle so the fragment can be rebuilt from its arguments; the
     * preferences and document base are stored as Serializable values.
     */
    public static StudyOptionsDialogFragment newInstance(ScoringSessionPreferences scoringSessionPreferences,
                                                         int numCards, String deckTitle, boolean isMine,
                                                         boolean isPreview, boolean isStudyGuide, DocumentBase mDocumentBase) {

        // Checked here because onCreate dereferences the preferences at once to read the quiz
        // question flags.
        if (scoringSessionPreferences == null) {
            throw new IllegalArgumentException("Cannot pass null scoringSessionPreferences");
        }
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCORING_SESSION_PREFERENCES, scoringSessionPreferences);
        args.putInt(ARG_CARD_LIST_SIZE, numCards);
        args.putString(ARG_DECK_TITLE, deckTitle);
        args.putBoolean(ARG_IS_MINE, isMine);
        args.putBoolean(ARG_IS_PREVIEW, isPreview);
        args.putBoolean(ARG_IS_STUDYGUIDE, isStudyGuide);
        args.putSerializable(ARG_DOCUMENT_BASE, mDocumentBase);
        StudyOptionsDialogFragment fragment = new StudyOptionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Posts after super.onDismiss so EventBus subscribers hear of every close, including the one
     * networkStateChanged triggers on losing connectivity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        EventBus.getDefault()
            .post(new DialogDismissEvent(this));
    }

    /**
     * Fails fast when built without newInstance. getQuizQuestionPreferences() must return at least
     * three entries, indexed by the *_BUTTON constants. The three flags are refreshed from the
     * current preferences before the quiz toggles are set from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException(
                "StudyOptionsDialogFragment should be instantiated by calling newInstance()");
        }
        scoringSessionPreferences = (ScoringSessionPreferences) args.getSerializable(ARG_SCORING_SESSION_PREFERENCES);
        questionTypes = scoringSessionPreferences.getQuizQuestionPreferences();
        isMultChoiceOn = questionTypes[MULTIPLE_CHOICE_BUTTON];
        isTfOn = questionTypes[TRUE_FALSE_BUTTON];
        isFillBlankOn = questionTypes[FILL_IN_THE_BLANK_BUTTON];
        // The remaining values are read back under the same keys newInstance wrote them with.
        cardListSize = args.getInt(ARG_CARD_LIST_SIZE);
        deckTitle = args.getString(ARG_DECK_TITLE);
        isMine = args.getBoolean(ARG_IS_MINE);
        isPreview = args.getBoolean(ARG_IS_PREVIEW);
        mDocumentBase = (DocumentBase) args.getSerializable(ARG_DOCUMENT_BASE);
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the fields and the
        // preferences object being edited stay with the dialog.
        setRetainInstance(true);

        // Initialize a new AlertDialog.Builder with the current Activity.
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Inflated with no parent because the AlertDialog supplies the container once setView is
        // called.
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_studystart_flipper_new, null);
        mflipper_term_definition_lay = (LinearLayout) view.findViewById(R.id.flipper_term_definition_lay);
        mQuiz_choices_lay = (LinearLayout) view.findViewById(R.id.quiz_choices_lay);
        mChoices_title_lay = (LinearLayout) view.findViewById(R.id.choices_title_lay);
        mChoicestitle = (TextView) view.findViewById(R.id.choices_title);
        mWhyCant = (TextView) view.findViewById(R.id.why_cant);
        // Separator line; not every layout variant has it, so it may be null
        mQa_separator3 = view.findViewById(R.id.qa_separator3);
        // initializeLayouts needs the section views looked up just above and the mode buttons it
        // finds itself; initializeListeners then relies on those mode buttons already being
        // assigned.
        initializeLayouts();
        dlg.setView(view);

        initializeListeners();
        return dlg.create();
    }

    /**
     * Logs a study-options view event with the creator flag and deck size on each resume, so
     * returning from the upgrade screen logs it again.
     */
    @Override
    public void onResume() {
        super.onResume();
        NetworkReceiver.addNetworkStateListener(this);
        Log.d(TAG, "Logging: cardListSize " + cardListSize);
        Map<String, Object> props = new LinkedHashMap<>();
        props.put(AmplitudeProp.creator.name(), isMine);
        props.put(AmplitudeProp.cards.name(), cardListSize);
        Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.View_Study_Options, props);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so a paused dialog gets no network callbacks
        // and cannot be dismissed by them.
        NetworkReceiver.removeNetworkStateListener(this);
    }

    /**
     * Returns the object the dialog edits in place, so a caller that reads it after
     * StudyNowClickEvent sees the user's choices.
     */
    public ScoringSessionPreferences getScoringSessionPreferences() {
        return scoringSessionPreferences;
    }

    /**
     * Marks one mode button as selected and shows only the matching options section: side choice
     * for flashcards, question formats for quiz, and neither for any other type. onClickStudyNow
     * later reads these selected states to decide which analytics event to send.
     */
    private void initializeLayouts() {
        flipperButton = (ImageButton) view.findViewById(R.id.flipperButton);
        quizButton = (ImageButton) view.findViewById(R.id.quizButton);
        reviewsheetButton = (ImageButton) view.findViewById(R.id.reviewsheetButton);

        if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {
            flipperButton.setSelected(true);
            quizButton.setSelected(false);
            reviewsheetButton.setSelected(false);
            mflipper_term_definition_lay.setVisibility(View.VISIBLE);
            mQuiz_choices_lay.setVisibility(View.GONE);
            mChoicestitle.setText(getString(R.string.what_first));
            mChoices_title_lay.setVisibility(View.VISIBLE);
            if (mQa_separator3 != null)
                mQa_separator3.setVisibility(View.VISIBLE);
        } else if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
            flipperButton.setSelected(false);
            quizButton.setSelected(true);
            reviewsheetButton.setSelected(false);
            mflipper_term_definition_lay.setVisibility(View.GONE);
            mQuiz_choices_lay.setVisibility(View.VISIBLE);
            mChoicestitle.setText(getString(R.string.what_format));
            mChoices_title_lay.setVisibility(View.VISIBLE);
            if (mQa_separator3 != null)
                mQa_separator3.setVisibility(View.VISIBLE);
        } else {
            flipperButton.setSelected(false);
            quizButton.setSelected(false);
            reviewsheetButton.setSelected(true);
            mflipper_term_definition_lay.setVisibility(View.GONE);
            mQuiz_choices_lay.setVisibility(View.GONE);
            mChoices_title_lay.setVisibility(View.GONE);
            if (mQa_separator3 != null)
                mQa_separator3.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches every handler and restores checked states from the preferences, normalizing some
     * stored values on the way. It runs once from onCreateDialog and again after each mode change;
     * each run replaces the click listeners on the same views and rebuilds orderButtonsList, so
     * handlers always match the current session type and preview state.
     */
    private void initializeListeners() {
        flipperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flashcards work offline, so unlike the other two modes there is no connectivity
                // check; the two calls that follow rebuild the screen for the new mode.
                scoringSessionPreferences.setSessionType(SessionType.FLASHCARDS);
                SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.STUDY_START_VIEW,
                    EventAction.STUDY_MODE_CHOSEN_FLASHCARDS);
                initializeLayouts();
                initializeListeners();
            }
        });
        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quiz and review need a connection; offline, the mode stays as it was and only a
                // toast is shown.
                if (NetworkReceiver.isOnline()) {
                    scoringSessionPreferences.setSessionType(SessionType.QUIZ);
                    SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.STUDY_START_VIEW,
                        EventAction.STUDY_MODE_CHOSEN_QUIZ);
                    // Ensures a quiz never starts with every format off: if all three are false,
                    // all three become true, and if any one is true they are left alone.
                    if (scoringSessionPreferences.getMultipleChoiceQuestionPreference()
                        || scoringSessionPreferences.getTrueFalseQuestionPreference()
                        || scoringSessionPreferences.getFillInTheBlankQuestionPreference()) {
                        //Do nothing
                    } else {
                        scoringSessionPreferences.setQuizQuestionPreferences(true, true, true);
                    }
                    initializeLayouts();
                    initializeListeners();
                } else {
                    // A Toast needs a Context, so nothing is shown once the fragment is no longer
                    // attached to an activity.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        reviewsheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkReceiver.isOnline()) {
                    scoringSessionPreferences.setSessionType(SessionType.REVIEW);
                    scoringSessionPreferences.setSessionType(SessionType.REVIEW);
                    SbActivityHelper.getInstance().trackEvent(getActivity(), EventCategory.STUDY_START_VIEW,
                        EventAction.STUDY_MODE_CHOSEN_REVIEW_SHEET);
                    initializeLayouts();
                    initializeListeners();
                } else {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.error_only_flip_avail_offline, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Card-count buttons, looked up here because the preview block further down locks or
        // unlocks them.
        RadioButton numberOfCards5 = (RadioButton) view.findViewById(R.id.button5Cards);
        RadioButton numberOfCards10 = (RadioButton) view.findViewById(R.id.button10Cards);
        RadioButton numberOfCards20 = (RadioButton) view.findViewById(R.id.button20Cards);
        RadioButton numberOfCardsAll = (RadioButton) view.findViewById(R.id.buttonAllCards);
        Button studySelectedCards = (Button) view.findViewById(R.id.studyButton);

        // Stored in fields because the side-choice listener below unchecks the opposite button
        // from inside its callback.
        termFirst = (RadioButton) view.findViewById(R.id.buttonTermFirst);
        definitionFirst = (RadioButton) view.findViewById(R.id.buttonDefinitionFirst);

        studySelectedCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickStudyNow();
            }
        });
        // Side-choice section, set up only for flashcards; the quiz branch below handles question
        // formats instead.
        if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {
            RadioGroup whichCard = (RadioGroup) view.findViewById(R.id.term_definition);
            // Preview forces term first: that button is checked and disabled, while definition
            // first is greyed, relabelled with an asterisk and opens the upgrade screen instead of
            // becoming checked.
            if (isPreview) {
                termFirst.setChecked(true);
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(true);
                termFirst.setEnabled(false);
                termFirst.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
                termFirst.setTextColor(getResources().getColor(R.color.white));
                definitionFirst.setChecked(false);
                definitionFirst.setText(getString(R.string.back_side_first_ast));
                scoringSessionPreferences.setTrueFalseQuestionPreference(false);
                definitionFirst.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                definitionFirst.setTextColor(getResources().getColor(R.color.gray175));
                definitionFirst.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUpgradeScreen();
                    }
                });
            } else {
                // Restores the stored side. Any value other than TERM_FIRST counts as definition
                // first and is normalized, so a stored 5 checks child 1 and is saved back as
                // DEFINITION_FIRST.
                if (whichCard != null) {
                    if (scoringSessionPreferences.getSideChoice() == TERM_FIRST) {
                        RadioButton initTerm = (RadioButton) whichCard.getChildAt(TERM_FIRST);
                        if (initTerm != null) {
                            initTerm.setChecked(true);
                        }
                    } else {
                        RadioButton initTerm = (RadioButton) whichCard.getChildAt(DEFINITION_FIRST);
                        if (initTerm != null) {
                            initTerm.setChecked(true);
                            scoringSessionPreferences.setSideChoice(DEFINITION_FIRST);
                        }
                    }
                    // Registered after the initial check above, so restoring the stored side does
                    // not fire it.
                    whichCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int id) {
                            RadioButton whichSide = (RadioButton) radioGroup.findViewById(id);
                            if (whichSide != null) {
                                whichSide.setChecked(true);
                                // The term button is found again through the root view; any other
                                // checked button in the group is treated as definition first.
                                if (whichSide.equals(view.findViewById(R.id.buttonTermFirst))) {
                                    definitionFirst.setChecked(false);
                                    scoringSessionPreferences.setSideChoice(TERM_FIRST);
                                } else {
                                    termFirst.setChecked(false);
                                    scoringSessionPreferences.setSideChoice(DEFINITION_FIRST);
                                }
                            }
                        }
                    });
                }
            }
        } else if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
            final ToggleButton multChoicetB = (ToggleButton) view.findViewById(R.id.buttonMultipleChoice);
            final ToggleButton trueFalsetB = (ToggleButton) view.findViewById(R.id.buttonTrueFalse);
            final ToggleButton fillintheBlanktB = (ToggleButton) view.findViewById(R.id.buttonFillintheBlank);

            // Preview allows only multiple choice: it is forced on and disabled, while true/false
            // and fill-in-the-blank are forced off in the preferences and their clicks open the
            // upgrade screen.
            if (isPreview) {
                multChoicetB.setChecked(true);
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(true);
                multChoicetB.setEnabled(false);
                multChoicetB.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
                multChoicetB.setTextColor(getResources().getColor(R.color.white));
                trueFalsetB.setChecked(false);
                scoringSessionPreferences.setTrueFalseQuestionPreference(false);
                trueFalsetB.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                trueFalsetB.setTextColor(getResources().getColor(R.color.gray175));
                trueFalsetB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeScreen();
                    }
                });
                fillintheBlanktB.setChecked(false);
                scoringSessionPreferences.setFillInTheBlankQuestionPreference(false);
                fillintheBlanktB.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                fillintheBlanktB.setTextColor(getResources().getColor(R.color.gray175));
                fillintheBlanktB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradeScreen();
                    }
                });

            } else {
                // The toggles and the stored preferences start from the current preferences. The
                // click handlers below write into questionTypes rather than into these fields.
                isMultChoiceOn = scoringSessionPreferences.getMultipleChoiceQuestionPreference();
                isTfOn = scoringSessionPreferences.getTrueFalseQuestionPreference();
                isFillBlankOn = scoringSessionPreferences.getFillInTheBlankQuestionPreference();
                trueFalsetB.setChecked(isTfOn);
                scoringSessionPreferences.setTrueFalseQuestionPreference(isTfOn);
                fillintheBlanktB.setChecked(isFillBlankOn);
                scoringSessionPreferences.setFillInTheBlankQuestionPreference(isFillBlankOn);
                multChoicetB.setChecked(isMultChoiceOn);
                scoringSessionPreferences.setMultipleChoiceQuestionPreference(isMultChoiceOn);

                // isChecked is read inside onClick, after the ToggleButton has already flipped its
                // own state, so the array slot receives the new value.
                multChoicetB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionTypes[0] = multChoicetB.isChecked();
                    }
                });
                trueFalsetB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionTypes[1] = trueFalsetB.isChecked();
                    }
                });
                fillintheBlanktB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        questionTypes[2] = fillintheBlanktB.isChecked();
                    }
                });
            }
        }

        // A new list on every call, so buttons from an earlier mode's setup do not pile up.
        orderButtonsList = new ArrayList<>();
        RadioButton inOrderButton = (RadioButton) view.findViewById(R.id.buttonInOrder);
        RadioButton randomButton = (RadioButton) view.findViewById(R.id.buttonRandom);
        RadioButton leastStudiedButton = (RadioButton) view.findViewById(R.id.buttonLeastStudied);
        RadioButton studyWrongsButton = (RadioButton) view.findViewById(R.id.buttonStudyWrongs);
        RadioButton hardestEasiestButton = (RadioButton) view.findViewById(R.id.buttonHardestEasiest);
        TextView deckViewTitle = (TextView) view.findViewById(R.id.deck_title);

        // Preview locks the card count to five and the order to in order; the "why can't" link and
        // every locked option lead to the upgrade screen.
        if (isPreview) {
            mWhyCant.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            mWhyCant.setVisibility(View.VISIBLE);
            mWhyCant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeScreen();
                }
            });
            deckViewTitle.setText(getString(R.string.title_preview) + deckTitle);
            // Both values are set: numCards drives the button restored by numCardsToIndex below,
            // and howMany is the string sent with the analytics events.
            scoringSessionPreferences.setNumCards(FIVE_CARDS);
            scoringSessionPreferences.setHowMany("" + FIVE_CARDS);
            int gray = getResources().getColor(R.color.gray175);

            // The five-card button is disabled but styled as selected; the other counts stay
            // clickable only to open the upgrade screen.
            numberOfCards5.setEnabled(false);
            numberOfCards5.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
            numberOfCards5.setTextColor(getResources().getColor(R.color.white));
            numberOfCards10.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
            numberOfCards10.setTextColor(gray);
            numberOfCards10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeScreen();
                }
            });
            numberOfCards20.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
            numberOfCards20.setTextColor(gray);
            numberOfCards20.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeScreen();
                }
            });
            numberOfCardsAll.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
            numberOfCardsAll.setTextColor(gray);
            numberOfCardsAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUpgradeScreen();
                }
            });
            // In preview the mode buttons are marked again here, and flashcards are forced to term
            // first with side choice 0, which is TERM_FIRST.
            if (scoringSessionPreferences.getSessionType() == SessionType.FLASHCARDS) {
                flipperButton.setSelected(true);
                quizButton.setSelected(false);
                reviewsheetButton.setSelected(false);
                RadioGroup whichCard = (RadioGroup) view.findViewById(R.id.term_definition);
                RadioButton initTerm = (RadioButton) whichCard.getChildAt(0);
                if (initTerm != null) {
                    initTerm.setChecked(true);
                }
                scoringSessionPreferences.setSideChoice(0);
                termFirst.setEnabled(false);
                termFirst.setBackgroundResource(R.drawable.quiz_buttons_bg_selected);
                termFirst.setTextColor(getResources().getColor(R.color.white));
                definitionFirst.setBackgroundResource(R.drawable.btn_quiz_buttons_bg);
                definitionFirst.setTextColor(gray);

            } else {
                if (scoringSessionPreferences.getSessionType() == SessionType.QUIZ) {
                    flipperButton.setSelected(false);
                    quizButton.setSelected(true);
                    reviewsheetButton.setSelected(false);
                } else if (scoringSessionPreferences.getSessionType() == SessionType.REVIEW) {
                    flipperButton.setSelected(false);
                    quizButton.setSelected(false);
                    reviewsheetButton.setSelected(true);
                }
            }
            // In order is checked and disabled and is left out of orderButtonsList; the other four
            // get non-pro artwork and join the list, so radioListener routes their clicks to the
            // upgrade screen.
            inOrderButton.setChecked(true);
            scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
            inOrderButton.setEnabled(false);
            hardestEasiestButton.setBackgroundResource(R.drawable.ic_study_options_hardest_nonpro);
            orderButtonsList.add(hardestEasiestButton);
            studyWrongsButton.setBackgroundResource(R.drawable.ic_study_options_wrongs_nonpro);
            orderButtonsList.add(studyWrongsButton);
            randomButton.setBackgroundResource(R.drawable.ic_study_options_random_nonpro);
            orderButtonsList.add(randomButton);
            leastStudiedButton.setBackgroundResource(R.drawable.ic_study_options_least_nonpro);
            orderButtonsList.add(leastStudiedButton);
        } else {
            // Outside preview the title is shown unchanged and all five order buttons go into the
            // list, where radioListener keeps only one of them checked.
            deckViewTitle.setText(deckTitle);
            orderButtonsList.add(inOrderButton);
            orderButtonsList.add(randomButton);
            orderButtonsList.add(leastStudiedButton);
            orderButtonsList.add(studyWrongsButton);
            orderButtonsList.add(hardestEasiestButton);
        }

        String sessionFilter = SessionFilter.ALL_IN_ORDER.toDisplayString(); // if filter is null, equivalent to in order
        // A null filter is replaced with ALL_IN_ORDER here, so onClickStudyNow can call
        // toDisplayString on it without a null check.
        if (scoringSessionPreferences.getSessionFilter() != null) {
            sessionFilter = scoringSessionPreferences.getSessionFilter().toDisplayString();
        } else {
            scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
        }
        // Matched on display strings, so a display text not listed here falls to the default and
        // resets the order to in order. For example, "Random" checks the random button and stores
        // ALL_SHUFFLED.
        switch (sessionFilter) {
            case "In Order":
                inOrderButton.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
                break;
            case "Random":
                randomButton.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_SHUFFLED);
                break;
            case "Least Studied":
                leastStudiedButton.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.LEAST_STUDIED);
                break;
            case "Wrongs":
                studyWrongsButton.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.WRONGS);
                break;
            case "Hardest to Easiest":
                hardestEasiestButton.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.HARDEST_TO_EASIEST);
                break;
            default:
                inOrderButton.setChecked(true);
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
                break;
        }

        // In preview every listed button opens the upgrade screen. Otherwise the clicked button is
        // checked, all others are unchecked, and its view id is turned into a filter by
        // setSessionCardOrder.
        View.OnClickListener radioListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPreview) {
                    openUpgradeScreen();
                } else {
                    for (RadioButton b : orderButtonsList) {
                        if (v == b) {
                            b.setChecked(true);
                            setSessionCardOrder(v.getId());
                        } else {
                            b.setChecked(false);
                        }
                    }
                }
            }
        };

        for (RadioButton b : orderButtonsList) {
            b.setOnClickListener(radioListener);
        }

        // The stored count picks the initial button, and numCardsToIndex also sets howMany along
        // the way; the listener is attached after this first check, so the restore does not call
        // indexToNumCards.
        RadioGroup howMany = (RadioGroup) view.findViewById(R.id.numCards);
        if (howMany != null) {
            RadioButton initChild = (RadioButton) howMany.getChildAt(numCardsToIndex(scoringSessionPreferences.getNumCards()));
            if (initChild != null) {
                initChild.setChecked(true);
            }
            // Finds the position of the checked child by scanning the group and unchecks every
            // other child, then turns that position into a count through indexToNumCards.
            howMany.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    int idx = 0;
                    RadioButton checkedButton = (RadioButton) radioGroup.findViewById(id);
                    checkedButton.setChecked(true);
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        RadioButton b = (RadioButton) radioGroup.getChildAt(i);
                        if (b != null && !b.equals(checkedButton))
                            b.setChecked(false);
                        else
                            idx = i;
                    }
                    Log.d("card size: ", Integer.toString(idx));
                    indexToNumCards(idx);
                }
            });
        }
    }

    /**
     * The analytics event is chosen by whichever mode button initializeLayouts marked as selected;
     * review sends no event. The order is logged in lowercase, so "Least Studied" becomes "least
     * studied". The StudyNowClickEvent is posted in every case.
     */
    private void onClickStudyNow() {
        if (flipperButton.isSelected()) {
            /** Added for Amplitude callback for study flipper**/
            Map<String, Object> props = new LinkedHashMap<>();
            props.put(AmplitudeProp.creator.name(), isMine);
            props.put(AmplitudeProp.cards.name(), cardListSize);
            props.put(AmplitudeProp.how_many.name(), scoringSessionPreferences.getHowMany());
            props.put(AmplitudeProp.in_what_order.name(), scoringSessionPreferences.getSessionFilter()
                .toDisplayString().toLowerCase());
            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Start_Flipper, props);
        } else if (quizButton.isSelected()) {
            /** Added for Amplitude callback for study quiz**/
            Map<String, Object> props = new LinkedHashMap<>();
            props.put(AmplitudeProp.creator.name(), isMine);
            props.put(AmplitudeProp.cards.name(), cardListSize);
            props.put(AmplitudeProp.how_many.name(), scoringSessionPreferences.getHowMany());
            props.put(AmplitudeProp.in_what_order.name(), scoringSessionPreferences.getSessionFilter()
                .toDisplayString().toLowerCase());
            Utils.sendAmplitudeTracking(getContext(), AmplitudeEvent.Start_Quiz, props);
        }
        EventBus.getDefault().post(new StudyNowClickEvent());
    }

    /**
     * Maps an order button's view id to its filter; any id not listed, like the hardest-to-easiest
     * one, gives HARDEST_TO_EASIEST.
     */
    private void setSessionCardOrder(int id) {
        switch (id) {
            case R.id.buttonInOrder:
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_IN_ORDER);
                break;
            case R.id.buttonRandom:
                scoringSessionPreferences.setSessionFilter(SessionFilter.ALL_SHUFFLED);
                break;
            case R.id.buttonLeastStudied:
                scoringSessionPreferences.setSessionFilter(SessionFilter.LEAST_STUDIED);
                break;
            case R.id.buttonStudyWrongs:
                scoringSessionPreferences.setSessionFilter(SessionFilter.WRONGS);
                break;
            case R.id.buttonHardestEasiest:
            default:
                scoringSessionPreferences.setSessionFilter(SessionFilter.HARDEST_TO_EASIEST);
                break;
        }
    }

    /**
     * Position 3, or any position out of range, means the whole deck: numCards becomes
     * cardListSize and howMany becomes "everything". Position 2 gives 20 and "20".
     */
    private void indexToNumCards(int idx) {
        if (isPreview) { // Preview is limited to five cards
            scoringSessionPreferences.setNumCards(FIVE_CARDS);
            scoringSessionPreferences.setHowMany("" + FIVE_CARDS);
        } else {
            switch (idx) {
                case STUDY_FIVE_BUTTON_INDEX:
                    scoringSessionPreferences.setHowMany("" + FIVE_CARDS);
                    scoringSessionPreferences.setNumCards(FIVE_CARDS);
                    break;
                case STUDY_TEN_BUTTON_INDEX:
                    scoringSessionPreferences.setHowMany("" + TEN_CARDS);
                    scoringSessionPreferences.setNumCards(TEN_CARDS);
                    break;
                case STUDY_TWENTY_BUTTON_INDEX:
                    scoringSessionPreferences.setHowMany("" + TWENTY_CARDS);
                    scoringSessionPreferences.setNumCards(TWENTY_CARDS);
                    break;
                case STUDY_ALL_BUTTON_INDEX:
                default:
                    scoringSessionPreferences.setHowMany("everything");
                    scoringSessionPreferences.setNumCards(cardListSize);
                    break;
            }
        }
    }

    /**
     * Only exact counts of 5, 10 or 20 match a fixed button; any other count selects "all" and
     * also resets numCards to cardListSize. A 20-card deck saved with numCards 20 therefore
     * restores to the twenty button, not to "all". howMany is set in every branch.
     */
    private int numCardsToIndex(int numCards) {
        switch (numCards) {
            case TWENTY_CARDS:
                scoringSessionPreferences.setHowMany("" + TWENTY_CARDS);
                return STUDY_TWENTY_BUTTON_INDEX;
            case TEN_CARDS:
                scoringSessionPreferences.setHowMany("" + TEN_CARDS);
                return STUDY_TEN_BUTTON_INDEX;
            case FIVE_CARDS:
                scoringSessionPreferences.setHowMany("" + FIVE_CARDS);
                return STUDY_FIVE_BUTTON_INDEX;
            default:
                scoringSessionPreferences.setHowMany("everything");
                scoringSessionPreferences.setNumCards(cardListSize);
                return STUDY_ALL_BUTTON_INDEX;
        }
    }

    /**
     * Logs the upgrade trigger and opens the upgrade activity with a source tag. A positive
     * document id is appended after a semicolon, so id 42 gives "pre_study_preview;42", while a
     * missing document or an id of 0 or less leaves the plain tag.
     */
    private void openUpgradeScreen() {
        trackEvent(EventCategory.TRIGGERED_BILLING_POPUP, EventAction.clicked_study_options_upgrade);
        String creatorStr = "";
        // Read again from the arguments, which onCreate has already checked are present.
        mDocumentBase = (DocumentBase) getArguments().getSerializable(ARG_DOCUMENT_BASE);

        if (mDocumentBase != null) {
            int documentId = mDocumentBase.getKey().getId();
            if (documentId > 0) {
                creatorStr = ";" + documentId;
            }
        }

        Intent upgradeIntent = new Intent(getContext(), UpgradeInterstitialActivity.class);
        upgradeIntent.putExtra("SOURCE_TYPE", SourceType.pre_study_preview.name() + creatorStr);
        upgradeIntent.putExtra("EXTRA_PAGE_START", 2);
        startActivityForResult(upgradeIntent, REQUEST_PRO_PRICING);
    }

    /**
     * false means the connection was lost; dismiss leads to onDismiss, which posts the
     * DialogDismissEvent.
     */
    @Override
    public void networkStateChanged(boolean newState) {
        Log.d(TAG, "networkStateChanged(" + newState + ")");
        if (!newState) {
            // Close the dialog when the connection is lost.
            dismiss();
        }
    }
}
