/*
 * Turns a received push intent into a system notification, from either plain string extras or a
 * OneSignal JSON payload in the "custom" extra. The caller constructs the builder, may pass
 * earlier titles through addPriorNotification, and then calls init. init reads the extras, picks a
 * branch by type and builds the tap intent plus any View and Study actions, then sets title, text,
 * icon and delete intent. It returns true only when a notification should be shown, and the caller
 * then calls build, getNotificationId and getNotificationTitle. init and build share
 * notificationId, mEnableLed and notificationTitle, and every instance in the process shares the
 * static counter.
 */
package com.calnorel.gcm;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.sb.data.client.common.UserActivityEnum;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.scoring.SessionBucket;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.SourceType;
import com.calnorel.onesignal.OneSignalMessage;
import com.calnorel.openapi.UserActivity;
import com.calnorel.ui.classmate.ClassmateFragment;
import com.calnorel.ui.deckpage.DeckPageFragment;
import com.calnorel.ui.file.FileViewFragment;
import com.calnorel.ui.mainactivity.SbMainActivity;
import com.calnorel.ui.notifications.NotificationsFragment;
import com.calnorel.util.Log;
import com.calnorel.util.NotificationUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the state of one notification across init and build. init calls addAction on this builder,
 * so running init twice on the same instance stacks a second set of View and Study actions.
 */
public class SbNotificationBuilder extends NotificationCompat.Builder {

    private static final String TAG = SbNotificationBuilder.class.getSimpleName();

    private final static String INTENT_ACTION_OPEN_DOCUMENT = "com.calnorel.INTENT_ACTION_OPEN_DOCUMENT";
    private final static String INTENT_ACTION_STUDY_DOCUMENT = "com.calnorel.INTENT_ACTION_STUDY_DOCUMENT";
    private final static String INTENT_ACTION_OPEN_FOLDER = "com.calnorel.INTENT_ACTION_OPEN_FOLDER";

    /**
     * A value of zero means no PendingIntent flags, so an existing matching delete PendingIntent
     * is returned as it is.
     */
    private final static int NOTIFICATION_FLAGS = 0;
    /**
     * NEW_TASK is required because these activities start from a notification rather than from an
     * activity. CLEAR_TOP brings an existing SbMainActivity to the front and removes the
     * activities above it.
     */
    private final static int INTENT_FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    /**
     * Each content or action PendingIntent can fire only once.
     */
    private final static int PENDING_INTENT_FLAGS = PendingIntent.FLAG_ONE_SHOT;
    /**
     * Static, so all builders in the process share it. Each init call increments it, even when
     * init later returns false. addPriorNotification resets it to 0 when it gets an empty list,
     * and the value is shown through setNumber.
     */
    private static final AtomicInteger notificationCounter = new AtomicInteger(0);

    /**
     * Set by the type branches in init and, for content notifications, overwritten in
     * setupMainIntentContent. It is the request code of every PendingIntent built here and is
     * returned by getNotificationId. The default branch never assigns it, and neither does MESSAGE
     * with an empty messageKey, so a fresh builder keeps 0 in those cases.
     */
    private int notificationId;
    private Context context;
    private int notificationNumber;
    /**
     * Set only for study guide content in setupMainIntentContent and read in build.
     */
    private boolean mEnableLed;

    /**
     * Assigned only on the success path of init. It stays "" when init returns false.
     */
    private String notificationTitle = "";

    /**
     * Replaced by the list passed to addPriorNotification, and its entries become inbox-style
     * lines in init.
     */
    private ArrayList<String> notificationTitles = new ArrayList<String>();

    public SbNotificationBuilder(Context context, String channelId) {
        super(context, channelId);
        // The context is kept for resources, the system service, intent components and
        // PendingIntent creation in the later calls.
        this.context = context;
        // init channels
        NotificationUtils.initChannels(context);
    }

    /**
     * The assignment replaces whatever flags super.build() produced with FLAG_AUTO_CANCEL alone,
     * and the LED flag is then ORed on top. With mEnableLed set, a blue LED blinks 750 ms on and
     * 5000 ms off.
     */
    @Override
    public Notification build() {
        Notification notification = super.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (mEnableLed) {
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = context.getResources().getColor(R.color.blue);
            notification.ledOffMS = 5000;
            notification.ledOnMS = 750;
        }
        return notification;
    }

