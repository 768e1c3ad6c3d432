/*
 * Shows a full-screen results dialog after a study session, in online or offline form depending on
 * the offline argument. One factory packs a server ScoringSessionResult for the online layouts,
 * and the other packs a StudyResultParcelable and a card total for the offline layout. onCreate
 * unpacks whichever arguments were set, and onCreateDialog inflates the matching layout and fills
 * it through one of the two set-up methods. Buttons post events on the default EventBus instead of
 * acting themselves, so a subscriber must respond. Online mode also loads a progress graph into a
 * WebView that follows the fragment's resume, pause and destroy callbacks.
 */
package com.calnorel.ui.deckpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.onesignal.OneSignal;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.scoring.ScoringSessionResult;
import com.sb.data.client.scoring.SessionType;
import com.calnorel.R;
import com.calnorel.events.DialogDismissEvent;
import com.calnorel.events.StudyAgainEvent;
import com.calnorel.events.StudyLaterEvent;
import com.calnorel.events.StudyWrongsEvent;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.dialog.SbDialogFragment;
import com.calnorel.ui.upgrade.ProPricingActivity;
import com.calnorel.ui.util.ScorePieChart;
import com.calnorel.util.FontUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.Utils;

import de.greenrobot.event.EventBus;

import io.intercom.android.sdk.Intercom;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyStatsDialogFragment extends SbDialogFragment {
    private static final String    TAG                     = StudyStatsDialogFragment.class.getSimpleName();
    /**
     * Appended to the API base URL and then followed by the document id, size and token query
     * parameters.
     */
    private static final String    raphaelGraphUrlInterfix = "v2/scoring/raphaelGraph?entityKey=";
    private final static int       REQUEST_PRO_PRICING     = 0;
    /**
     * Bundle keys shared by the two factories and onCreate; a key the chosen factory did not set
     * reads back as 0, false or null.
     */
    private static final String ARG_SESSION_RESULT = "ARG_SESSION_RESULT";
    private static final String ARG_DOC_BASE       = "ARG_DOC_BASE";
    private static final String ARG_SG             = "ARG_SG";
    private static final String ARG_DOCID          = "ARG_DOCID";
    private static final String ARG_FLIPFIVE       = "ARG_FLIPFIVE";
    private static final String ARG_OFFLINE        = "ARG_OFFLINE";
    private static final String ARG_STUDY_RESULT   = "ARG_STUDY_RESULT";
    private static final String ARG_TOTAL_CARDS    = "ARG_TOTAL_CARDS";
    private static final String ARG_DECK_TITLE    = "ARG_DECK_TITLE";


    private DocumentBase            document;
    private StudyResultParcelable   studyResult;
    protected SbActivityHelper      activityHelper      = SbActivityHelper.getInstance();

    /**
     * Percentage of studied cards answered right. Each set-up method recomputes it, and the online
     * study-again click reads it later.
     */
    private int                     score               = 0;
    /**
     * Taken from the progress graph in online mode only; it stays 0 when no graph came back, which
     * rules out the true branch of study-again.
     */
    private int                     progressScore       = 0;
    private int                     docId               = 0;
    private String                  apiServerV2BaseUrl;
    private TextView                scoreText2;
    private int                     userSubmitCnt       = 0;
    private View                    statsView;
    private boolean                 isEnglish           = true;
    private ScorePieChart           scorePieChart;
    /**
     * Pie chart diameter in pixels passed to ScorePieChart.init. onCreate sets the default, and
     * the online set-up switches to the header size when the layout has a buy button.
     */
    private float                   mCircleGraphDaim;
    private boolean                 isFlipFive          = false;
    private WebView                 raphaelGraphWebView;
    private View                    mProgressSpinner;
    private boolean                 offline             = false;
    private int totalCards;
    private ScoringSessionResult    scoringSessionResult;
    private String                  deckTitle = "";
    /**
     * Not stored in the arguments Bundle. It is set only through setSessionType, so it must be set
     * before onCreateDialog runs for the quiz rule on the wrong-cards row to see it.
     */
    private SessionType sessionType;

    /**
     * use {@link #newInstance}
     */
    public StudyStatsDialogFragment() {
        // default constructor
    }

    /**
     * Builds the online variant. A null scoring result is rejected at once because the online
     * set-up reads it without checks. Both objects travel as Serializable, and the document is
     * read again only when the upgrade button is tapped.
     */
    public static StudyStatsDialogFragment newInstance(String deckTitle, int deckId, boolean isOffline, boolean isSG, boolean isFlipFive, ScoringSessionResult scoringSessionResult, DocumentBase document) {
        if (scoringSessionResult == null) {
            throw new IllegalArgumentException("Cannot initialize with a null ScoringSessionResult");
        }
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOC_BASE, document);
        args.putSerializable(ARG_SESSION_RESULT, scoringSessionResult);
        args.putBoolean(ARG_OFFLINE, isOffline);
        args.putBoolean(ARG_SG, isSG);
        args.putBoolean(ARG_FLIPFIVE, isFlipFive);
        args.putInt(ARG_DOCID, deckId);
        args.putString(ARG_DECK_TITLE, deckTitle);

        StudyStatsDialogFragment frag = new StudyStatsDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds the offline variant. No deck id or FlipFive flag is stored, so docId reads as 0,
     * which later turns off the progress graph and the push tags. A null result leaves the right
     * and wrong counts at zero and counts every card as not studied.
     */
    public static StudyStatsDialogFragment newInstance(boolean isOffline, StudyResultParcelable studyResultParcelable, String deckTitle, int totalCards) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_STUDY_RESULT, studyResultParcelable);
        args.putBoolean(ARG_OFFLINE, isOffline);
        args.putInt(ARG_TOTAL_CARDS, totalCards);
        args.putString(ARG_DECK_TITLE, deckTitle);

        StudyStatsDialogFragment frag = new StudyStatsDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are missing only when the fragment was built with the public constructor
        // instead of a factory.
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("StudyStatsDialogFragment should be instantiated by calling newInstance()");
        }
        docId = args.getInt(ARG_DOCID);
        isFlipFive = args.getBoolean(ARG_FLIPFIVE);
        offline = args.getBoolean(ARG_OFFLINE);
        document = (DocumentBase) args.getSerializable(ARG_DOC_BASE);
        scoringSessionResult = (ScoringSessionResult) args.getSerializable(ARG_SESSION_RESULT);
        studyResult = args.getParcelable(ARG_STUDY_RESULT);
        totalCards = args.getInt(ARG_TOTAL_CARDS);
        deckTitle = args.getString(ARG_DECK_TITLE);

        // Read once here; the graph URL built during set-up uses this cached value.
        apiServerV2BaseUrl = PreferenceUtils.getApiServer();
        mCircleGraphDaim = getResources().getDimension(R.dimen.study_stats_circle_graph_size); // default size
        // Only the language code is compared, so any English region counts as English; the flag
        // picks the "ace" wording for a perfect score.
        if(!getResources().getConfiguration().locale.getLanguage().equals("en")){
            isEnglish = false;
        }
    }

    @NonNull
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the unpacked arguments and the WebView when the dialog is
        // rebuilt after a configuration change, because onCreate does not run again.
        this.setRetainInstance(true);

        // The fullscreen black theme makes the alert dialog cover the whole screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        if(!offline){
            if (isFlipFive) {
                statsView = getActivity().getLayoutInflater().inflate(R.layout.overlay_score_w_header, null);
            } else {
                statsView = getActivity().getLayoutInflater().inflate(R.layout.overlay_study_score_result, null);
            }
            // A WebView left from an earlier build of the dialog is destroyed before the reference
            // moves to the new layout's view.
            if (raphaelGraphWebView != null) {
                raphaelGraphWebView.destroy();
            }
            raphaelGraphWebView = null;
            raphaelGraphWebView = (WebView) statsView.findViewById(R.id.progress_graph);
            // Layouts without a progress_graph view skip all WebView set-up, and mProgressSpinner
            // stays unset for them.
            if (raphaelGraphWebView != null) {

                mProgressSpinner = statsView.findViewById(R.id.progress_spinner);
                raphaelGraphWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The spinner shows from the start of the page load until onPageFinished
                        // hides it and reveals the graph.
                        mProgressSpinner.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // onDestroy nulls the field, so a late page-finished callback must not
                        // touch a destroyed view.
                        if (raphaelGraphWebView != null) {
                            mProgressSpinner.setVisibility(View.GONE);
                            raphaelGraphWebView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // JavaScript is turned on for the graph page, while windows opened by script stay
                // blocked and both scrollbars are hidden.
                raphaelGraphWebView.getSettings().setJavaScriptEnabled(true);
                raphaelGraphWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                raphaelGraphWebView.setHorizontalScrollBarEnabled(false);
                raphaelGraphWebView.setVerticalScrollBarEnabled(false);
                // The software layer type makes the WebView draw without hardware acceleration.
                raphaelGraphWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }else{
            // Inflating needs the host activity's inflater, so it runs only while an activity is
            // attached.
            if (getActivity() != null) {
                statsView = getActivity().getLayoutInflater().inflate(R.layout.overlay_study_score_result_offline_new, null);
            }
        }
        builder.setView(statsView);
        // The set-up runs after inflation because both methods look up their views inside
        // statsView.
        if(!offline){
            initializeOnlineListeners();
        }else{
            initializeOfflineListeners();
        }

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismissal, whatever the cause, is posted with this fragment attached, so a
        // subscriber can tell which dialog closed.
        EventBus.getDefault().post(new DialogDismissEvent(this));
    }

    /**
     * Logs a billing-popup activity with source blurred_card, then opens the pricing screen. The
     * SOURCE_TYPE extra is post_study_preview, with ";" and the document id added when the
     * document has a key, for example post_study_preview;42.
     */
    private void onClickUpgrade() {
        UserActivityEnum activity = UserActivityEnum.TRIGGER_BILLING_POPUP;
        String source = SourceType.blurred_card.name();
        UserActivity.postUserActivity(PreferenceUtils.getToken(), activity, source);

        Intent intent = new Intent(getActivity(), ProPricingActivity.class);
        String sourceType = SourceType.post_study_preview.name();
        if (document.getKey() != null) {
            sourceType = sourceType + ";" + document.getKey().getId();
        }
        intent.putExtra("SOURCE_TYPE", sourceType);
        startActivityForResult(intent, REQUEST_PRO_PRICING);
    }

    private void initializeOnlineListeners() {
        TextView titleText = (TextView) statsView.findViewById(R.id.title_text);
        TextView scoreRight = (TextView) statsView.findViewById(R.id.score_right);
        TextView scoreWrong = (TextView) statsView.findViewById(R.id.score_wrong);
        TextView scoreNotStudied = (TextView) statsView.findViewById(R.id.score_not_studied);
        TextView scoreProgress = (TextView) statsView.findViewById(R.id.progress_text);
        TextView scoreText = (TextView) statsView.findViewById(R.id.score_text);
        scoreText2 = (TextView) statsView.findViewById(R.id.score_text2);

        FontUtils.setTypeface(statsView, R.id.score_text, R.string.font_light);
        FontUtils.setTypeface(statsView, R.id.score_text2, R.string.font_light);
        FontUtils.setTypeface(statsView, R.id.study_again_txt, R.string.font_light);
        FontUtils.setTypeface(statsView, R.id.study_wrongs_txt, R.string.font_light);

        scorePieChart = (ScorePieChart) statsView.findViewById(R.id.score_piechart);

        Button buyButton                  = (Button) statsView.findViewById(R.id.button_buy);

        // Only some online layouts have a buy button. With one, the view switches to the upgrade
        // panel and uses the header-sized pie chart; without one, a study-later button is wired
        // instead.
        if (buyButton != null) {
            LinearLayout studyGuideLayout             = (LinearLayout) statsView.findViewById(R.id.studyguide_lay);
            LinearLayout upgradeLayout                = (LinearLayout) statsView.findViewById(R.id.upgrade_lay);

            studyGuideLayout.setVisibility(View.GONE);
            upgradeLayout.setVisibility(View.VISIBLE);

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUpgrade();
                }
            });
            mCircleGraphDaim = getResources().getDimension(R.dimen.score_header_piechart_width);
            TextView scoreStudiedOf = (TextView) statsView.findViewById(R.id.score_studied_cnt_of);
            // Shows studied cards out of studied plus not-studied cards, for example 8 of 20 when
            // 8 were studied and 12 were not.
            scoreStudiedOf.setText(getString(R.string.score_studied_cnt_of, scoringSessionResult.getStudiedCards(), scoringSessionResult.getStudiedCards() + scoringSessionResult.getNotStudied()));
        } else {
            mCircleGraphDaim = getResources().getDimension(R.dimen.study_stats_circle_graph_size); // default
            FontUtils.setTypeface(statsView, R.id.study_later, R.string.font_light);

            Button studyLater = (Button) statsView.findViewById(R.id.study_later);
            studyLater.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Study later is only announced here; closing the dialog or moving elsewhere
                    // is up to the event's subscriber.
                    EventBus.getDefault().post(new StudyLaterEvent());
                }
            });
        }


        ImageButton studyAgainBtn = (ImageButton) statsView.findViewById(R.id.study_again);
        LinearLayout studyWrongsLay = (LinearLayout) statsView.findViewById(R.id.study_wrongs_lay);
        ImageButton studyWrongs = (ImageButton) statsView.findViewById(R.id.study_wrongs);

        // The wrong-cards row is hidden for quiz sessions with fewer than two wrong cards, and by
        // the next check for any session with none. The session type is compared by its string
        // form.
        if(scoringSessionResult.getIncorrectCards() < 2 && sessionType != null && sessionType.toString().equals("QUIZ")){
            studyWrongsLay.setVisibility(View.GONE);
        }

        if(scoringSessionResult.getIncorrectCards() == 0){
            studyWrongsLay.setVisibility(View.GONE);
        }

        studyAgainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("sb_preferences", Context.MODE_PRIVATE);
                userSubmitCnt = sharedPref.getInt("USER_SUBMITREVIEW_COUNT", 0);
                // Values are read at click time. The submit count stored in sb_preferences must be
                // under 3, the session must not be FlipFive, progress must be at least 30 and the
                // score at least 80. rand then ranges from 0 to 3, so the event carries true three
                // times in four and false when rand is 1; every other case posts false.
                if(!isFlipFive && userSubmitCnt < 3 && progressScore >= 30 && score >= 80) {
                    int rand = (int) (Math.random() * 4);
                    if (rand != 1) {
                        EventBus.getDefault().post(new StudyAgainEvent(true));
                    } else {
                        EventBus.getDefault().post(new StudyAgainEvent(false));
                    }
                } else {
                    EventBus.getDefault().post(new StudyAgainEvent(false));
                }
            }
        });

        studyWrongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new StudyWrongsEvent());
            }

        });

        titleText.setText(deckTitle);
        scoreRight.setText(String.format("%d  " + getResources().getString(R.string.right_only), scoringSessionResult.getCorrectCards()));
        scoreWrong.setText(Integer.toString(scoringSessionResult.getIncorrectCards()) + " " + getResources().getString(R.string.wrong_only));

        // The studied score is a measure of the section of cards currently studied. A user can study a stack of cards and end up with a low studied score.
        score = 0;
        // Integer division truncates, so 7 right out of 9 studied gives 700 / 9 = 77. With no
        // studied cards the division is skipped and the score stays 0.
        if(scoringSessionResult.getStudiedCards() > 0) {
            score = (scoringSessionResult.getCorrectCards() * 100) / scoringSessionResult.getStudiedCards();
        }
        // Only a perfect score reaches the else branch. English locales show the ace text and hide
        // the secondary text; other locales show the hundred text and keep the secondary text,
        // only resizing it.
        if(score < 100) {
            scoreText.setText(Integer.toString(score));
            scoreText2.setVisibility(View.VISIBLE);
        }else{
            if (isFlipFive) {
                scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_percent));
            }
            if(isEnglish){
                scoreText.setText(getResources().getString(R.string.score_ace));
                scoreText2.setVisibility(View.GONE);
            }else{
                scoreText.setText(getResources().getString(R.string.one_hundred));
                scoreText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textsize_title0));
            }
        }
        scoreNotStudied.setText(String.format(getResources().getString(R.string.score_not_studied_fmt), scoringSessionResult.getNotStudied()));
        // The chart is drawn only when the result carries circle-graph data, but it is fed the
        // three card counts, not that data.
        if ((scorePieChart != null) && !StringUtils.isNullOrEmpty(scoringSessionResult.getCircleGraph())) {
            scorePieChart.init(scoringSessionResult.getCorrectCards(), scoringSessionResult.getIncorrectCards(), scoringSessionResult.getNotStudied(), mCircleGraphDaim, 0.5f);
        }
        // progressScore is set only here, so a result without a progress graph leaves it at its
        // earlier value, which is 0 on the first build.
        if (scoringSessionResult.getProgressGraph() != null) {
            progressScore = scoringSessionResult.getProgressGraph().getScore();
            scoreProgress.setText(String.format("%d%%\n" + getResources().getString(R.string.progress), progressScore, StringUtils.NEW_LINE));
            // The graph loads only for a known document (docId above 0), which excludes instances
            // made by the offline factory. Width and height both equal the graph dimension in
            // pixels, for example entityKey=42&width=300&height=300, followed by the session
            // token.
            if ((raphaelGraphWebView != null) && (docId > 0)) {
                int graph_size = (int) (getResources().getDimension(R.dimen.study_stats_progress_graph_size));
                String url = apiServerV2BaseUrl + raphaelGraphUrlInterfix + docId + "&width=" + graph_size + "&height=" + graph_size + "&sb-Token=" + PreferenceUtils.getToken();
                raphaelGraphWebView.loadUrl(url);
            }
        }

        statsView.setVisibility(View.VISIBLE);
        activityHelper.isAmazonDevice();

        // The push tags get the same score as the screen shows, computed above.
        String scoreStr = Integer.toString(score);
        sendOneSignalTags(scoreStr);
    }

    private void sendOneSignalTags(String scoreStr) {

        // Tags are sent only for a known document with a non-empty title; the one caller passes
        // Integer.toString output, which is never empty.
        if (docId > 0 && !StringUtils.isNullOrEmpty(scoreStr) && !StringUtils.isNullOrEmpty(deckTitle)) {
            JSONObject values = new JSONObject();
            try {
                // Time goes out in whole seconds since the epoch, as text like every other tag
                // value.
                values.put("last_study_time", Long.toString(System.currentTimeMillis() / 1000L));
                values.put("last_studied_document_id", Integer.toString(docId));
                values.put("last_studied_document_title", deckTitle);
                values.put("last_studied_document_score", scoreStr);
            } catch (JSONException je) {
                Log.e(TAG, "json error OneSignal", je);
            } catch (Exception e) {
                Log.e(TAG, "error OneSignal", e);
            }
            // Sent even when a put failed; in that case only the keys added before the failure go
            // out.
            OneSignal.sendTags(values);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (raphaelGraphWebView != null) {
            // WebView pause and resume follow the fragment, so the page's work stops while the
            // fragment is not in front.
            raphaelGraphWebView.onResume();
        }

        // In-app messages stay hidden while the dialog is resumed, and onPause makes them visible
        // again.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (raphaelGraphWebView != null) {
            raphaelGraphWebView.onPause();
        }

        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE);
    }

    private void initializeOfflineListeners() {
        int mScreenOrientation = Utils.getScreenOrientation(getActivity());
        // Orientation values 1 and 9 take the portrait pie width; any other value takes the
        // landscape width.
        float width = (mScreenOrientation == 1) || (mScreenOrientation == 9) ? getResources().getDimension(R.dimen.offline_piechart_width) : getResources().getDimension(R.dimen.offline_piechart_land_width);

        scorePieChart = (ScorePieChart) statsView.findViewById(R.id.score_piechart);
        int studyCnt = totalCards;
        int rightCnt = 0;
        int wrongCnt = 0;
        if(studyResult != null) {
            wrongCnt = studyResult.getWrongCount();
            rightCnt = studyResult.getRightCount();
            // Not-studied cards are what remains of totalCards after right and wrong answers, so
            // 20 cards with 5 right and 3 wrong leave 12.
            studyCnt = totalCards - studyResult.getRightCount() - studyResult.getWrongCount();
            if (scorePieChart != null) {
                scorePieChart.init(rightCnt, wrongCnt, studyCnt, width, 0.7f);
            }
        }
        TextView titleText = (TextView) statsView.findViewById(R.id.title_text);
        titleText.setText(deckTitle);

        TextView scoreRight = (TextView) statsView.findViewById(R.id.score_right);
        TextView scoreWrong = (TextView) statsView.findViewById(R.id.score_wrong);
        TextView scoreNotStudied = (TextView) statsView.findViewById(R.id.score_not_studied);
        TextView scoreText = (TextView) statsView.findViewById(R.id.score_text);
        scoreText2 = (TextView) statsView.findViewById(R.id.score_text2);

        FontUtils.setTypeface(statsView, R.id.score_text, R.string.font_light);
        FontUtils.setTypeface(statsView, R.id.score_text2, R.string.font_light);

        ImageButton studyAgainBtn = (ImageButton) statsView.findViewById(R.id.study_again);
        studyAgainBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the online button, this one dismisses the dialog first and always posts
                // false.
                dismiss();
                EventBus.getDefault().post(new StudyAgainEvent(false));
            }
        });

        scoreRight.setText(String.format("%d " + getResources().getString(R.string.right_only), rightCnt));
        scoreWrong.setText(Integer.toString(wrongCnt) + " " + getResources().getString(R.string.wrong_only));
        int studiedCnt = (wrongCnt + rightCnt);
        score = 0;
        if(studiedCnt > 0) {
            // The same truncating percentage as online, so 5 right out of 8 studied gives 62.
            score = (rightCnt * 100) / studiedCnt;
        }
        // Unlike the online path, a perfect score hides the secondary text in every locale.
        if(score < 100) {
            scoreText.setText(Integer.toString(score));
            scoreText2.setVisibility(View.VISIBLE);
        }else{
            if(isEnglish){
                scoreText.setText(getResources().getString(R.string.score_ace));
            }else{
                scoreText.setText(getResources().getString(R.string.one_hundred));
            }
            scoreText2.setVisibility(View.GONE);
        }
        scoreNotStudied.setText(String.format(getResources().getString(R.string.score_not_studied_fmt), studyCnt));

        statsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the chart reference goes with the view; the WebView is released in onDestroy.
        scorePieChart = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (raphaelGraphWebView != null) {
            raphaelGraphWebView.setVisibility(View.GONE);
            raphaelGraphWebView.destroy();
            raphaelGraphWebView = null;
        }

        // An offline dialog that is still showing is dismissed here, which also runs onDismiss and
        // posts its event.
        if(offline) {
            if (getDialog() != null && getDialog().isShowing()) {
                this.dismiss();
            }
        }

    }

    public SessionType getSessionType() {
        return sessionType;
    }

    /**
     * Setting this after onCreateDialog does not change the wrong-cards row, because that row is
     * decided during set-up.
     */
    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }
}
