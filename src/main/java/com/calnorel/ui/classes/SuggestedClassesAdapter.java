/*
 * Shows suggested classes or instructors as rows that allow a single choice. Each SuggestedItem
 * carries its own checked flag, and binding sets the title color and check mark from that flag. A
 * row tap clears every flag and marks the tapped item. It also records the item's id and title for
 * getSelectedItemId and getSelectedItemName, and logs an analytics event whose label depends on
 * the AdapterType. Divider draws a line under each visible row.
 */
package com.calnorel.ui.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.SbApplication;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

import java.util.List;

public class SuggestedClassesAdapter extends  RecyclerView.Adapter<SuggestedClassesAdapter.ViewHolder> {

    private Context context;
    private List<SuggestedItem> items;
    /**
     * Starts at -1, so a negative value means no row has been tapped yet; after a tap it holds the
     * tapped item's id.
     */
    private int selectedItemId;
    private String selectedItemName;
    private AdapterType adapterType;


    /**
     * Keeps the row's title and check views, found once in the constructor, so binding does not
     * repeat the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView check;
        private View itemView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            title = (TextView) view.findViewById(R.id.title);
            check = (ImageView) view.findViewById(R.id.check);
        }
    }

    /**
     * Keeps the caller's list reference itself, so the checked flags set by taps are written into
     * those same items.
     */
    SuggestedClassesAdapter(Context context, List<SuggestedItem> items, AdapterType adapterType) {
        this.context = context;
        this.items = items;
        this.adapterType = adapterType;
        selectedItemId = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_suggested_classes, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final SuggestedItem item = items.get(position);
        holder.title.setText(item.getTitle());
        if (item.isChecked()) {
            holder.title.setTextColor(context.getResources().getColor(R.color.blue));
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.check.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetCheckmarks clears all flags and asks for a full rebind. The tapped row is
                // then styled directly so it changes at once, and its flag is set so the later
                // rebind keeps it checked.
                resetCheckmarks();
                selectedItemId = item.getId();
                selectedItemName = item.getTitle();
                holder.title.setTextColor(context.getResources().getColor(R.color.blue));
                holder.check.setVisibility(View.VISIBLE);
                items.get(position).setChecked(true);

                // Both cases send the same action; only the label tells a class tap from an
                // instructor tap.
                switch (adapterType) {
                    case CLASS:
                        ((SbApplication) context.getApplicationContext())
                                .sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS,
                                        EventAction.clicked_prompt_class,
                                        "classes_found", 0L);
                        break;
                    case INSTRUCTOR:
                        ((SbApplication) context.getApplicationContext())
                                .sendGoogleAnalyticsEvent(EventCategory.JOIN_CLASS,
                                        EventAction.clicked_prompt_class,
                                        "classes_found_instructor", 0L);
                        break;
                    default:
                        // Shouldn't get here
                        break;
                }
            }
        });
    }

    /**
     * Get the item count.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Reset all checkmarks.
     */
    private void resetCheckmarks() {
        // Clears every item, not only the previous selection, and then notifyDataSetChanged
        // rebinds all rows.
        for (SuggestedItem item : items) {
            item.setChecked(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Get the selected item id.
     */
    int getSelectedItemId() {
        return selectedItemId;
    }

    String getSelectedItemName() {
        return selectedItemName;
    }

    /**
     * Separates rows in recycler view with a line.
     */
    public static class Divider extends RecyclerView.ItemDecoration {
        private Drawable divider;

        Divider(Drawable divider) {
            this.divider = divider;
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the parent's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height. For example, a child ending at 120 with bottom
                // margin 0 and a drawable 1 pixel tall gets a divider from 120 to 121.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Container for suggestions
     */
    public static class SuggestedItem {
        private String title;
        /**
         * Starts false, so a new item is unchecked until a tap sets it.
         */
        private boolean isChecked;
        private int id;

        SuggestedItem(String title, int id) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public int getId() {
            return id;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /**
     * Selects the analytics label for a tap: CLASS sends classes_found and INSTRUCTOR sends
     * classes_found_instructor.
     */
    public enum AdapterType {
        CLASS,
        INSTRUCTOR
    }
}
