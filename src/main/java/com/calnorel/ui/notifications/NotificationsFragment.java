/*
 * Shows one of six notification sections in a single list, chosen from the action-bar spinner;
 * switching sections swaps in that section's adapter. Each adapter wraps a list field this
 * fragment owns. Two sources fill the lists: an Rx request supplies the activity feed, and a
 * loader supplies inbox, sent, archive, reminders, classmates, groups and badge counts. Both
 * sources run when the activity is created, on swipe refresh, on push events and on message
 * callbacks. Results refill the existing list objects in place and then notify the adapters, so
 * adapters and spinner items keep pointing at the same lists.
 */
package com.calnorel.ui.notifications;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.message.reminders.ReminderState;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.notifications.NotificationsV2;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;
import com.calnorel.badge.BadgesService;
import com.calnorel.events.GCMReceivedEvent;
import com.calnorel.events.ReminderCanceledEvent;
import com.calnorel.events.StudyStartEvent;
import com.calnorel.loader.NotificationsLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.retrofit.ApiV2RestClient;
import com.calnorel.ui.NavigationItem;
import com.calnorel.ui.fragment.AbstractSbListFragment;
import com.calnorel.ui.widget.swiperefresh.SbSwipeRefreshLayout;
import com.calnorel.util.DateUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * List fragment for the notification sections. The activity list comes from the v2 feed; inbox,
 * sent, archive, reminders and classmates come from the NotificationsLoader.
 */