    /**
     * The switch leaves originalIntent null for payloads that should not be shown and for
     * suppressed background receipts. A null intent skips the shared display block, so the method
     * returns false. Parse failures and other exceptions inside the try block are logged, and
     * false is returned.
     */
    public boolean init(Intent receivedIntent) {

        notificationNumber = notificationCounter.incrementAndGet();

        String typeStr = receivedIntent.getStringExtra("type");
        String appStateStr = receivedIntent.getStringExtra("appState");
        Log.d(TAG, "Logging: notification  appStateStr  " + appStateStr );
        // A null app state is turned into "" so the later equals and isNullOrEmpty checks work. An
        // empty state also means no app state is added to intents and no receipt is posted.
        appStateStr = appStateStr == null ? "" : appStateStr;
        String sourceType = "";
        // alertText supplies document titles and the NOTIFICATION_TITLE extra. messageBody
        // (fireBaseContextText2) is used as the visible content text whenever it is non-empty.
        String fireBaseContextText = receivedIntent.getStringExtra("alertText");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.d(TAG, "Logging: notificationNumber " + notificationNumber);

        String fireBaseContextText2 = receivedIntent.getStringExtra("messageBody");

        // get onesignal type and strings
        String oneSignalType = receivedIntent.getStringExtra("custom");
        String oneSignalContextText = "";
        OneSignalMessage oneSignalMessage = null;
        String alertText = receivedIntent.getStringExtra("alert");
        // The Gson parse runs before the try block, so a malformed JSON exception here is not
        // caught by init's handlers. When the parsed message has an "a" section, its type
        // overrides the "type" extra.
        if (!StringUtils.isNullOrEmpty(oneSignalType)) {
            oneSignalMessage = new Gson().fromJson(oneSignalType, OneSignalMessage.class);
            if (oneSignalMessage != null && oneSignalMessage.getA() != null) {
                typeStr = oneSignalMessage.getA().getType();
            }
        }

        Log.d(TAG, "Logging: type " + typeStr);

        // Switching on a null String would throw, so a missing type becomes "" and falls to the
        // default branch.
        typeStr = typeStr == null ? "" : typeStr;
        try {
            Intent originalIntent = null;
            switch (typeStr) {
                case "REMINDER":
                    // Display study reminder
                    sourceType = SourceType.study_reminder.name();
                    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                    // documentKey. The first catch handles it, and init returns false.
                    int documentKey = Integer.parseInt(receivedIntent.getStringExtra("documentKey"));
                    String documentType = receivedIntent.getStringExtra("documentType");
                    String documentSubType = receivedIntent.getStringExtra("documentSubType");
                    // A missing alertText makes getDocumentTitle throw a NullPointerException. The
                    // generic catch handles it, and init returns false.
                    String documentTitle = getDocumentTitle(fireBaseContextText);

                    originalIntent = createOpenDocumentIntent(documentKey, documentTitle, documentType);

                    NotificationTracker.setAnalyticsLabel(receivedIntent, typeStr, documentType, documentSubType);
                    NotificationTracker.setAnalyticsLabel(originalIntent, typeStr, documentType, documentSubType);

                    // The document key doubles as notification id and as the request code of the
                    // content, View and Study PendingIntents.
                    notificationId = documentKey;
                    oneSignalContextText = "";

                    // Only decks get the View and Study buttons. Here both action intents also
                    // carry the app state and the study_reminder source type.
                    if (DocumentBase.DOC_TYPE.DECK.name().equals(documentType)) {

                        Intent viewIntent = createOpenDocumentIntent(documentKey, documentTitle,
                                documentType);

                        NotificationTracker.setAnalyticsLabel(viewIntent, typeStr, documentType, documentSubType);
                        addAppStateAndTypeToOrigIntent(viewIntent, appStateStr, sourceType);
                        addAction(R.drawable.ic_deck, "View", PendingIntent
                                .getActivity(context, notificationId, viewIntent, PENDING_INTENT_FLAGS));
                        Intent studyIntent = createStudyIntent(documentKey, documentTitle);

                        NotificationTracker.setAnalyticsLabel(studyIntent, typeStr, documentType, documentSubType, "study");

                        addAppStateAndTypeToOrigIntent(studyIntent, appStateStr, sourceType);
                        addAction(R.drawable.ic_deck, "Study", PendingIntent
                                .getActivity(context, notificationId, studyIntent, PENDING_INTENT_FLAGS));
                    }

                    String reminderKey = receivedIntent.getStringExtra("reminderKey");
                    if (reminderKey != null) {
                        // Only the content intent carries the reminder id, not the View or Study
                        // actions. Extras don't tell PendingIntents apart, so its action does.
                        originalIntent.putExtra("REMINDER_ID", Integer.parseInt(reminderKey));
                        // For documentKey 42 the content action becomes
                        // "com.calnorel.INTENT_ACTION_OPEN_DOCUMENT.42.REMINDER". The View action
                        // keeps "com.calnorel.INTENT_ACTION_OPEN_DOCUMENT.42", so the two intents
                        // no longer match.
                        originalIntent.setAction(originalIntent.getAction() + ".REMINDER");
                    }
                    break;

                // Tapping opens a study session directly. sourceType stays "", so the shared block
                // writes the app state with an empty SourceTypestr and posts no receipt. The
                // action intents here get no app state at all.
                case "STUDY":
                    documentKey = Integer.parseInt(receivedIntent.getStringExtra("documentKey"));

                    documentType = receivedIntent.getStringExtra("documentType");
                    documentSubType = receivedIntent.getStringExtra("documentSubType");
                    documentTitle = getDocumentTitle(fireBaseContextText);

                    originalIntent = createStudyIntent(documentKey, documentTitle);

                    NotificationTracker.setAnalyticsLabel(receivedIntent, typeStr, documentType, documentSubType);
                    NotificationTracker.setAnalyticsLabel(originalIntent, typeStr, documentType, documentSubType);

                    notificationId = documentKey;

                    if (DocumentBase.DOC_TYPE.DECK.name().equals(documentType)) {

                        Intent viewIntent = createOpenDocumentIntent(documentKey, documentTitle,
                                documentType);

                        NotificationTracker.setAnalyticsLabel(viewIntent, typeStr, documentType, documentSubType);

                        addAction(R.drawable.ic_deck, "View", PendingIntent
                                .getActivity(context, notificationId, viewIntent, PENDING_INTENT_FLAGS));
                        Intent studyIntent = createStudyIntent(documentKey, documentTitle);

                        NotificationTracker.setAnalyticsLabel(studyIntent, typeStr, documentType, documentSubType, "study");

                        addAction(R.drawable.ic_deck, "Study", PendingIntent
                                .getActivity(context, notificationId, studyIntent, PENDING_INTENT_FLAGS));
                    }

                    break;

                // Opens the main screen with class stats extras. notificationId is parsed from
                // requestor, so a non-numeric requestor ends in the NumberFormatException handler.
                case "CLASS_FOLDER":
                    String requestor = receivedIntent.getStringExtra("requestor");
                    String groupId = receivedIntent.getStringExtra("groupKey");
                    String course = receivedIntent.getStringExtra("course");

                    originalIntent = new Intent(context, SbMainActivity.class);
                    originalIntent.putExtra("NOTIFICATION", false);
                    originalIntent.putExtra("REQUESTOR_ID", requestor);
                    originalIntent.putExtra("GROUP_ID", groupId);
                    originalIntent.putExtra("TITLE", fireBaseContextText);
                    originalIntent.putExtra("COURSE", course);
                    originalIntent.putExtra("STUDY_STATS", true);
                    originalIntent.setFlags(INTENT_FLAGS);

                    notificationId = Integer.parseInt(requestor);
                    break;

                // typeStr itself becomes a boolean extra, so the intent carries "ONE_SIGNAL_CLASS"
                // = true. A non-empty familyName replaces alertText and becomes the content text.
                // Every notification of this type shares the fixed id and request code.
                case "ONE_SIGNAL_CLASS":
                    sourceType = SourceType.one_signal.name();
                    originalIntent = new Intent(context, SbMainActivity.class);
                    if (oneSignalMessage != null && oneSignalMessage.getA() != null) {
                        NotificationTracker.setAnalyticsLabel(receivedIntent, SourceType.one_signal.name());
                        originalIntent.putExtra(typeStr, true);
                        oneSignalContextText = "New " + oneSignalMessage.getA().getType() + " from CalnoRel";
                        String familyName = oneSignalMessage.getA().getFamilyName();
                        if (!StringUtils.isNullOrEmpty(familyName)) {
                            originalIntent.putExtra("familyName", familyName);
                            alertText = familyName;
                        }
                        String oneSignalGroupId = oneSignalMessage.getA().getGroupId();
                        if (!StringUtils.isNullOrEmpty(oneSignalGroupId)) {
                            originalIntent.putExtra("groupId", oneSignalGroupId);
                        }
                        String classId = oneSignalMessage.getA().getClassId();
                        if (!StringUtils.isNullOrEmpty(classId)) {
                            originalIntent.putExtra("classId", classId);
                        }
                        String familyId = oneSignalMessage.getA().getFamilyId();
                        if (!StringUtils.isNullOrEmpty(familyId)) {
                            originalIntent.putExtra("familyId", familyId);
                        }
                    }
                    notificationId = 3879;
                    // outside the foreground only the receipt is tracked, no notification is shown
                    if (!StringUtils.isNullOrEmpty(appStateStr)
                            && !appStateStr.equals(EventAction.notification_received_foreground.name())) {
                        addAppStateAndTypeToOrigIntent(originalIntent, appStateStr, sourceType);
                        backEndTrackingReceived(appStateStr, sourceType);
                        // Clearing the intent skips the shared display block. The receipt is
                        // therefore posted only once, and init returns false.
                        originalIntent = null;
                    }
                    break;

                case "CLASSMATE":
                    // opens the classmate view

                    String userKey = receivedIntent.getStringExtra("userKey");
                    originalIntent = new Intent(context, SbMainActivity.class);
                    originalIntent.putExtra("NOTIFICATION_FRAGMENT", ClassmateFragment.class);
                    // userKey is parsed twice, for the extra and for the id. A missing or
                    // non-numeric key throws NumberFormatException and init returns false.
                    originalIntent.putExtra("USER_ID", Integer.parseInt(userKey));
                    originalIntent.setFlags(INTENT_FLAGS);
                    originalIntent.putExtra("NOTIFICATION", true);
                    notificationId = Integer.parseInt(userKey);

                    break;

                // A payload without OneSignal data reads the document from the extras. A OneSignal
                // payload reads it from the parsed JSON and may be suppressed when the app is not
                // in the foreground.
                case "CONTENT":
                    // opens study mode for content, or open content in view mode

                    if (oneSignalMessage == null) {
                        sourceType = SourceType.new_content.name();
                        documentKey = Integer.parseInt(receivedIntent.getStringExtra("documentKey"));
                        documentType = receivedIntent.getStringExtra("documentType");
                        documentSubType = receivedIntent.getStringExtra("documentSubType");
                        documentTitle = getDocumentTitle(fireBaseContextText);

                        // This call also overwrites notificationId with documentKey and adds any
                        // View and Study actions.
                        originalIntent = setupMainIntentContent(receivedIntent, typeStr, appStateStr,
                                sourceType, documentKey, documentType, documentSubType, documentTitle,
                                isStudyGuide(documentSubType));

                        oneSignalContextText = "";
                    } else {
                        sourceType = SourceType.one_signal.name();
                        if (oneSignalMessage != null && oneSignalMessage.getA() != null) {

                            fireBaseContextText = "New " + oneSignalMessage.getA().getType() + " from CalnoRel";
                            documentTitle = oneSignalMessage.getA().getDocumentTitle();
                            documentSubType = oneSignalMessage.getA().getDocumentSubtype();
                            // Gives the same result as isStudyGuide(documentSubType), which is
                            // null-safe in the same way.
                            boolean isStudyGuide = !StringUtils.isNullOrEmpty(documentSubType) &&
                                    documentSubType.equals(DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE.name());
                            documentType = oneSignalMessage.getA().getDocumentType();
                            String onesignalDocumentKey = oneSignalMessage.getA().getDocumentKey();
                            // Both a title and a document key are required. Without either one,
                            // originalIntent stays null and nothing is shown.
                            if (!StringUtils.isNullOrEmpty(documentTitle) && !StringUtils.isNullOrEmpty(onesignalDocumentKey)) {
                                documentKey = Integer.parseInt(onesignalDocumentKey);
                                oneSignalContextText = "New Content ";
                                // With no messageBody extra, the notification reads "New Content "
                                // as title and the document title as text.
                                alertText = documentTitle;
                                originalIntent = setupMainIntentContent(receivedIntent, typeStr, appStateStr,
                                        sourceType, documentKey, documentType, documentSubType, documentTitle, isStudyGuide);
                            } else {
                                originalIntent = null;
                            }
                        } else {
                            originalIntent = null;
                        }
                        // outside the foreground only the receipt is tracked, no notification is shown
                        if (!StringUtils.isNullOrEmpty(appStateStr)
                                && !appStateStr.equals(EventAction.notification_received_foreground.name())) {
                            addAppStateAndTypeToOrigIntent(originalIntent, appStateStr, sourceType);
                            backEndTrackingReceived(appStateStr, sourceType);
                            originalIntent = null;
                        }
                    }
                    break;

                // Every message notification opens NotificationsFragment. Only the id source and
                // the tracking differ between the two payload kinds.
                case "MESSAGE":
                    // opens the notifications screen

                    sourceType = SourceType.new_message.name();
                    originalIntent = new Intent(context, SbMainActivity.class);
                    originalIntent.putExtra("NOTIFICATION_FRAGMENT", NotificationsFragment.class);
                    originalIntent.setFlags(INTENT_FLAGS);
                    originalIntent.putExtra("NOTIFICATION", true);
                    String messageKey = receivedIntent.getStringExtra("messageKey");

                    Log.d(TAG, "Logging: notification  appStateStr  " + appStateStr );

                    if (oneSignalMessage == null) {
                        NotificationTracker.setAnalyticsLabel(receivedIntent, typeStr);
                        if (!StringUtils.isNullOrEmpty(messageKey)) {
                            // With an empty messageKey, notificationId keeps its previous value.
                            notificationId = Integer.parseInt(messageKey);
                        }
                    } else {
                        NotificationTracker.setAnalyticsLabel(receivedIntent, SourceType.one_signal.name());
                        // extras is non-null here because oneSignalMessage only exists when the
                        // "custom" extra was present.
                        Bundle extras = receivedIntent.getExtras();
                        // A title in the extras takes precedence over the generated "New … from
                        // CalnoRel" text.
                        String messageTitle = extras.getString("title");
                        if (messageTitle != null) {
                            fireBaseContextText = extras.getString("title");
                            oneSignalContextText = fireBaseContextText;
                        } else {
                            fireBaseContextText = "New " + oneSignalMessage.getA().getType() + " from CalnoRel";
                        }

                        // Writes the resolved type back, so later readers of this intent's "type"
                        // extra see the OneSignal type.
                        receivedIntent.putExtra("type", typeStr);
                        // Gives a pseudo-random id from 0 to 99999, so OneSignal messages replace
                        // each other only when two ids collide.
                        notificationId = (int) (Math.random() * 100000);
                        // outside the foreground only the receipt is tracked, no notification is shown
                        if (!StringUtils.isNullOrEmpty(appStateStr)
                                && !appStateStr.equals(EventAction.notification_received_foreground.name())) {
                            addAppStateAndTypeToOrigIntent(originalIntent, appStateStr, sourceType);
                            backEndTrackingReceived(appStateStr, sourceType);
                            originalIntent = null;
                        }
                    }

                    break;
                // An unknown or empty type still shows a notification that opens the main activity
                // with no target. Because sourceType is "", no receipt is posted.
                default:
                    Log.i(TAG, "Unknown notification default type: " + typeStr);
                    originalIntent = new Intent(context, SbMainActivity.class);
                    originalIntent.setFlags(INTENT_FLAGS);
                    oneSignalContextText = "";
                    sourceType = "";
                    break;

            }

            if (originalIntent != null) {
                // The tap target gets the raw alert text, or the generated "New … from CalnoRel"
                // text for OneSignal payloads.
                originalIntent.putExtra("NOTIFICATION_TITLE", fireBaseContextText);
                addAppStateAndTypeToOrigIntent(originalIntent, appStateStr, sourceType);
                backEndTrackingReceived(appStateStr, sourceType);

                // Only branches that set no label earlier get the bare type as fallback, for
                // example CLASSMATE and CLASS_FOLDER.
                if (!NotificationTracker.hasAnalyticsLabel(receivedIntent)) {
                    NotificationTracker.setAnalyticsLabel(receivedIntent, typeStr);
                }

                if (!NotificationTracker.hasAnalyticsLabel(originalIntent)) {
                    NotificationTracker.setAnalyticsLabel(originalIntent, typeStr);
                }

                Log.d(TAG, "Logging: fireBaseContextText " + fireBaseContextText2);

                // With messageBody "Cell Biology" and type "CONTENT", the title is "New Content"
                // and the text is "Cell Biology". Without a body, OneSignal payloads use
                // oneSignalContextText as title and alertText as text. Otherwise only a title is
                // set.
                if (!StringUtils.isNullOrEmpty(fireBaseContextText2)) {
                    setContentTitle(getHumanFriendlyType(typeStr));
                    setContentText(fireBaseContextText2);
                } else if (oneSignalMessage != null) {
                    setContentTitle(oneSignalContextText);
                    if (!StringUtils.isNullOrEmpty(alertText)) {
                        setContentText(alertText);
                    }
                } else {
                    setContentTitle(getHumanFriendlyType(typeStr));
                }

                setSmallIcon(R.drawable.ic_stat_onesignal_default);
                // The accent colour is given as ARGB with full alpha.
                setColor(Color.parseColor("#ff00adef"));
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                setAutoCancel(true);
                // Shows the process-wide counter, so the third notification since the last reset
                // shows 3.
                setNumber(notificationNumber);
                notificationTitle = fireBaseContextText;

                for (int i = 0; i < notificationTitles.size(); i++) {
                    inboxStyle.addLine(notificationTitles.get(i));
                }

                // The request code equals notificationId, so this content intent shares its code
                // with the View and Study actions: where its intent equals one of theirs but for
                // extras, it gets that action's PendingIntent.
                setContentIntent(PendingIntent.getActivity(context, notificationId, originalIntent, PENDING_INTENT_FLAGS));

                // Clearing the notification sends a broadcast instead of starting an activity.
                setDeleteIntent(getDeletePendingIntent(context));
                Log.d(TAG, "Logging: notificationId " + notificationId);

                return true;
            }
        } catch (NumberFormatException ex) {
            Log.e(TAG, "Invalid id (" + receivedIntent.getExtras() + ")", ex);
        } catch (Exception ex) {
            Log.e(TAG, "Error creating notification ("+ receivedIntent.getExtras() + ")", ex);
        }

        return false;
    }

