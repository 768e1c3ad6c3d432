/*
 * Provides a scrolling editor for the two sides of one flashcard, each with a rich text field and
 * an optional image or audio attachment. The constructor inflates the layout and builds the shared
 * button listeners, and reInit(CardUserDisplay) must run before anything reads the card, because
 * it binds the views and loads chunk 0 into the front and chunk 1 into the back. A chunk's subtype
 * decides whether its side shows an image preview or an audio player in place of the add-media
 * buttons. Typed text stays in the edit fields until persist writes it back into the chunks as
 * trimmed HTML. Picking, recording and deleting media go through the host's Callbacks, dialogs and
 * removeMedia, which resets a chunk to text and rebuilds the view with reInit.
 */
package com.calnorel.ui.widget.cardcreation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.R;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.events.MediaPermissionsEvent;
import com.calnorel.image.ImageHandler;
import com.calnorel.image.ImageHandlerFactory;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.keyconstant.Results;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.ui.cardcreate.CardCreateAdapter;
import com.calnorel.ui.cardcreate.CardEditListener;
import com.calnorel.ui.cardcreate.CardSide;
import com.calnorel.ui.cardcreate.DeleteImageActivity;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.ui.view.ViewFlipper;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.MediaUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
* A custom view for presenting a card in the "Create Card" feature.
*/
public class CardEditAdapterView extends ScrollView {

    private static final boolean LOCAL_DEBUG = false;

    /**
     * Log tag for the error and debug messages written below.
     */
    private final static String TAG = CardEditAdapterView.class.getSimpleName();

    /**
     * All view fields below are looked up again by every reInit call and stay null until the first
     * one.
     */
    private SbRichEditText cardFrontEditText;
    private ImageView cardFrontImageView;
    private SbRichEditText cardBackEditText;
    private ImageView cardBackImageView;
    /**
     * Created in the constructor from the hosting Activity; supplies the capture URI and the
     * gallery and camera intents used by the image picker.
     */
    private ImageHandler imageHandler = null;
    /**
     * Placeholder shown on a blank new card; hideNewCardMessage removes it and showNewCardMessage
     * brings it back.
     */
    private LinearLayout messageNewCard;
    private ImageView frontGetImageButton;
    private ImageView backGetImageButton;
    private TextView frontButtonsText;
    private TextView backButtonsText;
    private ImageView frontGetAudioButton;
    private ImageView backGetAudioButton;

    /**
     * Receives onCardEdited from the counter watchers after each text change; reInit sets it to
     * null while it loads text so those loads are not reported as edits.
     */
    private CardEditListener cardEditListener;

    /**
     * Positions of the front and back chunks in the card's chunk list.
     */
    private static final int CARD_FRONT = 0;
    private static final int CARD_BACK = CARD_FRONT + 1;
    /**
     * Shared style toolbar, bound to whichever edit field gains focus.
     */
    private StyleToolbarContainer styleToolbarContainer;

    /**
     * Handed to both edit fields during reInit, so it must be set before reInit to reach them.
     */
    private IUpgradeListener onUpgradeListener;
    
    /**
     * Takes effect on the fields only at the next reInit call.
     */
    public void setOnUpgradeListener(IUpgradeListener onUpsellListener) {
        this.onUpgradeListener = onUpsellListener;
    }

    public IUpgradeListener getOnUpgradeListener() {
        return onUpgradeListener;
    }


    /**
     * The listener is told about every change of the front or back text.
     */
    public void setCardEditListener(CardEditListener cardEditListener) {
        this.cardEditListener = cardEditListener;
    }

    public CardEditListener getCardEditListener() {
        return cardEditListener;
    }

    /**
     * Card being edited: chunk 0 holds the front and chunk 1 the back. It stays null until
     * reInit(CardUserDisplay) runs, and reInit() throws while it is null.
     */
    private CardUserDisplay cardDisplay;

    /**
     * Constructor context; it is cast to Activity for the image handler and used for strings and
     * shared preferences.
     */
    private final Context mContext;

    /**
     * Plays and stops the audio attached to either side.
     */
    private AudioBtnListener audioBtnListener;
    /**
     * Drawable states of the play buttons' backgrounds as found in the layout, captured in reInit;
     * a play button whose background still matches is idle, otherwise audio is playing.
     */
    private Drawable.ConstantState backDefAudioImageConstantState;
    private Drawable.ConstantState frontTermAudioImageConstantState;

