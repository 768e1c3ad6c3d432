/*
 * Turns each notification into a row with a title and a detail line, both chosen by notification
 * type. getView recycles rows through the holder kept in the view tag, clears both text views,
 * then fills them for CONTENT, MESSAGE or CLASSMATE items; other types leave the row blank. For
 * CONTENT and CLASSMATE rows, getGroupName searches the group profiles given at construction to
 * name the class or course the notification was sent to.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.message.notification.NotificationBase;
import com.sb.data.client.message.notification.NotificationDisplay;
import com.sb.data.client.message.notification.NotificationDoc;
import com.sb.data.client.network.structure.GroupUserProfile;
import com.sb.data.client.user.UserDisplay;
import com.calnorel.R;

import java.util.List;

/**
 * List Adapter for the activities listview.
 * 
 */
public class ActivitiesAdapter extends ArrayAdapter<NotificationBase> {

	private final Context mContext;
	/**
	 * The field holds the caller's list itself, so changes made to that list later show in rows
	 * built afterwards.
	 */
	List<GroupUserProfile> groups;

	/**
	 * Primary constructor, requires a context, a list of notifications and the user's groups.
	 *
	 * @param context - Context that the list is associated with
	 */
	public ActivitiesAdapter(Context context, List<NotificationBase> notifications, List<GroupUserProfile> groupList) {
		// Resource 0 is passed because getView inflates its own row layout.
		super(context, 0, notifications);
		this.groups = groupList;
		this.mContext = context;
	}

	/**
	 * Method responsible for elements in the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NotificationBase notification1 = getItem(position);
		final NotificationDisplay notification = notification1.getNotification();

		ActivitiesViewHolder holder;

		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the list's layout params
			// without adding it to the list.
			RelativeLayout view = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.listview_item_notifications_activity, parent, false);
			holder = ActivitiesViewHolder.create(view);
			view.setTag(holder);
		} else {
			holder = (ActivitiesViewHolder) convertView.getTag();
		}
		
		// Rows are recycled, so both text views are cleared first. A branch that sets nothing,
		// such as a CONTENT item that is not NotificationDoc or has no document, leaves them blank.
		holder.textViewTitle.setText("");
		holder.textViewDetail.setText("");
		switch (notification.getType()) {
		case CONTENT:
			
			if (notification1 instanceof NotificationDoc) {
				NotificationDoc doc = (NotificationDoc) notification1;
				String groupName = null;
				if (doc.getDocument() != null) {
					holder.textViewTitle.setText(doc.getDocument().getName());
					groupName = getGroupName(notification1.getNotification());
					if (groupName != null) {
						// For a DECK document in a group titled "Bio 101" this reads "New
						// flashcard deck in Bio 101"; any other document type is called a note.
						holder.textViewDetail.setText("New " + ((doc.getDocument().getType().equals(DocumentBase.DOC_TYPE.DECK)) ? "flashcard deck" : "note") + " in " + groupName);
					} else {
						holder.textViewDetail.setText("New " + ((doc.getDocument().getType().equals(DocumentBase.DOC_TYPE.DECK)) ? "flashcard deck" : "note"));
					}
	
				}
			}
			return holder.rootView;
		case MESSAGE:
			UserDisplay sender = notification1.getInstigator();
			String senderName = sender.getDisplayName();
			holder.textViewTitle.setText(senderName);
			holder.textViewDetail.setText("New Message");

			return holder.rootView;
			
		case CLASSMATE:
			final UserDisplay userDisplay = notification1.getInstigator();

			// A CLASSMATE item with no instigator keeps the blank title and detail set above.
			if (userDisplay != null) {
				holder.textViewTitle.setText(userDisplay.getDisplayName());
				String groupName = null;
				groupName = getGroupName(notification1.getNotification());
				if (groupName != null) {
					holder.textViewDetail.setText(mContext.getString(R.string.new_classmates_in) + " " + groupName);
				} else {
					holder.textViewDetail.setText(mContext.getString(R.string.new_classmate));
				}
			}
			
			return holder.rootView;
			
		default:
			holder.textViewDetail.setText("");
			holder.textViewTitle.setText("");

			return holder.rootView;
		}
	}

	/**
	 * Returns the unique title of the first profile whose group key equals the notification's
	 * receiver group, or whose group's family equals its receiver family. Null means no match, and
	 * the row then leaves out the " in ..." part.
	 */
	private String getGroupName(NotificationDisplay notification) {
		for (GroupUserProfile g : groups) {
			if (g.getGroupKey().equals(notification.getReceiverGroup()) || g.getGroup().getFamily().equals(notification.getReceiverFamily())) {
				return g.getUniqueTitle();
			}
		}
		return null;
	}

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
			// The title and detail views are looked up once per inflated row and reused for every
			// item that row later shows.
			TextView textViewTitle = (TextView) rootView.findViewById(R.id.text);
			TextView textViewDetail = (TextView) rootView.findViewById(R.id.detail);

			return new ActivitiesViewHolder(rootView, textViewTitle, textViewDetail);
		}
	}
}