    /**
     * Builds the tap intent from open-document, including the subtype, so study guides carry their
     * guide and purchase extras. With an empty or one_signal source type, the label uses type,
     * document type and subtype. Otherwise it uses the source type alone, for example new_content.
     * It also sets notificationId to documentKey and may set mEnableLed.
     */
    private Intent setupMainIntentContent(Intent receivedIntent, String typeStr, String appStateStr, String sourceType, int documentKey, String documentType, String documentSubType, String documentTitle, boolean isStudyGuide) {
        Intent originalIntent;
        Log.d(TAG, "Logging: setupMainIntentContent " + notificationId);
        originalIntent = createOpenDocumentIntent(documentKey, documentTitle, documentType, documentSubType);

        if (StringUtils.isNullOrEmpty(sourceType) || sourceType.equals(SourceType.one_signal.name())) {
            NotificationTracker.setAnalyticsLabel(receivedIntent, typeStr, documentType, documentSubType);
            NotificationTracker.setAnalyticsLabel(originalIntent, typeStr, documentType, documentSubType);
        } else {
            NotificationTracker.setAnalyticsLabel(receivedIntent, sourceType);
            NotificationTracker.setAnalyticsLabel(originalIntent, sourceType);
        }
        notificationId = documentKey;
        if (DocumentBase.DOC_TYPE.DECK.name().equals(documentType)) {

            // only enable view and study options for the premium study guide if the user is premium or has purchased it
            boolean addPremiumOption = !isStudyGuide || PreferenceUtils.isPremium() || UserUtils.isDocumentPurchased(documentKey);

            if (addPremiumOption) {
                Intent viewIntent = createOpenDocumentIntent(documentKey, documentTitle,
                        documentType, documentSubType);

                NotificationTracker.setAnalyticsLabel(viewIntent, typeStr, documentType, documentSubType);
                addAppStateAndTypeToOrigIntent(viewIntent, appStateStr, sourceType);
                int iconResid = R.drawable.ic_deck;
                if (isStudyGuide) {
                    iconResid = PreferenceUtils.isPremium() || UserUtils.isDocumentPurchased(documentKey) ?
                            R.drawable.ic_studyguide_purchased : R.drawable.ic_studyguide;
                }
                addAction(iconResid, "View", PendingIntent
                        .getActivity(context, notificationId, viewIntent, PENDING_INTENT_FLAGS));
                Intent studyIntent = createStudyIntent(documentKey, documentTitle, isStudyGuide);
                Log.d(TAG, "Logging: setupMainIntentContent !isStudyGuide");

                NotificationTracker.setAnalyticsLabel(studyIntent, typeStr, documentType, documentSubType, "study");

                addAppStateAndTypeToOrigIntent(studyIntent, appStateStr, sourceType);
                // Also records false for ordinary decks, where createStudyIntent leaves the extra
                // unset.
                studyIntent.putExtra("EXTRA_IS_STUDY_GUIDE", isStudyGuide);
                addAction(iconResid, "Study", PendingIntent
                        .getActivity(context, notificationId, studyIntent, PENDING_INTENT_FLAGS));
            }
        }

        if (isStudyGuide) {
            // enable blue light for study guide, mEnableLed is picked up in build call
            mEnableLed = true;
        }
        return originalIntent;
    }