    /**
     * Hooks the host must provide; activity results for image picking and viewing arrive at the
     * host under the Results request codes passed here.
     */
    public interface Callbacks {
        public void startActivityForResult(Intent i, int requestCode);

        public void closeRecomCards();

        public void showAudioRecordInterface(CardSide cardSide);

        public void onTermTextChanged(CharSequence s);
    }

    private final Callbacks mCallbacks;

    /**
     * One instance each serves both the front and back buttons, and tells the sides apart by
     * comparing the clicked view.
     */
    private GetImageButtonClickListener imageButtonClickListener;
    private GetAudioButtonClickListener audioButtonClickListener;
    /**
     * Kept so addTextChangedListeners can detach the previous watcher before attaching a new one,
     * leaving one watcher per field however often reInit runs.
     */
    private CounterTextWatcher frontCounterWatcher;
    private CounterTextWatcher backCounterWatcher;

    /**
     * The context must be an Activity, because it is cast to one for the image handler. The layout
     * is inflated once here, while reInit binds its views and can run many times.
     */
    public CardEditAdapterView(Context context, StyleToolbarContainer styleToolbarContainer,
            AudioBtnListener audioListener, Callbacks callbacks) {
        super(context);
        mContext = context;
        this.styleToolbarContainer = styleToolbarContainer;
        // Stretches the inflated content to at least the scroll view's height.
        setFillViewport(true);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.viewpage_card_edit, null));
        // Throws ClassCastException if the context is not an Activity.
        imageHandler = ImageHandlerFactory.getHandler((Activity) context);
        imageButtonClickListener = new GetImageButtonClickListener();
        audioButtonClickListener = new GetAudioButtonClickListener();
        this.audioBtnListener = audioListener;
        mCallbacks = callbacks;
    }

    /**
     * Initialize the variables and add the event handlers.
     * @param cardDisplay the card to edit
     */
    public void reInit(CardUserDisplay cardDisplay) {
        // Throws before the assignment, so the view keeps its previous card.
        if (cardDisplay == null) {
            throw new RuntimeException("Cannot have a blank cardDisplay.");
        }
        this.cardDisplay = cardDisplay;
        reInit();
    }

    /**
     * Rebuilds every binding, listener and visibility from the current cardDisplay; removeMedia
     * calls it after changing a chunk.
     */
    public void reInit() {
        // setText below fires watchers left from an earlier run, so the listener is set to null
        // here and restored in the finally block even if loading throws.
        final CardEditListener origCardEditListener = cardEditListener;
        cardEditListener = null;
        try {
            cardFrontEditText = (SbRichEditText) findViewById(R.id.card_front_text);
            cardFrontEditText.setOnUpsellListener(onUpgradeListener);
            // Front text is capped at 125 characters; the front counter watcher uses the same
            // number to show its warning when no characters remain.
            cardFrontEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(125)
            });
            cardBackEditText = (SbRichEditText) findViewById(R.id.card_back_text);
            cardBackEditText.setOnUpsellListener(onUpgradeListener);
            // Back text is capped at 250 characters, matching the back counter watcher.
            cardBackEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(250)
            });
            cardFrontImageView = (ImageView) findViewById(R.id.card_front_image);
            // Tapping the front image opens DeleteImageActivity with chunk 0's URL as the
            // THUMBNAIL extra; the result returns to the host under IMAGE_VIEW_FRONT.
            cardFrontImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardDisplay.getChunks().size() > 0) {
                        CardChunk cardChunk = (CardChunk) cardDisplay.getChunks().get(0);
                        Intent i = new Intent();
                        i.setClass(getContext(), DeleteImageActivity.class);
                        try {
                            i.putExtra("THUMBNAIL", cardChunk.getUrl());
                            mCallbacks.startActivityForResult(i, Results.IMAGE_VIEW_FRONT);
                        } catch (ClassCastException e) {
                            Log.e(TAG, e);
                        }
                    }
                }
            });
            cardBackImageView = (ImageView) findViewById(R.id.card_back_image);
            // Same as the front image, using chunk 1 and IMAGE_VIEW_BACK.
            cardBackImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cardDisplay.getChunks().size() > 1) {
                        CardChunk cardChunk = (CardChunk) cardDisplay.getChunks().get(1);
                        Intent i = new Intent();
                        i.setClass(getContext(), DeleteImageActivity.class);
                        try {
                            i.putExtra("THUMBNAIL", cardChunk.getUrl());
                            mCallbacks.startActivityForResult(i, Results.IMAGE_VIEW_BACK);
                        } catch (ClassCastException e) {
                            Log.e(TAG, e);
                        }
                    }
                }
            });
            messageNewCard = (LinearLayout) findViewById(R.id.message_new_card);
            frontGetImageButton = (ImageView) findViewById(R.id.card_front_image_button);
            frontGetImageButton.setOnClickListener(imageButtonClickListener);
            backGetImageButton = (ImageView) findViewById(R.id.card_back_image_button);
            backGetImageButton.setOnClickListener(imageButtonClickListener);
            frontGetAudioButton = (ImageView) findViewById(R.id.card_front_audio_button);
            backGetAudioButton = (ImageView) findViewById(R.id.card_back_audio_button);
            frontButtonsText = (TextView) findViewById(R.id.card_front_buttons_text);
            backButtonsText = (TextView) findViewById(R.id.card_back_buttons_text);
            // Shows the add-media buttons on both sides before the chunks are checked, so a side
            // whose media was just removed gets them back; sides that hold media hide them again
            // below.
            setFrontButtonsVisibility(View.VISIBLE);
            setBackButtonsVisibility(View.VISIBLE);
            final ViewFlipper frontMediaContainer = (ViewFlipper) findViewById(R.id.frontMediaContainer);
            final ViewFlipper backMediaContainer = (ViewFlipper) findViewById(R.id.backMediaContainer);
            final View frontPlayAudioContainer = findViewById(R.id.card_front_play_audio_container);
            final View frontPlayAudioButton = findViewById(R.id.card_front_play_audio_button);
            final View frontDeleteAudioButton = findViewById(R.id.card_front_delete_audio_button);
            final View backPlayAudioContainer = findViewById(R.id.card_back_play_audio_container);
            final View backPlayAudioButton = findViewById(R.id.card_back_play_audio_button);
            final View backDeleteAudioButton = findViewById(R.id.card_back_delete_audio_button);

            // Taken from the layout's default play backgrounds before any click swaps them, to
            // serve as the idle state in the play toggles.
            frontTermAudioImageConstantState = frontPlayAudioButton.getBackground()
                    .getConstantState();
            backDefAudioImageConstantState = backPlayAudioButton.getBackground()
                    .getConstantState();

            // Hide media containers by default
            frontMediaContainer.setVisibility(View.GONE);
            backMediaContainer.setVisibility(View.GONE);

            // Audio buttons work only on API level 10 and later and are hidden on older devices.
            if (Build.VERSION.SDK_INT >= 10) {
                frontGetAudioButton.setOnClickListener(audioButtonClickListener);
                backGetAudioButton.setOnClickListener(audioButtonClickListener);
            }
            else {
                frontGetAudioButton.setVisibility(View.GONE);
                backGetAudioButton.setVisibility(View.GONE);
            }
            if (cardDisplay == null) {
                throw new RuntimeException(
                        "A card display from the cards list MUST be supplied.");
            }
            // A card with no chunk list gets two empty chunks, so indices 0 and 1 exist for the
            // loading below and for persist. A list that exists is left as it is, which is why
            // each side is guarded by a size check.
            if (cardDisplay.getChunks() == null) {
                cardDisplay.setChunks(new ArrayList<>(2));
                cardDisplay.getChunks().add(new CardChunk());
                cardDisplay.getChunks().add(new CardChunk());
            }
            CardChunk cardChunk;
            if (cardDisplay.getChunks().size() > 0) {
                cardChunk = (CardChunk) cardDisplay.getChunks().get(0);
                if (cardChunk != null) {
                    // Empty chunk text shows the term hint and clears the field, so a rerun does
                    // not keep text from the previous load.
                    if (StringUtils.isNullOrEmpty(cardChunk.getText())) {
                        cardFrontEditText.setHint(R.string.term_first);
                        cardFrontEditText.setText("");
                    }
                    else {
                        // Chunk text is stored as HTML; it is turned back into styled text and
                        // trailing whitespace is trimmed before display.
                        final CharSequence text = StringUtils.trimTrailingWhitespace(Html
                                .fromHtml(cardChunk.getText()));
                        cardFrontEditText.setText(text);
                    }
                    // The chunk URL is used for both subtypes: an image location or an audio
                    // location.
                    final String frontAudioUrl = cardChunk.getUrl();
                    // An image chunk flips the media container to the image view, shows it, and
                    // hides the add-media buttons for this side.
                    if (ChunkBase.CHUNK_SUB_TYPE.IMAGE == cardChunk.getSubType()) {
                        frontMediaContainer.setDisplayedChild(cardFrontImageView);
                        frontMediaContainer.setVisibility(View.VISIBLE);
                        setFrontButtonsVisibility(View.GONE);
                        // Local URLs are shown directly and remote ones through their thumbnail
                        // URL; a NullPointerException is logged and the image view is left empty.
                        try {
                            // Already downloaded, pick it up from the local
                            // file instead
                            if (MediaUtils.isLocalUrl(frontAudioUrl)) {
                                ImageLoader.getInstance().displayImage(frontAudioUrl,
                                        cardFrontImageView);
                            }
                            else {
                                ImageLoader.getInstance().displayImage(
                                        ImageUtils.getThumbnailUrl(frontAudioUrl),
                                        cardFrontImageView);
                            }
                        } catch (NullPointerException e) {
                            Log.e(TAG, "Cannot get image", e);
                        }
                        // An image with no text shows a caption hint in place of the term hint set
                        // above.
                        if (StringUtils.isNullOrEmpty(cardChunk.getText())) {
                            cardFrontEditText.setHint("Caption");
                        }
                    }
                    else if (ChunkBase.CHUNK_SUB_TYPE.AUDIO == cardChunk.getSubType()) {
                        Log.d(TAG, "audio");
                        frontMediaContainer.setDisplayedChild(frontPlayAudioContainer);
                        frontMediaContainer.setVisibility(View.VISIBLE);
                        setFrontButtonsVisibility(View.GONE);
                        // Play and delete listeners are attached only when a URL exists.
                        if (!StringUtils.isNullOrEmpty(frontAudioUrl)) {
                            frontPlayAudioButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Toggle: an idle background starts playback of this URL,
                                    // switches this button to the stop icon and the back button to
                                    // play; any other background stops audio and resets both
                                    // buttons to play.
                                    if (frontTermAudioImageConstantState.equals(v.getBackground()
                                            .getConstantState())) {
                                        audioBtnListener.playAudioUrl(frontPlayAudioButton,
                                                backPlayAudioButton, frontAudioUrl);
                                        frontPlayAudioButton
                                                .setBackgroundResource(R.drawable.stop_audio);
                                        backPlayAudioButton
                                                .setBackgroundResource(R.drawable.play_audio);
                                    }
                                    else {
                                        audioBtnListener.stopAudio();
                                        frontPlayAudioButton
                                                .setBackgroundResource(R.drawable.play_audio);
                                        backPlayAudioButton
                                                .setBackgroundResource(R.drawable.play_audio);
                                    }
                                }
                            });
                            // Delete asks for confirmation first; confirming tracks the event and
                            // calls removeMedia(0), which turns chunk 0 into text and reruns
                            // reInit. Cancel only closes the dialog.
                            frontDeleteAudioButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                                    alertBuilder.setCancelable(true);
                                    alertBuilder.setMessage(getContext().getString(
                                            R.string.confirm_delete_audio));
                                    alertBuilder.setPositiveButton(R.string.delete,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    getTracker()
                                                            .trackEvent(
                                                                    EventCategory.FLASHCARD_VIEW,
                                                                    EventAction.FLASHCARD_REMOVE_AUDIO_FRONT);
                                                    removeMedia(0);
                                                }
                                            });
                                    alertBuilder.setNegativeButton(R.string.cancel, null);
                                    alertBuilder.create().show();
                                }
                            });
                        }
                    }
                }
            }
            // Loads the back side from chunk 1 the same way as the front, with three differences:
            // no caption hint, null as the second button passed to playAudioUrl, and a stop that
            // resets only the back button.
            if (cardDisplay.getChunks().size() > 1) {
                cardChunk = (CardChunk) cardDisplay.getChunks().get(1);
                if (cardChunk != null) {
                    if (StringUtils.isNullOrEmpty(cardChunk.getText())) {
                        cardBackEditText.setHint(R.string.definition_first);
                        cardBackEditText.setText("");
                    }
                    else {
                        final CharSequence text = StringUtils.trimTrailingWhitespace(Html
                                .fromHtml(cardChunk.getText()));
                        cardBackEditText.setText(text);
                    }
                    final String backAudioUrl = cardChunk.getUrl();
                    if (ChunkBase.CHUNK_SUB_TYPE.IMAGE == cardChunk.getSubType()) {
                        backMediaContainer.setDisplayedChild(cardBackImageView);
                        backMediaContainer.setVisibility(View.VISIBLE);
                        setBackButtonsVisibility(View.GONE);
                        try {
                            // Already downloaded, pick it up from the local
                            // file instead
                            if (MediaUtils.isLocalUrl(backAudioUrl)) {
                                ImageLoader.getInstance().displayImage(backAudioUrl,
                                        cardBackImageView);
                            }
                            else {
                                ImageLoader.getInstance().displayImage(
                                        ImageUtils.getThumbnailUrl(backAudioUrl),
                                        cardBackImageView);
                            }
                        } catch (NullPointerException e) {
                            Log.e(TAG, "Cannot get image", e);
                        }
                    }
                    else if (ChunkBase.CHUNK_SUB_TYPE.AUDIO == cardChunk.getSubType()) {
                        backMediaContainer.setDisplayedChild(backPlayAudioContainer);
                        backMediaContainer.setVisibility(View.VISIBLE);
                        setBackButtonsVisibility(View.GONE);
                        if (!StringUtils.isNullOrEmpty(backAudioUrl)) {
                            backPlayAudioButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Idle background starts back playback and resets the front
                                    // icon to play; otherwise audio stops and only the back icon
                                    // returns to play.
                                    if (backDefAudioImageConstantState.equals(v.getBackground()
                                            .getConstantState())) {
                                        audioBtnListener.playAudioUrl(backPlayAudioButton, null,
                                                backAudioUrl);
                                        backPlayAudioButton
                                                .setBackgroundResource(R.drawable.stop_audio);
                                        frontPlayAudioButton
                                                .setBackgroundResource(R.drawable.play_audio);
                                    }
                                    else {
                                        audioBtnListener.stopAudio();
                                        backPlayAudioButton
                                                .setBackgroundResource(R.drawable.play_audio);
                                    }
                                }
                            });
                            // Confirming removes chunk 1's audio through removeMedia(1), which
                            // rebuilds the view.
                            backDeleteAudioButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
                                    alertBuilder.setCancelable(true);
                                    alertBuilder.setMessage(getContext().getString(
                                            R.string.confirm_delete_audio));
                                    alertBuilder.setPositiveButton(R.string.delete,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    getTracker()
                                                            .trackEvent(
                                                                    EventCategory.FLASHCARD_VIEW,
                                                                    EventAction.FLASHCARD_REMOVE_AUDIO_BACK);
                                                    removeMedia(1);
                                                }
                                            });
                                    alertBuilder.setNegativeButton(R.string.cancel, null);
                                    alertBuilder.create().show();
                                }
                            });
                        }
                    }
                }
            }

            // Hides the placeholder at once, without animation, when isEmpty is false or the card
            // counts as valid. For example, loaded front text makes isEmpty false, so the
            // placeholder is hidden.
            if (!isEmpty() || CardCreateAdapter.isValidCard(cardDisplay)) {
                hideNewCardMessage(false);
            }

            // Watchers and focus handlers are attached after the text is loaded;
            // addTextChangedListeners also hides both counter warnings.
            addTextChangedListeners();
            addClickHandlers();

            // The focus handlers are installed first, so front gaining focus here binds the style
            // toolbar to the front field.
            cardFrontEditText.requestFocus();
        } finally {
            cardEditListener = origCardEditListener;
        }
    }

    /**
     * Helper to set visibility tied to the front buttons.
     * @param visibility
     */
    private void setFrontButtonsVisibility(int visibility) {
        frontGetImageButton.setVisibility(visibility);
        frontGetAudioButton.setVisibility(visibility);
        frontButtonsText.setVisibility(visibility);
    }

    /**
     * Helper to set visibility tied to the back buttons.
     * @param visibility
     */
    private void setBackButtonsVisibility(int visibility) {
        backGetImageButton.setVisibility(visibility);
        backGetAudioButton.setVisibility(visibility);
        backButtonsText.setVisibility(visibility);
    }

    /**
     * Add the listener for character counting for the front and back card.
     */
    public void addTextChangedListeners() {
        // Hides the counter warning and replaces the field's previous watcher, so repeated calls
        // never stack watchers on the front field.
        TextView frontCardCounter = (TextView) findViewById(R.id.front_counter_warning);
        frontCardCounter.setVisibility(View.GONE);
        if (frontCounterWatcher != null) {
            cardFrontEditText.removeTextChangedListener(frontCounterWatcher);
        }
        // The 125 limit matches the front LengthFilter, so the warning appears exactly when the
        // field is full.
        frontCounterWatcher = new CounterTextWatcher(125, cardFrontEditText, frontCardCounter);
        cardFrontEditText.addTextChangedListener(frontCounterWatcher);
        // The back field gets the same treatment with its own warning label and the 250 limit of
        // its filter.
        TextView backCardCounter = (TextView) findViewById(R.id.back_counter_warning);
        backCardCounter.setVisibility(View.GONE);
        if (backCounterWatcher != null) {
            cardBackEditText.removeTextChangedListener(backCounterWatcher);
        }
        backCounterWatcher = new CounterTextWatcher(250, cardBackEditText, backCardCounter);
        cardBackEditText.addTextChangedListener(backCounterWatcher);
    }

    /**
     * Get the hosting context as a tracking activity.
     * @return the tracking activity
     */
    private ISbTrackingActivity getTracker() {
        // The hosting context must implement ISbTrackingActivity; otherwise the first tracked
        // event throws ClassCastException.
        return (ISbTrackingActivity) getContext();
    }

    /**
     * Add the focus change handlers for the front and back text.
     */
    private void addClickHandlers() {
        // Gaining focus sets the field's hint color and binds the style toolbar to it; losing
        // focus switches to a different hint color. The back field also sets its text color on
        // focus.
        cardFrontEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardFrontEditText.setHintTextColor(getResources().getColor(R.color.gray200));
                    updateStyleButtons(cardFrontEditText);
                }
                else {
                    cardFrontEditText.setHintTextColor(getResources().getColor(R.color.blueshade));
                }
            }
        });
        cardBackEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cardBackEditText.setTextColor(getResources().getColor(R.color.gray140));
                    cardBackEditText.setHintTextColor(getResources().getColor(R.color.gray200));
                    updateStyleButtons(cardBackEditText);
                }
                else {
                    cardBackEditText.setHintTextColor(getResources().getColor(R.color.gray175));
                }
            }
        });
    }

    /**
     * Update bound style toolbar with current focused versions.
     *
     * @param edit
     */
    private void updateStyleButtons(SbRichEditText edit) {
        // Binds the shared toolbar to this field so style actions apply here, then refreshes the
        // toggle states from this field's text.
        edit.setToggleButtons(styleToolbarContainer);
        edit.updateToggleButtons();
    }

    /**
     * Edits made to text views is live and the CardChunk objects need to be synchronized.
     * @param clearComposingSpans Whether to clear the composing text first
     */
    public void persist(boolean clearComposingSpans) {
        // Writes each field's HTML, trimmed, into chunk 0 and chunk 1. This relies on the chunk
        // list holding both entries, because get(1) throws IndexOutOfBoundsException on a shorter
        // list.
        if (cardFrontEditText.getText() != null) {
            ((CardChunk) cardDisplay.getChunks().get(0)).setText(getEnteredFront(clearComposingSpans).trim());
        }
        if (cardBackEditText.getText() != null) {
            ((CardChunk) cardDisplay.getChunks().get(1)).setText(getEnteredBack(clearComposingSpans).trim());
        }
    }

    /**
     * Optionally strips the input method's composing spans before converting the front text to
     * HTML.
     */
    public String getEnteredFront(boolean clearComposingSpans) {
        if (clearComposingSpans) {
            cardFrontEditText.clearComposingText();
        }
        return cardFrontEditText.getTextHtml();
    }

    /**
     * Same as getEnteredFront, for the back field.
     */
    public String getEnteredBack(boolean clearComposingSpans) {
        if (clearComposingSpans) {
            cardBackEditText.clearComposingText();
        }
        return cardBackEditText.getTextHtml();
    }

    /**
     * True only when both fields have no plain text and cardDisplay.isEmpty() is also true; text
     * on either side returns false without asking the card. Example: front "a", back "" gives
     * false.
     */
    public boolean isEmpty() {
        boolean isEnteredFrontEmpty = TextUtils.isEmpty(cardFrontEditText.getStringText());
        boolean isEnteredBackEmpty = TextUtils.isEmpty(cardBackEditText.getStringText());
        return isEnteredFrontEmpty && isEnteredBackEmpty ? cardDisplay.isEmpty() : false;
    }

    // Text Changed Listener
    private class CounterTextWatcher implements TextWatcher {
        private int maxLength;

        private EditText inputField;

        private TextView label;

        public CounterTextWatcher(int _maxlength, EditText _inputField, TextView _label) {
            maxLength = _maxlength;
            inputField = _inputField;
            label = _label;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: 125 characters in the front field leave 0 remaining and show the warning,
            // while 124 leave 1 and hide it.
            int remaining = maxLength - inputField.getText().length();
            if (remaining == 0) {
                label.setVisibility(View.VISIBLE);
            }
            else {
                label.setVisibility(View.GONE);
            }

            // Fires for every change, but not while reInit has the listener set to null.
            if (cardEditListener != null) {
                cardEditListener.onCardEdited();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the front field's changes reach the host, identified by comparing this
            // watcher's field ID with the front field's ID.
            if (inputField.getId() == cardFrontEditText.getId()) {
                mCallbacks.onTermTextChanged(s);
            }
        }
    }

    /**
     * cardSide 0 is the front and 1 the back; without a card, or with a side past the end of the
     * chunk list, nothing happens. The chunk becomes plain text with no URL, and reInit reloads
     * both fields from the chunk texts and shows the add-media buttons again.
     */
    public void removeMedia(int cardSide) {
        if ((cardDisplay != null) && (cardDisplay.getChunks().size() > cardSide)) {
            CardChunk cardChunk = (CardChunk) cardDisplay.getChunks().get(cardSide);
            cardChunk.setSubType(ChunkBase.CHUNK_SUB_TYPE.TEXT);
            cardChunk.setUrl(null);
            reInit();
        }
    }

    private class GetAudioButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Recording is allowed only when the AUDIO_RECORD_PREF preference is true; otherwise a
            // MediaPermissionsEvent is posted for whatever subscriber handles permissions.
            if (PreferenceUtils.getSharedPrefValue(mContext, "AUDIO_RECORD_PREF", false)) {
                // The clicked view picks the side; any view other than the front button counts as
                // back.
                boolean isCardFront = (v == frontGetAudioButton);
                if (isCardFront) {
                    getTracker().trackEvent(EventCategory.FLASHCARD_VIEW,
                            EventAction.FLASHCARD_ADD_AUDIO_FRONT);
                    mCallbacks.showAudioRecordInterface(CardSide.CARD_SIDE_FRONT);
                }
                else {
                    getTracker().trackEvent(EventCategory.FLASHCARD_VIEW,
                            EventAction.FLASHCARD_ADD_AUDIO_BACK);
                    mCallbacks.showAudioRecordInterface(CardSide.CARD_SIDE_BACK);
                }
            }
            else {
                EventBus.getDefault().post(new MediaPermissionsEvent());
            }
        }
    }

    /**
     * Listener to listen for clicks on the get image buttons.
     *
     */
    private class GetImageButtonClickListener implements OnClickListener {
        /**
         * Listens for any clicks in the get image buttons.
         */
        @Override
        public void onClick(final View v) {
            // Item order matters: index 0 is the gallery and index 1 is the camera, matching the
            // item check below.
            final CharSequence[] items = {
                    mContext.getString(R.string.gallery), mContext.getString(R.string.take_photo)
            };
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
            alertBuilder.setTitle(getContext().getString(R.string.pick_image));
            alertBuilder.setCancelable(true);
            alertBuilder.setItems(items, new DialogInterface.OnClickListener() {
                // Starts false and is set true only for the front button, so it selects the back
                // request codes unless the front was tapped.
                private boolean isCardFront = false;

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    CardChunk cardChunk = null;
                    // The side's chunk is chosen by which button opened the dialog; if the chunk
                    // list is too short, cardChunk stays null and the choice does nothing.
                    if (v == frontGetImageButton) {
                        if (cardDisplay.getChunks().size() > 0) {
                            getTracker().trackEvent(EventCategory.FLASHCARD_VIEW,
                                    EventAction.FLASHCARD_CHOOSE_IMAGE_FRONT);
                            cardChunk = (CardChunk) cardDisplay.getChunks().get(0);
                            isCardFront = true;
                        }
                    }
                    else if (v == backGetImageButton) {
                        if (cardDisplay.getChunks().size() > 1) {
                            getTracker().trackEvent(EventCategory.FLASHCARD_VIEW,
                                    EventAction.FLASHCARD_CHOOSE_IMAGE_BACK);
                            cardChunk = (CardChunk) cardDisplay.getChunks().get(1);
                        }
                    }
                    if (cardChunk != null) {
                        // Gallery: stores the handler's capture URI on the chunk, then starts the
                        // gallery intent with a side-specific request code so the host can route
                        // the result to the right chunk. Each step logs its own failure, so the
                        // intent is still tried if the URI fails.
                        if (item == 0) {
                            try {
                                cardChunk.setUrl(imageHandler.getImageCaptureUri().toString());
                            } catch (Exception e) {
                                Log.e(CardEditAdapterView.class.getSimpleName(),
                                        "failed getting image", e);
                            }

                            try {
                                // Separate request codes for the front and back card
                                if (isCardFront) {
                                    mCallbacks.startActivityForResult(
                                            imageHandler.prepareGalleryImageIntent(), Results.GALLERY_INTENT_RETURN_FRONT);
                                }
                                else {
                                    mCallbacks.startActivityForResult(
                                            imageHandler.prepareGalleryImageIntent(), Results.GALLERY_INTENT_RETURN_BACK);
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Can't create...", e);
                            }
                        }
                        else {
                            // The camera is used only when CAMERA_PREF is true; otherwise a
                            // MediaPermissionsEvent is posted. The handler's previous image URL is
                            // cleared before a new capture URI is stored on the chunk.
                            if (PreferenceUtils.getSharedPrefValue(mContext, "CAMERA_PREF", false)) {
                                try {
                                    imageHandler.clearImageUrl();
                                    cardChunk.setUrl(imageHandler.getImageCaptureUri().toString());
                                } catch (Exception e) {
                                    Log.e(CardEditAdapterView.class.getSimpleName(),
                                            "failed getting image", e);
                                }

                                try {
                                    // Separate front and back request codes, as for the gallery.
                                    if (isCardFront) {
                                        mCallbacks.startActivityForResult(
                                                imageHandler.prepareCameraImageIntent(), Results.CAMERA_INTENT_RETURN_FRONT);
                                    }
                                    else {
                                        mCallbacks.startActivityForResult(
                                                imageHandler.prepareCameraImageIntent(), Results.CAMERA_INTENT_RETURN_BACK);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Can't create...", e);
                                }
                            }
                            else {
                                EventBus.getDefault().post(new MediaPermissionsEvent());
                            }
                        }
                    }
                }
            });
            alertBuilder.create().show();
        }
    }

    public CardUserDisplay getCardDisplay() {
        return cardDisplay;
    }

    /**
     * Hide the new card message, optionally with an animation.
     * @param withAnim
     */
    public void hideNewCardMessage(boolean withAnim) {
        // With animation, the message stays laid out until the animation ends and only then
        // becomes GONE; without it, it disappears at once.
        if (withAnim) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.hide_card);
            anim.reset();
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    messageNewCard.setVisibility(View.GONE);
                }
            });
            messageNewCard.startAnimation(anim);
        }
        else {
            messageNewCard.setVisibility(View.GONE);
        }
    }

    public void showNewCardMessage() {
        // Shown only in the opposite case from the hiding in reInit: no text, an empty card and an
        // invalid card. The alpha returns to full in case an earlier fade lowered it.
        if (isEmpty() && !CardCreateAdapter.isValidCard(cardDisplay)) {
            messageNewCard.setVisibility(View.VISIBLE);
            setNewCardMessageAlpha(1.f);
        }
    }

    public void setNewCardMessageAlpha(float alpha) {
        // View alpha exists only from API level 11, so on older devices this call does nothing.
        if (Build.VERSION.SDK_INT >= 11) {
            messageNewCard.setAlpha(alpha);
        }
    }

    public void setNewCardMessageAlpha(double alpha) {
        // Narrows to float and uses the float overload.
        setNewCardMessageAlpha((float) alpha);
    }

}
