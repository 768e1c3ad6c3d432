/*
 * Drives a RecyclerView that mixes search results, section headers, recent and trending queries,
 * view-more rows and footers in one list of plain Objects. getItemViewType maps each object's
 * runtime class to a view type, and onCreateViewHolder picks the layout for that type. The
 * ViewHolder constructor then looks up the views that layout carries, and onBindViewHolder fills
 * them using the same instanceof tests. Deck, folder, class and person results are drawn by the
 * subclass through setSearchResultView, into the one layout that getSearchResultLayout names. Taps
 * on a row and taps on its second-item area both go to one listener set per adapter.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.user.UserDisplayV2;
import com.calnorel.R;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ClassResultsBaseAdapter extends RecyclerView
        .Adapter<ClassResultsBaseAdapter.ViewHolder> {

    private static final String TAG = "ClassResultsBaseAdapter";

    /**
     * Result view types use 10 to 12, apart from the row types 0 to 5 and the codes 222 and 333,
     * so getItemViewType can return any of them without two kinds of row sharing a code.
     */
    private final static int PEOPLE_TYPE_ITEM = 12;

    private final static int CLASSES_TYPE_ITEM = 11;

    private final static int DECKS_TYPE_ITEM = 10;

    /**
     * Backing list held by reference, not copied. Its order is the display order, and the position
     * passed to every callback indexes into it.
     */
    protected List<Object> resultList;

    /**
     * Used only to resolve the load_more string for view-more rows.
     */
    private final Context mContext;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_MORE = 1;
    private static final int VIEW_TYPE_RECENT = 2;
    private static final int VIEW_TYPE_RESULT = 3;
    private static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_TRENDING = 5;
    private static final int TYPE_ITEM = 333;
    /**
     * Returned by getItemViewType for positions past the end of resultList. onCreateViewHolder has
     * no branch for it, so it gets the generic result layout.
     */
    private static final int TYPE_FOOTER = 222;

    /**
     * Held per adapter instance, so each adapter reports clicks to its own listener.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * Class name written into a footer's class_name_tv. The footer text is left as it is while
     * this string is empty.
     */
    private String thisClassStr = "";
    /**
     * Footer views indexed by their offset past the end of resultList. With 5 results, position 6
     * binds against footers.get(1).
     */
    private List<View> footers = new ArrayList<>();

    /**
     * Package-private, so only adapters in this package can extend it.
     */
    ClassResultsBaseAdapter(Context context, List<Object> results) {
        resultList = results;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v;
        if (viewType == DECKS_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(getSearchResultLayout(), parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == CLASSES_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(getSearchResultLayout(), parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == PEOPLE_TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(getSearchResultLayout(), parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == VIEW_TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_item_searchheader, parent, false);
            return new ViewHolder(v, viewType);
        } else if (viewType == VIEW_TYPE_RECENT) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_searchresult_recent_trending,
                            parent,
                            false);
            return new ViewHolder(v, viewType);
        } else if (viewType == VIEW_TYPE_TRENDING) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recyc_item_searchresult_recent_trending,
                            parent,
                            false);
            return new ViewHolder(v, viewType);
        } else if (viewType == VIEW_TYPE_FOOTER) {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycview_item_footer, parent, false);
            return new ViewHolder(v, viewType);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_item_searchresult_generic, parent, false);
            return new ViewHolder(v, viewType);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions beyond the results are treated as footer slots, bound from footers by their
        // offset past the end.
        if (position >= resultList.size()) {
            prepareHeaderFooterOnly(holder, footers.get(position - resultList.size()));
            return;
        }

        Object result = resultList.get(position);

        // This allows multiple view types used in a single adapter
        if (result instanceof DocumentDisplay) {
            // When the subclass does not handle the object, the texts are blanked so a recycled
            // holder does not keep the previous row's data. secondItemText1 is cleared here
            // because deck holders are the only ones that look it up.
            if (!setSearchResultView(result, holder, position)) {
                holder.titleText.setText("");
                holder.descriptionText1.setText("");
                holder.descriptionText2.setText("");
                holder.secondItemText1.setText("");
            }
        } else if (result instanceof FolderDisplayV2) {
            if (!setSearchResultView(result, holder, position)) {
                holder.titleText.setText("");
                holder.descriptionText1.setText("");
                holder.descriptionText2.setText("");
                holder.secondItemText1.setText("");
            }
        } else if (result instanceof FamilyDisplay) {
            // Class and person holders never look up secondItemText1, so only three texts are
            // cleared.
            if (!setSearchResultView(result, holder, position)) {
                holder.titleText.setText("");
                holder.descriptionText1.setText("");
                holder.descriptionText2.setText("");
            }
        } else if (result instanceof UserDisplayV2) {
            if (!setSearchResultView(result, holder, position)) {
                holder.titleText.setText("");
                holder.descriptionText1.setText("");
                holder.descriptionText2.setText("");
            }
        } else if (result instanceof SearchResultLoader.SearchResultHeader) {
            //multiuse
            SearchResultLoader.SearchResultHeader search = (SearchResultLoader.SearchResultHeader) result;
            holder.titleText.setText(search.getHeader());
        } else if (result instanceof SearchResultLoader.SearchResultFooter) {
            SearchResultLoader.SearchResultFooter search = (SearchResultLoader.SearchResultFooter) result;
            holder.titleText.setText(search.getFooter());
            // Footer rows hide the first description and reuse the view-more icon.
            holder.descriptionText1.setVisibility(View.GONE);
            holder.image.setImageResource(R.drawable.ic_search_more);
        } else if (result instanceof RecentSearch) {
            //Recent & Trending: 
            RecentSearch search = (RecentSearch) result;
            holder.titleText.setText(search.getQuery());
        } else if (result instanceof HomeworkHelpTrending) {
            //Recent & Trending:
            HomeworkHelpTrending search = (HomeworkHelpTrending) result;
            holder.titleText.setText(search.getQuestion());
        } else if (result instanceof SearchResultLoader.SearchResultMore) {
            // View more
            SearchResultLoader.SearchResultMore search = (SearchResultLoader.SearchResultMore) result;
            holder.titleText.setText((search.getName()));
            // A row with more to load shows the load_more text and restores the title's saved
            // layout params. This undoes the centering that a recycled holder may carry over from
            // a no-more row.
            if (search.hasMore()) {
                holder.descriptionText1.setText(mContext.getString(R.string.load_more));
                if (holder.originalTitleParams != null) {
                    holder.titleText.setLayoutParams(holder.originalTitleParams);
                }
            } else {
                holder.descriptionText1.setText("");
                // The original params are captured once, before the first override, so a later row
                // that has more can restore them.
                if (holder.originalTitleParams == null) {
                    holder.originalTitleParams = holder.titleText.getLayoutParams();
                }
                // Copies the current params and adds vertical centering to the right of the image,
                // so the lone title sits mid-row when no description is shown.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(holder
                        .titleText.getLayoutParams());
                p.addRule(RelativeLayout.CENTER_VERTICAL);
                p.addRule(RelativeLayout.RIGHT_OF, R.id.searchItemImage);
                holder.titleText.setLayoutParams(p);
            }
            holder.image.setImageResource(R.drawable.ic_search_more);
        } else {
            // Unknown objects leave the holder untouched and are only logged.
            Log.d(TAG, "Logging: onBindViewHolder unused object ");
        }
    }

    /**
     * Writes thisClassStr into the footer's class_name_tv only if that view exists and the string
     * is non-empty. The holder itself is not changed.
     */
    private void prepareHeaderFooterOnly(final ViewHolder holder, View footerView) {
        TextView textView = (TextView) footerView.findViewById(R.id.class_name_tv);
        if (textView != null && !StringUtils.isNullOrEmpty(thisClassStr)) {
            textView.setText(thisClassStr);
        }
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns TYPE_FOOTER past the end of resultList. Document and folder results share
        // DECKS_TYPE_ITEM, and any unmatched object gets VIEW_TYPE_RESULT.
        if (position >= resultList.size()) {
            return TYPE_FOOTER;
        }

        Object result = resultList.get(position);

        if (result instanceof DocumentDisplay) {
            return DECKS_TYPE_ITEM;
        } else if (result instanceof FolderDisplayV2) {
            return DECKS_TYPE_ITEM;
        } else if (result instanceof FamilyDisplay) {
            return CLASSES_TYPE_ITEM;
        } else if (result instanceof UserDisplayV2) {
            return PEOPLE_TYPE_ITEM;
        } else if (result instanceof SearchResultLoader.SearchResultHeader) {
            return VIEW_TYPE_HEADER;
        } else if (result instanceof RecentSearch) {
            return VIEW_TYPE_RECENT;
        } else if (result instanceof HomeworkHelpTrending) {
            return VIEW_TYPE_TRENDING;
        } else if (result instanceof SearchResultLoader.SearchResultFooter) {
            return VIEW_TYPE_FOOTER;
        } else if (result instanceof SearchResultLoader.SearchResultMore) {
            return VIEW_TYPE_MORE;
        } else {
            // Defaults to result
            return VIEW_TYPE_RESULT;
        }
    }

    /**
     * The subclass fills the holder for a deck, folder, class or person result. It returns false
     * when it does not handle the object, which makes onBindViewHolder blank the texts.
     */
    protected abstract boolean setSearchResultView(final Object deck, ViewHolder holder, int position);

    /**
     * Layout resource inflated for all three result view types, so it must carry the ids the
     * ViewHolder looks up for each of them.
     */
    protected abstract int getSearchResultLayout();

    /**
     * onItemClick fires for taps on the row and onSecondItemClick for taps on the second-item
     * area. Both receive the holder's position.
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onSecondItemClick(View view, int position);
    }

    /**
     * Sets the listener for this adapter instance only.
     */
    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * Fields start from the ids common to all rows. findViewById returns null for an id a layout
     * lacks, so which fields are usable depends on the view type.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public ImageView image;
        public TextView titleText;
        public TextView descriptionText1;

        TextView descriptionText2;

        TextView secondItemText1;

        TextView secondItemText2;

        TextView titleText2;

        TextView initialsText;


        LinearLayout saveToDeckButton;

        ImageView saveToDeckButtonImage;

        RelativeLayout secondItemRelativeLayout;

        /**
         * Title layout params saved before a view-more row first recenters the title. Null until
         * then.
         */
        ViewGroup.LayoutParams originalTitleParams;

        public ViewHolder(View v, int viewType) {
            super(v);
            image = (ImageView) v.findViewById(R.id.searchItemImage);
            titleText = (TextView) v.findViewById(R.id.searchItemTitleText);
            descriptionText1 = (TextView) v.findViewById(R.id.searchItemDescriptionText1);
            descriptionText2 = (TextView) v.findViewById(R.id.searchItemDescriptionText2);
            secondItemRelativeLayout = (RelativeLayout) v.findViewById(R.id.searchItemRelativeLayout2);
            // The whole row reports its taps through onClick.
            v.setOnClickListener(this);
            // Deck layouts must contain searchItemRelativeLayout2, because it is given a click
            // listener here without a null check.
            if (viewType == DECKS_TYPE_ITEM) {
                titleText2 = (TextView) v.findViewById(R.id.searchItemTitleText2);
                initialsText = (TextView) v.findViewById(R.id.searchItemInitials);
                secondItemRelativeLayout = (RelativeLayout) v.findViewById(R.id.searchItemRelativeLayout2);
                secondItemText1 = (TextView) v.findViewById(R.id.searchItemAuthorName);
                secondItemRelativeLayout.setOnClickListener(this);
            } else if (viewType == CLASSES_TYPE_ITEM) {
                // Class layouts may lack the second area, hence the null check before adding the
                // listener.
                if (secondItemRelativeLayout != null) {
                    secondItemRelativeLayout.setOnClickListener(this);
                }
            } else if (viewType == PEOPLE_TYPE_ITEM) {
                initialsText = (TextView) v.findViewById(R.id.searchItemInitials);
            } else if (viewType == VIEW_TYPE_HEADER) {
                // Header layouts use their own id for the title, which replaces the common lookup.
                titleText = (TextView) v.findViewById(R.id.searchHeaderText);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                // footer needs no extra views
            } else if (viewType == VIEW_TYPE_RECENT) {
                // Recent and trending rows use a different id for the description.
                descriptionText1 = (TextView) v.findViewById(R.id.searchItemDescriptionText);
            } else if (viewType == VIEW_TYPE_TRENDING) {
                descriptionText1 = (TextView) v.findViewById(R.id.searchItemDescriptionText);
            } else {
                Log.d(TAG, "Logging: ViewHolder viewType not recognized " + viewType);
            }
        }

        @Override
        public void onClick(View v) {
            // Compares view ids to tell a tap on the second area from a tap on the row. A
            // second-area tap passes the clicked view, while a row tap is reported as itemView.
            if (mItemClickListener != null) {
                if (secondItemRelativeLayout != null && v.getId() == secondItemRelativeLayout
                        .getId()) {
                    mItemClickListener.onSecondItemClick(v, getPosition());
                } else {
                    mItemClickListener.onItemClick(itemView, getPosition());
                }
            }
        }
    }
}