    /**
     * Writes both extras only when the app state is non-empty and the source type is non-null, and
     * an empty source type is still written. The intent must be non-null because putExtra is
     * called on it.
     */
    private void addAppStateAndTypeToOrigIntent(Intent originalIntent, String appStateStr, String sourceType) {
        if (!StringUtils.isNullOrEmpty(appStateStr)) {
            if (sourceType != null) {
                originalIntent.putExtra("appState", appStateStr);
                originalIntent.putExtra("SourceTypestr", sourceType);

            }
        }
    }

    /**
     * With app state "notification_received_foreground" and source "new_content", it posts
     * "push_notification_received_foreground;new_content" as a NOTIFICATION_ACTION with the stored
     * token. Nothing is posted when either value is empty.
     */
    private void backEndTrackingReceived(String appStateStr, String sourceType) {
        if (!StringUtils.isNullOrEmpty(appStateStr)) {
            if (!StringUtils.isNullOrEmpty(sourceType)) {
                String detailString = "push_" +appStateStr + ";" + sourceType;
                UserActivity.postUserActivity(PreferenceUtils.getToken(), UserActivityEnum.NOTIFICATION_ACTION, detailString);
            }
        }
    }

    /*
     * Used for when the user clears the notification.
     */
    private PendingIntent getDeletePendingIntent(Context context) {
        // Set up an intent that will be invoked if the message is cleared
        Intent intentCleared = new Intent(context, GCMBroadcastReceiver.class);
        // GCMBroadcastReceiver tells a cleared notification apart from a push by this extra.
        intentCleared.putExtra("NOTIFICATION_CLEAR", true);
        intentCleared.setAction("");
        // Request code 0, a fixed action and identical extras mean every notification built here
        // gets the same delete PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intentCleared, NOTIFICATION_FLAGS);
    }


