/*
 * Provides the section picker in the action bar. The closed view renders the title of the stored
 * selected section with the action-bar layout. Each dropdown row renders its own title and, for
 * badge-typed items, a count read from PreferenceUtils each time the row is inflated. The fragment
 * refreshes those counts by storing new values and calling notifyDataSetChanged. The selection is
 * kept in this adapter rather than taken from the spinner's position argument.
 */
package com.calnorel.ui.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.badge.BadgesService;
import com.calnorel.ui.adapter.ISbSpinnerAdapter;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

public class NotificationListSpinnerAdapter extends ArrayAdapter<NotificationsFragment.NotificationNavSpinnerItem> implements ISbSpinnerAdapter {
    private final Context context;
    /**
     * Position drawn in the closed spinner. It starts at 0, the first item, and changes only
     * through setSelectedIndex.
     */
    private int selectedIndex;

    public NotificationListSpinnerAdapter(Context context,
                                   List<NotificationsFragment.NotificationNavSpinnerItem> items) {
        // Layout resource 0 is passed because both views are inflated by getNavigationView, not by
        // ArrayAdapter's default view code.
        super(context, 0, items);
        this.context = context;
        selectedIndex = 0;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        // Dropdown rows use their own position, so every section is listed with its own badge.
        return getNavigationView(position, R.layout.nav_spinner_item_notification_dropdown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position argument is ignored in favour of selectedIndex, so the closed spinner shows
        // the section the fragment last selected.
        return getNavigationView(selectedIndex, R.layout.nav_spinner_item_notification_actionbar);
    }

    private View getNavigationView(int position, int layout) {
        // An out-of-range position gives null instead of a view, for example selectedIndex 0 while
        // the item list is empty.
        if (position < 0 || position >= getCount()) {
            return null;
        }
        NotificationsFragment.NotificationNavSpinnerItem navigationItem = getItem(position);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated with no parent on every call, and convertView is not reused.
        View view = inflater.inflate(layout, null);
        TextView textView = (TextView) view
                .findViewById(R.id.navigation_item_textview);
        textView.setText(navigationItem.toString());
        // show the notification if it is the dropdown item
        if (layout == R.layout.nav_spinner_item_notification_dropdown) {
            TextView notificationTextView = (TextView) view
                    .findViewById(R.id.navigation_item_notification);

            BadgesService.BadgeType badgeType = navigationItem.getBadgeType();
            // If the layout has no badge view or the item's badge type is null, the badge stays as
            // the layout inflated it.
            if (notificationTextView != null && badgeType != null) {
                switch(badgeType) {
                    case NONE:
                        notificationTextView.setVisibility(View.GONE);
                        break;
                    case UNREAD_MESSAGES:
                        // The count is read at inflate time: 3 unread shows "3", while 0 or a
                        // negative count hides the badge.
                        int unread = PreferenceUtils.getUnreadMessageCount();
                        if (unread > 0) {
                            notificationTextView.setText(String.valueOf(unread));
                            notificationTextView.setVisibility(View.VISIBLE);
                        } else {
                            notificationTextView.setVisibility(View.GONE);
                        }
                        break;
                    case OVERDUE_REMINDER:
                        int overdue = PreferenceUtils.getOverdueRemindersCount();
                        if (overdue > 0) {
                            notificationTextView.setText(String.valueOf(overdue));
                            notificationTextView.setVisibility(View.VISIBLE);
                        } else {
                            notificationTextView.setVisibility(View.GONE);
                        }
                        break;
                }

            }
        }
        return view;
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        // Out-of-range values are ignored. With six items, passing -1 or 6 keeps the previous
        // selection.
        if (selectedIndex >=0 && selectedIndex < this.getCount()) {
            this.selectedIndex = selectedIndex;
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
