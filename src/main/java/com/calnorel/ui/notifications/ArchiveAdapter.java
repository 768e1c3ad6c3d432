/*
 * Lists message threads, one row per thread. Each row shows the thread's subject and, when the
 * thread has messages, the first message's sender and sent date. getView reuses rows through the
 * ArchiveViewHolder kept in each view's tag and builds a holder only when a new row is inflated.
 */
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

public class ArchiveAdapter extends ArrayAdapter<MessageThreadContainer> {
	
	public ArchiveAdapter(Context context, List<MessageThreadContainer> messages) {
		// Resource 0 is passed since rows are inflated in getView.
		super(context, 0, messages);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageThreadContainer message = getItem(position);
		
		ArchiveViewHolder holder;
		
		if (convertView == null) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(getContext())
					.inflate(R.layout.listview_item_notifications_archive, parent, false);
			holder = ArchiveViewHolder.create(view);
			view.setTag(holder);
		} else {
			holder = (ArchiveViewHolder) convertView.getTag();
		}
		
		// Date and sender are taken from the first message of the thread
		List<?> msgList = message.getMessages();

		// For a thread with a null or empty message list, date and sender are cleared so the
		// recycled row shows no earlier values; the subject is always updated.
		if (msgList != null && msgList.size() > 0) {
			// The element is cast to MessageContainer, so index 0 must hold that type or this
			// throws ClassCastException.
			MessageContainer messageContainer = (MessageContainer) msgList.get(0);
			String date = DateUtils.formatSimpleDate(messageContainer.getMessage().getDateSent());
			holder.date.setText(date);
			holder.sender.setText(messageContainer.getSender().getDisplayName());
		} else {
			holder.date.setText("");
			holder.sender.setText("");
		}
		holder.subject.setText(message.getSubject());
		
		return holder.rootView;
	}
			
	static class ArchiveViewHolder {
		public final LinearLayout rootView;
		public final TextView subject, sender, date;
		
		private ArchiveViewHolder(LinearLayout rootView, TextView subject, TextView sender, TextView date) {
			this.rootView = rootView;
			this.subject = subject;
			this.sender = sender;
			this.date = date;
		}
		
		/**
		 * Looks up the three text views once when a row is inflated; a layout missing one of these
		 * ids leaves that field null.
		 */
		public static ArchiveViewHolder create(LinearLayout rootView) {
			TextView subject = (TextView) rootView.findViewById(R.id.subject);
			TextView sender = (TextView) rootView.findViewById(R.id.sender);
			TextView date = (TextView) rootView.findViewById(R.id.date);
			
			return new ArchiveViewHolder(rootView, subject, sender, date);
		}		
	}
}
