/*
 * Gathers everything the notifications area needs in one background load: notifications and
 * reminders, sent, archived and inbox message threads, classmates, the user's groups and badges.
 * load() makes these server calls one after another and packs the results into a fresh
 * NotificationsResult. Any SbException from one of the calls stops the load and propagates, so no
 * partial result is returned. The result's getters replace a missing value with an empty list or a
 * new Badges object, so consumers never receive null from them.
 */
package com.calnorel.loader;

import android.content.Context;

import com.sb.data.client.message.MessageThreadContainer;
import com.sb.data.client.message.notification.NotificationBase;
import com.sb.data.client.message.reminders.ReminderDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.notifications.Badges;
import com.sb.data.client.notifications.NotificationsBundle;
import com.sb.data.client.user.UserContainer;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.Badge;
import com.calnorel.openapi.Classmates;
import com.calnorel.openapi.Messages;
import com.calnorel.openapi.Notifications;
import com.calnorel.openapi.Users;

import java.util.ArrayList;
import java.util.List;

public class NotificationsLoader extends
        SbAsyncTaskLoader<NotificationsLoader.NotificationsResult> {

    private static final String TAG = "NotificationsLoader";

    private final String token;

    /**
     * Holds one load's results. As an inner class, each instance is tied to the loader that
     * created it. Setters store the given reference as is, including null.
     */
    public class NotificationsResult {

        private List<NotificationBase> notificationList;

        private List<MessageThreadContainer> sentMessagesList;
        
        private List<MessageThreadContainer> archivedMessagesList;
        
        private List<MessageThreadContainer> inboxMessageList;
        
        private List<UserDisplay> classmatesList;
        
        private List<ReminderDisplay> reminderDisplayList;
        
        private Badges mBadges;

        /**
         * @return the notificationList
         */
        public List<NotificationBase> getNotificationList() {
            // An empty list is created when nothing or null was set, for example when the bundle
            // had no notifications. The same list is kept and returned on later calls. Every list
            // getter below follows this rule.
            if (notificationList == null) {
                notificationList = new ArrayList<NotificationBase>();
            }
            return notificationList;
        }

        /**
         * @param notificationList the notificationList to set
         */
        public void setNotificationList(List<NotificationBase> notificationList) {
            this.notificationList = notificationList;
        }

        /**
         * @return the sentMessagesList
         */
        public List<MessageThreadContainer> getSentMessagesList() {
            if (sentMessagesList == null) {
                sentMessagesList = new ArrayList<MessageThreadContainer>();
            }
            return sentMessagesList;
        }

        /**
         * @param sentMessagesList the sentMessagesList to set
         */
        public void setSentMessagesList(List<MessageThreadContainer> sentMessagesList) {
            this.sentMessagesList = sentMessagesList;
        }

        /**
         * @return the archivedMessagesList
         */
        public List<MessageThreadContainer> getArchivedMessagesList() {
            if (archivedMessagesList == null) {
                archivedMessagesList = new ArrayList<MessageThreadContainer>();
            }
            return archivedMessagesList;
        }

        /**
         * @param archivedMessagesList the archivedMessagesList to set
         */
        public void setArchivedMessagesList(List<MessageThreadContainer> archivedMessagesList) {
            this.archivedMessagesList = archivedMessagesList;
        }

        /**
         * @return the inboxMessageList
         */
        public List<MessageThreadContainer> getInboxMessageList() {
            if (inboxMessageList == null) {
                inboxMessageList = new ArrayList<MessageThreadContainer>();
            }
            return inboxMessageList;
        }

        /**
         * @param inboxMessageList the inboxMessageList to set
         */
        public void setInboxMessageList(List<MessageThreadContainer> inboxMessageList) {
            this.inboxMessageList = inboxMessageList;
        }

        public void setClassmatesList(List<UserDisplay> classmatesList) {
            this.classmatesList = classmatesList;
        }
        
        public List<UserDisplay> getClassmatesList() {
            if (classmatesList == null) {
                classmatesList = new ArrayList<UserDisplay>();
            }
            return classmatesList;
        }
        
        /**
         * @return the reminderDisplayList
         */
        public List<ReminderDisplay> getReminderDisplayList() {
            if (reminderDisplayList == null) {
                reminderDisplayList = new ArrayList<ReminderDisplay>();
            }
            return reminderDisplayList;
        }

        /**
         * @param reminderDisplayList the reminderDisplayList to set
         */
        public void setReminderDisplayList(List<ReminderDisplay> reminderDisplayList) {
            this.reminderDisplayList = reminderDisplayList;
        }
        
        /**
         * Filled from the groups of the full user record; it stays empty when the user lookup
         * returns null.
         */
        private List<GroupUserProfile> groupList;
        
        public void setGroupList(List<GroupUserProfile> list) {
            groupList = list;
        }
        
        public List<GroupUserProfile> getGroupList() {
            if (groupList == null) {
                groupList = new ArrayList<GroupUserProfile>();
            }
            return groupList;
        }
        
        /**
         * @param badges the Badges to set
         */
        public void setBadges(Badges badges) {
        	mBadges = badges;
        }
        /**
         * @return the Badges
         */
        public Badges getBadges() {
            // Covers the case where Badge.getBadges returned null, since load stores that value
            // without checking it.
            if (mBadges == null) {
            	mBadges = new Badges();
            }
            return mBadges;
        }
    }

    /**
     * Replaced by a new instance on every load, so a result handed out earlier is not changed by
     * later loads.
     */
    NotificationsResult notificationsResult;

    public NotificationsLoader(Context context, String token) {
        super(context);
        this.token = token;
    }

    @Override
    public NotificationsResult load() throws SbException {
        notificationsResult = new NotificationsResult();
        
        NotificationsBundle notifBundle = Notifications.getNotifications(token);
        
        // A null bundle leaves notifications and reminders unset, and their getters then return
        // empty lists.
        if (notifBundle != null) {
        	notificationsResult.setNotificationList(notifBundle.getNotifications());
        	notificationsResult.setReminderDisplayList(notifBundle.getReminders());
        }
        // Each thread list is stored only when it is non-null; otherwise the getter's empty-list
        // default applies.
        List<MessageThreadContainer> sentMessageThreads = Messages.findSentThreads(token);
       
        if (sentMessageThreads != null) {
        	notificationsResult.setSentMessagesList(sentMessageThreads);
        }
        List<MessageThreadContainer> archivedMessageThreads = Messages.findArchivedThreads(token);
        
        if (archivedMessageThreads != null) {
        	notificationsResult.setArchivedMessagesList(archivedMessageThreads);
        }
        
        List<MessageThreadContainer> inboxMessageThreads = Messages.findThreads(token);
       
        if (inboxMessageThreads != null) {
        	notificationsResult.setInboxMessageList(inboxMessageThreads);
        }
        
        List<UserDisplay> classmatesList = Classmates.findClassmates(token);
       
        if (classmatesList != null) {
        	notificationsResult.setClassmatesList(classmatesList);
        }
        
        // Groups come from the full user record rather than from a separate call.
        UserContainer userContainer = Users.getUser(token);
       
        if (userContainer != null) {
        	notificationsResult.setGroupList(userContainer.getGroups());
        }
        // Stored without a null check; getBadges() falls back to a newly constructed Badges when
        // this is null.
        notificationsResult.setBadges(Badge.getBadges(token));
        
       
        return notificationsResult;
    }

    
}
