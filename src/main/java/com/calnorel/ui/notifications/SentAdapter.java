/*
 * Draws each sent thread as its subject plus the date and sender of the thread's first message.
 * Rows are reused through a holder kept in the view's tag, so lookups happen once per inflated
 * row. The list it draws belongs to the fragment, which refills it and then notifies this adapter.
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

public class SentAdapter extends ArrayAdapter<MessageThreadContainer> {
    public SentAdapter(Context context, List<MessageThreadContainer> items) {
        // Layout resource 0 is passed because getView inflates its own row layout.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        MessageThreadContainer item = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // New rows are inflated against parent without being attached. Recycled rows come back
            // with their holder in the tag.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_notifications_sent, parent, false);
            viewHolder = ViewHolder.create((LinearLayout)convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Date and sender come from the thread's first message. A thread with no messages shows
        // empty date and sender text.
        if (item.getMessages() != null && item.getMessages().size() > 0) {
            // Only the first message of the thread supplies the date and sender.
            MessageContainer mc = (MessageContainer) item.getMessages().get(0);
            String date = DateUtils.formatSimpleDate(mc.getMessage().getDateSent());
            viewHolder.date.setText(date);
            viewHolder.sender.setText(mc.getSender().getDisplayName());
        } else {
            // Clearing is needed because a recycled row would otherwise keep the date and sender
            // of the thread it showed before.
            viewHolder.date.setText("");
            viewHolder.sender.setText("");
        }
        // The subject is set on every bind, whether or not the thread has messages.
        viewHolder.subject.setText(item.getSubject());

        return viewHolder.rootView;
    }

    // View lookup cache
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView subject;
        public final TextView sender;
        public final TextView date;

        private ViewHolder(LinearLayout rootView, TextView subject, TextView sender, TextView date) {
            this.rootView = rootView;
            this.subject = subject;
            this.sender = sender;
            this.date = date;
        }

        /**
         * Finds the subject, sender and date views once. The row layout's root must be a
         * LinearLayout, because getView casts it.
         */
        public static ViewHolder create(LinearLayout rootView) {
            TextView subject = (TextView) rootView.findViewById(R.id.subject);
            TextView sender = (TextView) rootView.findViewById(R.id.sender);
            TextView date = (TextView) rootView.findViewById(R.id.date);
            return new ViewHolder(rootView, subject, sender, date);
        }
    }
}