    /**
     * Stores the caller's list itself, not a copy, and it must be called before init to affect the
     * inbox lines. An empty list resets the counter, so the next init numbers from 1.
     */
    public void addPriorNotification(ArrayList<String> titles) {
        if (titles.size() ==  0) {
            // if there are no more notifications, set notificationCounter to 0
            // this is the number shown for multiple notifications sets
            notificationCounter.set(0);
        }
        notificationTitles = titles;
    }

    /**
     * Sets high priority on the given builder and builds it. The annotation marks API 16, where
     * notification priority exists.
     */
    @TargetApi(16)
    private Notification buildForJellyBean(NotificationCompat.Builder b) {
        b.setPriority(Notification.PRIORITY_HIGH);
        return b.build();
    }

    /**
     * CLASS_FOLDER and CONTENT get fixed titles, and every other type goes to
     * StringUtils.titleCase, including "" from an unknown type.
     */
    private String getHumanFriendlyType(String typeStr) {
        String humanFriendlyString = null;

        switch (typeStr) {
            case "CLASS_FOLDER":
                humanFriendlyString = "Share Class Stats";
                break;
            case "CONTENT":
                humanFriendlyString = "New Content";
                break;
            default:
                humanFriendlyString = StringUtils.titleCase(typeStr);
                break;
        }
        return humanFriendlyString;
    }