public class NotificationsFragment extends AbstractSbListFragment implements ActionBar.OnNavigationListener, ViewMessageFragment.ViewMessageCallback, ViewMessageV2Fragment.ViewMessageCallback, SbSwipeRefreshLayout.OnRefreshListener,
        SbLoaderCallbacks<NotificationsLoader.NotificationsResult> {

    private static final String TAG = "NotificationsFragment";

    /**
     * Number of activity-feed entries passed to every feed request.
     */
    private static final int NUM_RESULTS_TO_GET = 20;

    /**
     * The same id is used by initLoader in onActivityCreated and by restartLoader on refresh, so
     * both address one loader.
     */
    private static final int NOTIFICATIONS_LOADER_ID = 1;

    //Adapters
    private NotificationListSpinnerAdapter navSpinnerAdapter;
    /**
     * One adapter per section. Each is built once in onCreate over its final list field and is
     * swapped into the list by onNavigationItemSelected.
     */
    private ActivitiesAdapterV2 activitiesAdapter;
    private InboxAdapter inboxAdapter;
    private RemindersAdapter remindersAdapter;
    private SentAdapter sentAdapter;
    private ArchiveAdapter archiveAdapter;
    private ClassmatesAdapter classmatesAdapter;

    //list items, used for adapter
    private final List<NotificationNavSpinnerItem> navSpinnerItemList  = new ArrayList<NotificationNavSpinnerItem>();
    /**
     * These lists are final and refilled in place. The adapters and spinner items hold these exact
     * instances, so assigning a new list would detach them.
     */
    private final List<NotificationsV2> notificationList = new ArrayList<NotificationsV2>();
    private final List<ReminderDisplay> remindersList  = new ArrayList<ReminderDisplay>();
    private final List<GroupUserProfile> groupList = new ArrayList<GroupUserProfile>();
    private final List<MessageThreadContainer> inboxNotificationsList   = new ArrayList<MessageThreadContainer>();
    private final List<MessageThreadContainer> sentNotificationsList    = new ArrayList<MessageThreadContainer>();
    private final List<MessageThreadContainer> archiveNotificationsList = new ArrayList<MessageThreadContainer>();
    private final List<UserDisplay>  classmateNotificationsList = new ArrayList<UserDisplay>();

    private boolean mNeedsRefresh;
    /**
     * Becomes true after the first successful feed load. Later onActivityCreated calls then show
     * the refresh indicator instead of hiding the whole list.
     */
    private boolean updateOnActionbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration pairs with unregister in onDestroy. The onEventMainThread handlers
        // therefore receive events for the fragment's whole life, even while it has no view.
        EventBus.getDefault().register(this);

        //Initialize adapters
        activitiesAdapter = new ActivitiesAdapterV2(getActivity(), notificationList, groupList);
        inboxAdapter = new InboxAdapter(getActivity(), inboxNotificationsList);
        remindersAdapter = new RemindersAdapter(getActivity(), remindersList);
        sentAdapter = new SentAdapter(getActivity(), sentNotificationsList);
        archiveAdapter = new ArchiveAdapter(getActivity(), archiveNotificationsList);
        classmatesAdapter = new ClassmatesAdapter(getActivity(), classmateNotificationsList);

        // The insertion order fixes the spinner positions: 0 activity, 1 inbox, 2 sent, 3 archive,
        // 4 reminders, 5 classmates. Only inbox and reminders get a badge type; the rest default
        // to NONE.
        navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_activity, getString(R.string.notifications_activity), notificationList));
        navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_inbox, getString(R.string.notifications_inbox), inboxNotificationsList, BadgesService.BadgeType.UNREAD_MESSAGES));
        navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_sent, getString(R.string.notifications_sent), sentNotificationsList));
        navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_archive, getString(R.string.archive), archiveNotificationsList));
        navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_reminders, getString(R.string.notifications_reminders), remindersList, BadgesService.BadgeType.OVERDUE_REMINDER));
        navSpinnerItemList.add(new NotificationNavSpinnerItem(R.id.notification_classmates, getString(R.string.notifications_classmates), classmateNotificationsList));
        navSpinnerAdapter = new NotificationListSpinnerAdapter(getActivity(), navSpinnerItemList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instance is retained across configuration changes, so lists, adapters and the
        // selected index survive and onCreate does not rebuild them.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activityHelper.setActionBarToStandardMode(getActionBar(),
                R.string.notifications_title);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // Passing the stored index makes a recreated view reopen the section chosen before.
        activityHelper.setActionBarToSpinnerMode(getActionBar(), navSpinnerAdapter, this, navSpinnerAdapter.getSelectedIndex());
        setEmptyText(getString(R.string.nothing_to_show));
        // The first load hides the list until data arrives. After a successful feed load, only the
        // refresh indicator is shown.
        if (updateOnActionbar) {
            setRefreshing(true);
        } else {
            setListShown(false);
        }
        /** loadRefresh all data from the net */
        loadV2Notifications();
        // If a loader with this id already exists, initLoader keeps it and redelivers its last
        // result instead of starting a new load.
        getLoaderManager().initLoader(NOTIFICATIONS_LOADER_ID, null, this);
    }

    @Override
    public Loader<SbLoaderResult<NotificationsLoader.NotificationsResult>> onCreateLoader(int id, Bundle args) {
        // The token is read when the loader is created. restartLoader creates a new loader and so
        // reads the token again.
        return new NotificationsLoader(getActivity(), PreferenceUtils.getToken());
    }

    @Override
    public void onLoadFinished(Loader<SbLoaderResult<NotificationsLoader.NotificationsResult>> loader,
                               SbLoaderResult<NotificationsLoader.NotificationsResult> result) {
        NotificationsLoader.NotificationsResult data = result.getData();
        // A result without data only logs the loader's exception. Every list and both badge counts
        // stay as they were.
        if (data == null) {
            Log.e(TAG, "Logging: NotificationsLoader " + result.getException());
            return;
        }
        // Each replace runs before its adapter is notified, so adapters never draw a half-filled
        // list.
        replace(inboxNotificationsList, data.getInboxMessageList());
        replace(sentNotificationsList, data.getSentMessagesList());
        replace(archiveNotificationsList, data.getArchivedMessagesList());
        replace(remindersList, data.getReminderDisplayList());
        replace(classmateNotificationsList, data.getClassmatesList());
        replace(groupList, data.getGroupList());
        // The spinner dropdown reads these stored counts when it draws its badges. That is why
        // navSpinnerAdapter is notified after they are saved.
        PreferenceUtils.setUnreadMessageCount(data.getBadges().getUnreadMessages());
        PreferenceUtils.setOverdueRemindersCount(data.getBadges().getOverdueReminders());
        inboxAdapter.notifyDataSetChanged();
        sentAdapter.notifyDataSetChanged();
        archiveAdapter.notifyDataSetChanged();
        remindersAdapter.notifyDataSetChanged();
        classmatesAdapter.notifyDataSetChanged();
        // The activities adapter also holds groupList, so it is notified after the loader's
        // results as well.
        activitiesAdapter.notifyDataSetChanged();
        navSpinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Clears and refills the same list instance so that adapters and spinner items keep their
     * reference.
     */
    private static <T> void replace(List<T> list, List<T> items) {
        list.clear();
        list.addAll(items);
    }

    @Override
    public void onLoaderReset(Loader<SbLoaderResult<NotificationsLoader.NotificationsResult>> loader) {
    }

    /**
     * Fetches on the IO scheduler and delivers on the main thread. An error shows a toast, shows
     * the list and stops the refresh indicator.
     */
    private void loadV2Notifications() {
        ApiV2RestClient
                .getApiV2Client(true)
                .getNotifications(true, 0, NUM_RESULTS_TO_GET)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<NotificationsV2>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Logging: loadV2Notifications " + e);
                        // The callback can arrive after the fragment is detached, when getActivity
                        // can be null. In that case it stops after logging.
                        if (!NotificationsFragment.this.isAdded()) {
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_SHORT).show();
                        setListShown(true);
                        setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArrayList<NotificationsV2> notificationsV2Results) {
                        //guarding against when the user goes to other tabs.
                        if (!NotificationsFragment.this.isAdded()) {
                            return;
                        }
                        // A null result shows only a toast. List visibility and the refresh
                        // indicator are left as they were.
                        if (notificationsV2Results != null) {
                            updateNotificationsV2ResultData(notificationsV2Results);
                            // The list shows the adapter of the selected spinner section.
                            onNavigationItemSelected(navSpinnerAdapter.getSelectedIndex(), 0);

                            setListShown(true);
                            // From now on, onActivityCreated takes the refresh-indicator branch
                            // instead of hiding the list.
                            updateOnActionbar = true;
                            setRefreshing(false);
                        } else {
                            if (null != getActivity()) {
                                Toast.makeText(getActivity(), R.string.error_server_try_again, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notifications_contribute, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.add_message:
                // add a new message
                NavigationItem navigationItem = new NavigationItem(
                        NewMessageFragment.class,
                        getString(R.string.newmessage_placeholder));
                navigationItem.setAddToBackStack(true);
                activityHelper.replaceFragment(getActivity(), navigationItem);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter currently set identifies the section, so a click is dispatched by the
        // adapter's type.
        ListAdapter adapter = this.getListAdapter();
        if (adapter instanceof ActivitiesAdapterV2) {
            Log.d(TAG, "Logging: onListItemClick ");
            NotificationsV2 item = ((ActivitiesAdapterV2)adapter).getItem(position);
            viewV2Message(item, false);
        } else if (adapter instanceof ArchiveAdapter) {
            MessageThreadContainer item = ((ArchiveAdapter)adapter).getItem(position);
            viewMessage(item, false);
        } else if (adapter instanceof ClassmatesAdapter) {
            UserDisplay item = ((ClassmatesAdapter)adapter).getItem(position);
            activityHelper.openClassmate(getActivity(), item);
        } else if (adapter instanceof InboxAdapter) {
            InboxAdapter sbAdapter = (InboxAdapter)adapter;
            MessageThreadContainer item = sbAdapter.getItem(position);
            // Example: inbox threads with unread counts 2, 3 and 0. Clicking the first thread sets
            // it to 0, the loop sums 0+3+0, and 3 is stored as the global count the inbox badge
            // shows.
            if (item.getThread() != null
                    && item.getThread().getUnreadCount() > 0) {
                // tell the adapter to mark as read
                sbAdapter.markRead(v);
                // remove the unread indicator
                item.getThread().setUnreadCount(0);
                // mark global settings with the new count
                int count = 0;
                for (MessageThreadContainer container : inboxNotificationsList) {
                    if (container.getThread() != null) {
                        count += container.getThread().getUnreadCount();
                    }
                }
                PreferenceUtils.setUnreadMessageCount(count);
            }
            viewMessage(item, false);
        } else if (adapter instanceof RemindersAdapter) {
            // Set before the reminder's document is opened.
            mNeedsRefresh = true;
            ReminderDisplay item = ((RemindersAdapter)adapter).getItem(position);
            activityHelper.openDocument(getActivity(), item.getDocument());
        } else if (adapter instanceof SentAdapter) {
            MessageThreadContainer item = ((SentAdapter)adapter).getItem(position);
            viewMessage(item, false);
        } else {
            super.onListItemClick(l, v, position, id);
        }
    }

    /**
     * Refills the feed list in place and redraws the activities adapter. A null argument changes
     * nothing.
     */
    private void updateNotificationsV2ResultData(ArrayList<NotificationsV2> notificationsV2Results) {
        if (notificationsV2Results != null) {
            notificationList.clear();
            notificationList.addAll(notificationsV2Results);
            activitiesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // This method is also called from the feed callback with the stored index, which reapplies
        // the current section after new feed data. An unknown position gives a null item and
        // returns early.
        NotificationNavSpinnerItem item = navSpinnerAdapter.getItem(itemPosition);
        if (item == null) {
            return true;
        }
        // Each section shows its own adapter.
        if (item.getItemId() == R.id.notification_activity) {
            setListAdapter((ListAdapter)activitiesAdapter);
            setEmptyText(getString(R.string.no_activity));
        } else if (item.getItemId() == R.id.notification_inbox) {
            setListAdapter(inboxAdapter);
        } else if (item.getItemId() == R.id.notification_sent) {
            setListAdapter(sentAdapter);
        } else if (item.getItemId() == R.id.notification_archive) {
            setListAdapter(archiveAdapter);
        } else if (item.getItemId() == R.id.notification_reminders) {
            setListAdapter(remindersAdapter);
        } else if (item.getItemId() == R.id.notification_classmates) {
            setListAdapter(classmatesAdapter);
        }
        // Every section except activity resets the empty text, so the activity section's message
        // does not carry over to other sections.
        if (item.getItemId() != R.id.notification_activity) {
            setEmptyText(getString(R.string.nothing_to_show));
        }

        // Stores the choice for the closed spinner view, and the notify call redraws it with the
        // new title.
        navSpinnerAdapter.setSelectedIndex(itemPosition);
        navSpinnerAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Remove the reminder when a user starts a study session
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(StudyStartEvent event) {
        if (remindersList != null) {
            // The loop walks backwards and stops at the first match. At most one reminder is
            // removed: the last one whose document id matches the event and whose state is
            // OVERDUE.
            for (int i = remindersList.size() - 1; i>=0; i--) {
                ReminderDisplay item = remindersList.get(i);
                if (item.getDocument().getKey().getId().intValue() == event.getDocumentId() && item.getState() == ReminderState.OVERDUE) {
                    remindersList.remove(i);
                    remindersAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Remove the reminder when a user cancels a reminder
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(ReminderCanceledEvent event) {
        if (remindersList != null) {
            // Removes at most one reminder, the last one whose reminder id matches the event,
            // whatever its state.
            for (int i = remindersList.size() - 1; i>=0; i--) {
                ReminderDisplay item = remindersList.get(i);
                if (item.getReminder().getEntityKey().getId().intValue() == event.getReminderId()) {
                    remindersList.remove(i);
                    remindersAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

    }

    // when a push notification is received, refresh the lists
    @SuppressWarnings("unchecked")
    public void onEventMainThread(GCMReceivedEvent event) {
        onUpdateMessages();
    }

    @Override
    public void onDeleteMessage() { onUpdateMessages(); }

    @Override
    public void onArchiveMessage() { onUpdateMessages(); }

    @Override
    public void onReadMessage() { onUpdateMessages(); }

    /**
     * Delete, archive, read and push events all end up here. The feed and the sections are
     * reloaded, with the refresh indicator shown.
     */
    private void onUpdateMessages() {
        // update all the messages
        loadV2Notifications();
        // restartLoader drops the previous loader and starts a new load, unlike the initLoader
        // call in onActivityCreated.
        getLoaderManager().restartLoader(NOTIFICATIONS_LOADER_ID, null, this);
        // The indicator is stopped by the feed callback's success or error path, not by the
        // loader.
        setRefreshing(true);
    }

    @SuppressWarnings("serial")
    public class NotificationNavSpinnerItem {
        private int itemId;
        private String title;
        private List<?> objectList;
        /**
         * Defaults to NONE, which the dropdown renders as a hidden badge.
         */
        private BadgesService.BadgeType badgeType = BadgesService.BadgeType.NONE;

        public NotificationNavSpinnerItem(int itemId, String title,
                                          List<?> objectList) {
            super();
            this.itemId = itemId;
            this.title = title;
            this.objectList = objectList;
            this.badgeType = BadgesService.BadgeType.NONE;
        }

        public NotificationNavSpinnerItem(int itemId, String title,
                                          List<?> objectList, BadgesService.BadgeType badgeType) {
            super();
            this.itemId = itemId;
            this.title = title;
            this.objectList = objectList;
            this.badgeType = badgeType;
        }

        public int getItemId() {
            return itemId;
        }

        @Override
        public String toString() {
            return title;
        }

        public List<?> getObjectList() {
            return objectList;
        }

        /**
         * The setter accepts only List<Object>, although the field takes any list type.
         */
        public void setObjectList(List<Object> objectList) {
            this.objectList = objectList;
        }

        public BadgesService.BadgeType getBadgeType() {
            return badgeType;
        }

        public void setBadgeType(BadgesService.BadgeType badgeType) {
            this.badgeType = badgeType;
        }

    }

    /**
     * Opens the v2 message view with its details passed as strings in a bundle, and adds it to the
     * back stack.
     */
    private void viewV2Message(NotificationsV2 notificationsV2, boolean allowReply) {
        String message = notificationsV2.getNotificationHTML();

        // get the details for the sender
        String displayName = notificationsV2.getInstigatorDetails().getFirstName() + " " + notificationsV2.getInstigatorDetails().getLastName();

        Bundle b = new Bundle();
        b.putString("USER_DISPLAY_NAME", displayName);
        b.putString("TIME_PERIOD_KEY", DateUtils.formatSimpleDate(notificationsV2.getUpdated()));
        b.putString("MESSAGE", message);
        b.putBoolean("ALLOW_REPLY", allowReply);
        // A thread id is added only when the key is a Number, as its int value in string form; for
        // example 42L becomes "42".
        if (notificationsV2.getThreadKey() instanceof Number) {
            b.putString("THREAD_ID", String.valueOf(((Number) notificationsV2.getThreadKey()).intValue()));
        }
        NavigationItem mi = new NavigationItem(ViewMessageV2Fragment.class, getString(R.string.message_placeholder));
        mi.setBundle(b);
        mi.setAddToBackStack(true);
        activityHelper.replaceFragment(getActivity(), mi);
        // Records this fragment as the target on the navigation item. This fragment implements the
        // view-message callbacks that reload the lists.
        mi.setTargetFragment(this, 0);


    }

    /**
     * Passes the whole thread container as a Serializable, so the message view receives the data
     * already loaded here.
     */
    private void viewMessage(MessageThreadContainer mc, boolean allowReply) {
        Bundle b = new Bundle();
        b.putSerializable("MESSAGE", mc);
        b.putBoolean("ALLOW_REPLY", allowReply);
        NavigationItem mi = new NavigationItem(ViewMessageFragment.class, getString(R.string.message_placeholder));
        mi.setBundle(b);
        mi.setAddToBackStack(true);
        activityHelper.replaceFragment(getActivity(), mi);
        mi.setTargetFragment(this, 0);
    }

    @Override
    public void onRefresh() {
        // A swipe refresh reloads the feed and the sections.
        loadV2Notifications();
        // Unlike onUpdateMessages, this does not set the refreshing state itself; the feed
        // callbacks end it.
        getLoaderManager().restartLoader(NOTIFICATIONS_LOADER_ID, null, this);
    }
}
