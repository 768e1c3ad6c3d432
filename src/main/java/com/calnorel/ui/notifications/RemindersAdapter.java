/*
 * Draws each reminder as its document name plus either its scheduled date or an overdue label.
 * Rows are recycled through a holder stored in the view's tag. The list it draws is the fragment's
 * reminder list, which the fragment edits and then notifies.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sb.data.client.message.reminders.ReminderDisplay;
import com.calnorel.R;
import com.calnorel.util.DateUtils;

import java.util.Date;
import java.util.List;

public class RemindersAdapter extends ArrayAdapter<ReminderDisplay> {
    private static final String TAG = "RemindersAdapter";

    private final Context context;

    public RemindersAdapter(Context context, List<ReminderDisplay> items) {
        // Layout resource 0 is passed because getView inflates its own row layout.
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReminderDisplay item = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            // A new row is inflated against parent without being attached. Its holder goes into
            // the tag, so a recycled row skips the findViewById lookups.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_notifications_reminders, parent, false);
            viewHolder = ViewHolder.create((LinearLayout)convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // sub-item add reminders
        viewHolder.reminderText.setText(item.getDocument().getName());

        viewHolder.dateText.setText(DateUtils.formatSimpleDate(item.getReminder().getTimeScheduled()));
        // display the overdue text if it is overdue
        if (item.getReminder().getTimeScheduled().after(new Date())) {
            viewHolder.dateText.setText(DateUtils.formatSimpleDate(item.getReminder().getTimeScheduled()));
        } else {
            viewHolder.dateText.setText(context.getString(R.string.overdue));
        }

        return viewHolder.rootView;
    }

    // View lookup cache
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final TextView reminderText;
        public final TextView dateText;

        private ViewHolder(LinearLayout rootView, TextView reminderText, TextView dateText) {
            this.rootView = rootView;
            this.reminderText = reminderText;
            this.dateText = dateText;
        }

        /**
         * Looks up both text views once per inflated row. The cast in getView requires the row
         * layout's root to be a LinearLayout.
         */
        public static ViewHolder create(LinearLayout rootView) {
            TextView reminderText = (TextView) rootView.findViewById(R.id.text);
            TextView dateText = (TextView) rootView.findViewById(R.id.date);
            return new ViewHolder(rootView, reminderText, dateText);
        }
    }
}
