/*
 * Shows notifications of the NotificationsV2 form, keyed by a type string, in the same row layout
 * as the older activities adapter. getView reuses rows through the holder in the view tag. For
 * CLASSMATE, CONTENT and MESSAGE items it builds a title of the form "From first last on date"
 * from the instigator details and the update time, with the subject as the detail. Any other type
 * string clears both views.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.message.notification.NotificationDisplay;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.notifications.NotificationsV2;
import com.calnorel.R;
import com.calnorel.util.DateUtils;
import com.calnorel.util.Log;

import java.util.List;

/**
 * List Adapter for the activities listview.
 * 
 */
public class ActivitiesAdapterV2 extends ArrayAdapter<NotificationsV2> {
	/** Tag for class */
	private static final String TAG = "ActivitiesAdapterV2";
	private final Context mContext;
	List<GroupUserProfile> groups;
	

	/**
	 * Primary constructor, requires a context, a list of notifications and the user's groups.
	 *
	 * @param context - Context that the list is associated with
	 */
	public ActivitiesAdapterV2(Context context, List<NotificationsV2> notifications, List<GroupUserProfile> groupList) {
		// No layout id is needed here, since each row is inflated in getView.
		super(context, 0, notifications);
		this.groups = groupList;
		this.mContext = context;
		// Logs the group list once for each adapter built.
		Log.d(TAG, "Logging: ActivitiesAdapterV2 " + groups);
	}

	/**
	 * Method responsible for elements in the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NotificationsV2 notification1 = getItem(position);
		
		
		ActivitiesViewHolder holder;

		if (convertView == null) {
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_notifications_activity, parent, false);
			holder = ActivitiesViewHolder.create(view);
			view.setTag(holder);
		} else {
			holder = (ActivitiesViewHolder) convertView.getTag();
		}
		
		// String cases match exactly, so a type that differs only in letter case falls to the
		// default branch and shows an empty row.
		switch (notification1.getType()) {
		case "CLASSMATE":
			Log.d(TAG, "Logging: notification.getType() " + notification1.getType());
			
			String firstName = notification1.getInstigatorDetails().getFirstName();
			// A missing last name becomes an empty string rather than "null". For first name Ana
			// with no last name, the title reads "From Ana  on " plus the date, with two spaces.
			String lastName = (notification1.getInstigatorDetails().getLastName() == null) ? "" : notification1.getInstigatorDetails().getLastName();
			String dateOfNotification = DateUtils.formatSimpleDate(notification1.getUpdated());
			holder.textViewTitle.setText("From " + firstName + " " + lastName + " on " + dateOfNotification);
			String subject = notification1.getSubject();
			// When the subject is null, the detail is blanked.
			if (subject != null) {
				holder.textViewDetail.setText(subject);
			} else {
				holder.textViewDetail.setText("");
			}
			
			return holder.rootView;
			
		case "CONTENT":
			
			// CONTENT rows are filled only when a subject is present; otherwise both fields are
			// blanked.
			if(notification1.getSubject() != null) {
				String firstName1 = notification1.getInstigatorDetails().getFirstName();
				String lastName1 = (notification1.getInstigatorDetails().getLastName() == null) ? "" : notification1.getInstigatorDetails().getLastName();
				String dateOfNotification1 = DateUtils.formatSimpleDate(notification1.getUpdated());
				String subject1 = notification1.getSubject();
				
				holder.textViewTitle.setText("From " + firstName1 + " " + lastName1 + " on " + dateOfNotification1);
				notification1.getNotificationHTML();
				holder.textViewDetail.setText(subject1);
				Object receiverGroup = notification1.getReceiverGroup();
				Log.d(TAG, "Logging: groupName " + receiverGroup);
			} else {
				holder.textViewDetail.setText("");
				holder.textViewTitle.setText("");
			}
			
			return holder.rootView;
		case "MESSAGE":
			String subject2 = notification1.getSubject();
			String firstName2 = notification1.getInstigatorDetails().getFirstName();
			String lastName2 = (notification1.getInstigatorDetails().getLastName() == null) ? "" : notification1.getInstigatorDetails().getLastName();
			String dateOfNotification2 = DateUtils.formatSimpleDate(notification1.getUpdated());
			notification1.getNotificationHTML();
			
			holder.textViewTitle.setText("From " + firstName2 + " " + lastName2 + " on " + dateOfNotification2);
			// Unlike the CLASSMATE branch, the subject is passed as returned; a TextView shows
			// null text as empty.
			holder.textViewDetail.setText(subject2);

			return holder.rootView;
			
		default:
			holder.textViewDetail.setText("");
			holder.textViewTitle.setText("");

			return holder.rootView;
		}
	}

	/**
	 * Returns the unique title of the first profile matching the notification's receiver group or
	 * receiver family, or null when none matches.
	 */
	private String getGroupName(NotificationDisplay notification) {
		for (GroupUserProfile g : groups) {
			if (g.getGroupKey().equals(notification.getReceiverGroup()) || g.getGroup().getFamily().equals(notification.getReceiverFamily())) {
				return g.getUniqueTitle();
			}
		}
		return null;
	}

	/**
	 * Holds the row's views so findViewById runs once per inflated row rather than on every
	 * getView call.
	 */
	private static class ActivitiesViewHolder {

		public final RelativeLayout rootView;
		public final TextView textViewTitle;
		public final TextView textViewDetail;

		private ActivitiesViewHolder(RelativeLayout rootView, TextView textViewTitle, TextView textViewDetail) {
			this.rootView = rootView;
			this.textViewTitle = textViewTitle;
			this.textViewDetail = textViewDetail;
		}

		public static ActivitiesViewHolder create(RelativeLayout rootView) {
			TextView textViewTitle = (TextView) rootView.findViewById(R.id.text);
			TextView textViewDetail = (TextView) rootView.findViewById(R.id.detail);

			return new ActivitiesViewHolder(rootView, textViewTitle, textViewDetail);
		}
	}
}