    /**
     * The constant is the receiver of equals, so a null subtype gives false instead of throwing.
     */
    private boolean isStudyGuide(String documentSubType) {
        return DocumentBase.DOC_SUB_TYPE.STUDY_GUIDE.name().equals(documentSubType);
    }

    /**
     * Meaningful only after init, and it is the id the PendingIntents were created with.
     */
    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    /**
     * "StudyReminder: Cell Biology" becomes "Cell Biology". replace removes every occurrence, not
     * just a leading one.
     */
    private String getDocumentTitle(String alertText) {
        return alertText.replace("StudyReminder: ", "");
    }

    private Intent createOpenDocumentIntent(final int documentId, final String title,
                                            final String type) {
        // A null subtype means this overload never marks a study guide.
        return createOpenDocumentIntent(documentId, title, type, null);
    }

    /**
     * Decks open DeckPageFragment in the DOCUMENT session bucket, and all other types, including
     * null, open FileViewFragment. Study guides also get their purchase state read at creation
     * time.
     */
    private Intent createOpenDocumentIntent(final int documentId, final String title,
                                            final String type, String subType) {
        final Intent documentIntent = new Intent(context, SbMainActivity.class);

        if (type != null && type.equals(DocumentBase.DOC_TYPE.DECK.name())) {
            documentIntent.putExtra("NOTIFICATION_FRAGMENT", DeckPageFragment.class);
            documentIntent.putExtra("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
        } else {
            documentIntent.putExtra("NOTIFICATION_FRAGMENT", FileViewFragment.class);
        }

        // The id is stored as an int extra, while the action carries it as text, e.g.
        // "com.calnorel.INTENT_ACTION_OPEN_DOCUMENT.42".
        documentIntent.putExtra("ID", documentId);
        documentIntent.putExtra("TITLE", title);
        // marked if this is a study guide document
        boolean isStudyGuide = isStudyGuide(subType);
        if (isStudyGuide) {
            documentIntent.putExtra("EXTRA_IS_STUDY_GUIDE", true);
            // if the premium study guide is purchased... add to extra info
            boolean isPurchased = UserUtils.isDocumentPurchased(documentId);
            documentIntent.putExtra("EXTRA_IS_PURCHASED", isPurchased);
        }
        documentIntent.putExtra("NOTIFICATION", true);
        documentIntent.setFlags(INTENT_FLAGS);
        // Extras are ignored when PendingIntents are matched, so the per-document action keeps
        // open intents for different documents apart.
        documentIntent
                .setAction(INTENT_ACTION_OPEN_DOCUMENT + "." + documentId);
        return documentIntent;
    }

    private Intent createStudyIntent(final int documentId, final String title) {
        return createStudyIntent(documentId, title, false);
    }

    /**
     * Always opens the deck page and starts a study session. Its STUDY_DOCUMENT action differs
     * from the open action, so View and Study PendingIntents with the same request code stay
     * distinct.
     */
    private Intent createStudyIntent(final int documentId, final String title, boolean isStudyGuide) {
        final Intent documentIntent = new Intent(context, SbMainActivity.class);
        documentIntent.putExtra("NOTIFICATION_FRAGMENT", DeckPageFragment.class);
        documentIntent.putExtra("SESSION_BUCKET", SessionBucket.DOCUMENT.name());
        documentIntent.putExtra("ID", documentId);
        documentIntent.putExtra("TITLE", title);
        documentIntent.putExtra("START_STUDY_SESSION", true);
        if (isStudyGuide) {
            documentIntent.putExtra("EXTRA_IS_STUDY_GUIDE", true);
            // if the premium study guide is purchased... add to extra info
            boolean isPurchased = UserUtils.isDocumentPurchased(documentId);
            documentIntent.putExtra("EXTRA_IS_PURCHASED", isPurchased);
        }
        documentIntent.putExtra("NOTIFICATION", true);
        documentIntent.setFlags(INTENT_FLAGS);
        documentIntent
                .setAction(INTENT_ACTION_STUDY_DOCUMENT + "." + documentId);
        return documentIntent;
    }

    /**
     * Sets the same extras as the CLASS_FOLDER branch, except that TITLE comes from groupTitle,
     * and adds a single fixed folder action.
     */
    private Intent createOpenFolderIntent(String serverId, String groupId,
                                          String documentTitle, String requestor, String groupTitle, String course) {
        final Intent folderIntent = new Intent(context, SbMainActivity.class);
        folderIntent.putExtra("NOTIFICATION", false);
        folderIntent.putExtra("REQUESTOR_ID", requestor);
        folderIntent.putExtra("GROUP_ID", groupId);
        folderIntent.putExtra("TITLE", groupTitle);
        folderIntent.putExtra("COURSE", course);

        folderIntent.setFlags(INTENT_FLAGS);
        folderIntent.setAction(INTENT_ACTION_OPEN_FOLDER);
        return folderIntent;
    }

}
