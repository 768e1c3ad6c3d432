package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.message.MessageContainer;
import com.sb.data.client.message.MessageThreadContainer;
import com.calnorel.R;
import com.calnorel.util.DateUtils;

import java.util.List;

/**
 * Inbox rows show the subject, and the sender and date of the thread's first message. The subject
 * colour marks unread threads.
 */
public class InboxAdapter extends ArrayAdapter<MessageThreadContainer> {
	private static final String TAG = InboxAdapter.class.getSimpleName();

	public InboxAdapter(Context context, List<MessageThreadContainer> items) {
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		MessageThreadContainer item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.listview_item_notifications_inbox, parent, false);
			holder = ViewHolder.create(layout);
			layout.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		String date;
		// Message 0 is taken as the newest. A thread without messages shows empty date and
		// sender text.
		if (item.getMessages() != null && item.getMessages().size() > 0) {

			MessageContainer newestMessage = item.getMessages().get(0);
			date = DateUtils.formatSimpleDate(newestMessage.getMessage().getDateSent());
			holder.date.setText(date);
			holder.sender.setText(newestMessage.getSender().getDisplayName());
		} else {
			holder.date.setText("");
			holder.sender.setText("");
		}

			// Both branches set the colour, because a recycled row still carries the previous
			// thread's colour.
			if (item.getThread().getUnreadCount() > 0)
				holder.subject.setTextColor(this.getContext().getResources().getColor(R.color.blue));
			else
				holder.subject.setTextColor(this.getContext().getResources().getColor(R.color.rich_black));
		holder.subject.setText(item.getSubject());

		return holder.rootView;
	}

	/**
	 * Recolours a row as read without rebinding it. The view must be a row of this adapter, whose
	 * tag is its holder. A null tag does nothing.
	 */
	public void markRead(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder != null) {
			holder.subject.setTextColor(this.getContext().getResources().getColor(R.color.rich_black));
		}
	}

	private static class ViewHolder {

		public final LinearLayout rootView;
		public final TextView subject, sender, date;

		private ViewHolder(LinearLayout rootView, TextView subject, TextView sender, TextView date) {
			this.rootView = rootView;
			this.subject = subject;
			this.sender = sender;
			this.date = date;
		}

		public static ViewHolder create(LinearLayout v) {
			TextView subject = (TextView) v.findViewById(R.id.subject);
			TextView sender = (TextView) v.findViewById(R.id.sender);
			TextView date = (TextView) v.findViewById(R.id.date);
			return new ViewHolder(v, subject, sender, date);
		}
	}
}
