/*
 * Serves as the base adapter for one search result list, where a single list mixes section
 * headers, recent searches, trending questions, "more" rows and typed search results.
 * getItemViewType picks a view type from each element's class. onCreateViewHolder inflates the
 * subclass layout for result types and fixed layouts for the others, and ViewHolder then finds the
 * views that type needs. onBindViewHolder fills the row itself for non-result rows and hands
 * result rows to the subclass's setSearchResultView. Taps go from the holder back through its
 * bound adapter to the listener set with setOnItemClickListener.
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
import com.sb.data.client.document.HomeworkHelpResult;
import com.sb.data.client.document.HomeworkHelpTrending;
import com.sb.data.client.document.storage.FolderDisplayV2;
import com.sb.data.client.network.structure.FamilyDisplay;
import com.sb.data.client.search.RecentSearch;
import com.sb.data.client.user.UserDisplayV2;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.loader.SearchResultLoader;
import com.calnorel.util.StringUtils;

import java.util.List;

abstract class SearchResultBaseAdapter extends RecyclerView.Adapter<SearchResultBaseAdapter.ViewHolder> {
    private static final String TAG = "SearchResultBaseAdapter";
    /**
     * View types for rows that are not search results. They share one int space with the result
     * types 10 to 14 below, so every value must stay distinct.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_MORE = 1;
    private static final int VIEW_TYPE_RECENT = 2;
    private static final int VIEW_TYPE_RESULT = 3;
    private static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_TRENDING = 5;

    /**
     * getItemViewType returns this for a position at or past the list size. onCreateViewHolder has
     * no branch for it, so such a row would get the generic layout.
     */
    private static final int TYPE_FOOTER = 222;
    private static final int TYPE_ITEM = 333;

    /**
     * Each adapter instance keeps its own listener. The static ViewHolder reads it through its
     * bound adapter at click time, so taps before any listener is set are ignored.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Used here only to resolve the load-more string for "more" rows.
     */
    private final Context mContext;

    /**
     * onItemClick reports taps on the whole row. onSecondItemClick reports taps on the row's
     * secondary area (searchItemRelativeLayout2).
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onSecondItemClick(View view, int position);
    }

    /**
     * Fills the holder for one result object. Returning false makes onBindViewHolder blank that
     * row's text fields, so a recycled holder does not show the previous item's text.
     */
    abstract protected boolean setSearchResultView(Object object, ViewHolder holder, int position);
    /**
     * One layout serves all four result types. ViewHolder calls setOnClickListener on
     * searchItemRelativeLayout2 without a null check for the deck and answer types, so this layout
     * must contain that id.
     */
    abstract protected int getSearchResultLayout();

    /**
     * Result view types chosen by getItemViewType. ALL_TYPE_ITEM is matched only in the ViewHolder
     * constructor.
     */
    private static final int DECKS_TYPE_ITEM = 10;
    private static final int CLASSES_TYPE_ITEM = 11;
    private static final int PEOPLE_TYPE_ITEM = 12;
    private static final int ANSWERS_TYPE_ITEM = 13;
    private static final int ALL_TYPE_ITEM = 14;

    private String thisClassStr = "";

    /**
     * This is the caller's own list object, not a copy. Changes the caller makes to it show up on
     * the next bind or count.
     */
    protected List<Object> resultList;

    SearchResultBaseAdapter(Context context, List<Object> resultList) {
        this.resultList = resultList;
        this.mContext = context;
    }

    @Override
    public SearchResultBaseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // All four result types inflate the same layout. The viewType passed to ViewHolder decides
        // which extra views it looks up.
        if (viewType == DECKS_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getSearchResultLayout(), parent, false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        } else if (viewType == CLASSES_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getSearchResultLayout(), parent, false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        } else if (viewType == PEOPLE_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getSearchResultLayout(), parent, false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        } else if (viewType == ANSWERS_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getSearchResultLayout(), parent, false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item_searchheader, parent, false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        } else if (viewType == VIEW_TYPE_RECENT) {   // For recent search
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_searchresult_recent_trending, parent, false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        } else if (viewType == VIEW_TYPE_TRENDING) {   // For trending in "all"
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyc_item_searchresult_recent_trending, parent, false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent
                    .getContext()).inflate(
                    R.layout.listview_item_searchresult_generic, parent,
                    false);
            return new SearchResultBaseAdapter.ViewHolder(view, viewType);
        }
    }

    @Override
    public void onBindViewHolder(SearchResultBaseAdapter.ViewHolder holder, int position) {
        // Rebinding the adapter on every bind keeps a recycled holder's clicks routed to this
        // adapter's listener.
        holder.mAdapter = this;
        // Positions at or beyond the list size bind nothing and leave the holder's old contents in
        // place.
        if (position < resultList.size()) {
            Object object = resultList.get(position);
            // Each result class blanks only the text fields its layout uses. secondItemText2, for
            // example, is looked up only for the answers type.
            if (object instanceof HomeworkHelpResult) {
                if (!setSearchResultView(object, holder, position)) {
                    holder.titleText.setText("");
                    holder.descriptionText1.setText("");
                    holder.secondItemText1.setText("");
                    holder.secondItemText2.setText("");
                }
            } else if (object instanceof DocumentDisplay) {
                if (!setSearchResultView(object, holder, position)) {
                    holder.titleText.setText("");
                    holder.descriptionText1.setText("");
                    holder.descriptionText2.setText("");
                    holder.secondItemText1.setText("");
                }
            } else if (object instanceof FolderDisplayV2) {
                if (!setSearchResultView(object, holder, position)) {
                    holder.titleText.setText("");
                    holder.descriptionText1.setText("");
                    holder.descriptionText2.setText("");
                    holder.secondItemText1.setText("");
                }
            } else if (object instanceof FamilyDisplay) {
                if (!setSearchResultView(object, holder, position)) {
                    holder.titleText.setText("");
                    holder.descriptionText1.setText("");
                    holder.descriptionText2.setText("");
                }
            } else if (object instanceof UserSearchContainer) {
                if (!setSearchResultView(object, holder, position)) {
                    holder.titleText.setText("");
                    holder.descriptionText1.setText("");
                    holder.descriptionText2.setText("");
                }
            } else if (object instanceof UserDisplayV2) {
                if (!setSearchResultView(object, holder, position)) {
                    holder.titleText.setText("");
                    holder.descriptionText1.setText("");
                    holder.descriptionText2.setText("");
                }
            } else if (object instanceof FolderDisplayV2) {
                if (!setSearchResultView(object, holder, position)) {
                    holder.titleText.setText("");
                    holder.descriptionText1.setText("");
                    holder.descriptionText2.setText("");
                }
            } else if (object instanceof SearchResultLoader.SearchResultHeader) {
                SearchResultLoader.SearchResultHeader ss = (SearchResultLoader.SearchResultHeader)object;
                holder.titleText.setText(ss.getHeader());
            } else if (object instanceof RecentSearch) {
                RecentSearch ss = (RecentSearch)object;
                holder.titleText.setText(ss.getQuery());
            } else if (object instanceof HomeworkHelpTrending) {
                HomeworkHelpTrending hh = (HomeworkHelpTrending) object;
                holder.titleText.setText(hh.getQuestion());
            } else if (object instanceof SearchResultLoader.SearchResultMore) {
                SearchResultLoader.SearchResultMore ss = (SearchResultLoader.SearchResultMore)object;
                holder.titleText.setText(ss.getName());
                // A recycled "more" row may carry either layout, so both branches set titleText's
                // params explicitly. With more items, the params saved at holder creation come
                // back and the load-more hint shows.
                if (ss.hasMore()) {
                    holder.titleText.setLayoutParams(holder.titleTextParams);
                    holder.descriptionText1.setText(mContext.getString(R.string.load_more));
                } else {
                    // Reset the format of search more if no more items
                    holder.descriptionText1.setText("");
                    // Copies the current size params and then centres the title vertically to the
                    // right of the image, because there is no description line below it.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(holder.titleText.getLayoutParams());
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF,R.id.searchItemImage);
                    holder.titleText.setLayoutParams(layoutParams);
                }
                // Every "more" row shows the same icon, whatever the value of hasMore.
                holder.image.setImageResource(R.drawable.ic_search_more);
            } else {
                Log.d(TAG, "Logging: onBindViewHolder unused object ");
            }
        }
    }

    /**
     * Sets the class name only when thisClassStr is non-empty. Otherwise the view keeps whatever
     * text it already had.
     */
    private void prepareHeaderFooterOnly(ViewHolder holder, View view) {
        TextView classNameTV = (TextView) view.findViewById(R.id.class_name_tv);
        if (classNameTV != null) {
            if (!StringUtils.isNullOrEmpty(thisClassStr))
                classNameTV.setText(thisClassStr);
        }
    }

    @Override
    public int getItemCount() {
        // One row per list element; the count adds no extra header or footer rows.
        return resultList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= resultList.size()) {
            return TYPE_FOOTER;
        }
        Object obj = resultList.get(position);
        if (obj instanceof DocumentDisplay) {
            return DECKS_TYPE_ITEM;
        } else if (obj instanceof FolderDisplayV2) {
            return DECKS_TYPE_ITEM;
        } else if (obj instanceof FamilyDisplay) {
            return CLASSES_TYPE_ITEM;
        } else if (obj instanceof UserSearchContainer) {
            return PEOPLE_TYPE_ITEM;
        } else if (obj instanceof UserDisplayV2) {
            return PEOPLE_TYPE_ITEM;
        } else if (obj instanceof HomeworkHelpResult) {
            return ANSWERS_TYPE_ITEM;
        } else if (obj instanceof SearchResultLoader.SearchResultHeader) {
            return VIEW_TYPE_HEADER;
        } else if (obj instanceof RecentSearch) {
            return VIEW_TYPE_RECENT;
        } else if (obj instanceof HomeworkHelpTrending) {
            return VIEW_TYPE_TRENDING;
        } else if (obj instanceof SearchResultLoader.SearchResultMore) {
            return VIEW_TYPE_MORE;
        }
        return VIEW_TYPE_RESULT;
    }

    /**
     * Fields stay null when the inflated layout lacks the id or the view type skips the lookup.
     * Code that binds a row must only touch the fields its type sets up.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;
        public TextView titleText;
        public TextView titleText2;
        public TextView descriptionText1;
        TextView descriptionText2;
        TextView initialsText;
        RelativeLayout secondItemRelativeLayout;
        TextView secondItemText1;
        TextView secondItemText2;
        LinearLayout saveToDeckButton;
        ImageView saveToDeckButtonImage;
        ViewGroup.LayoutParams titleTextParams;
        SearchResultBaseAdapter mAdapter;

        /**
         * The common lookups run first and the per-type branches then add or replace views.
         * Headers swap titleText for searchHeaderText, and recent and trending rows swap
         * descriptionText1 for searchItemDescriptionText.
         */
        public ViewHolder(View v, int viewType) {
            super(v);
            image = (ImageView) v.findViewById(R.id.searchItemImage);
            titleText = (TextView) v.findViewById(R.id.searchItemTitleText);
            // Captured from searchItemTitleText before any per-type replacement. It lets a "more"
            // row get its original title params back after they were centred.
            titleTextParams = titleText != null ? titleText.getLayoutParams() : null;
            descriptionText1 = (TextView) v.findViewById(R.id.searchItemDescriptionText1);
            descriptionText2 = (TextView) v.findViewById(R.id.searchItemDescriptionText2);
            secondItemRelativeLayout = (RelativeLayout) v.findViewById(R.id.searchItemRelativeLayout2);
            // The whole row is clickable. Decks, classes and answers also make the secondary area
            // clickable, and onClick tells the two apart by view id.
            v.setOnClickListener(this);
            if (viewType == DECKS_TYPE_ITEM) {
                titleText2 = (TextView) v.findViewById(R.id.searchItemTitleText2);
                initialsText = (TextView) v.findViewById(R.id.searchItemInitials);
                secondItemRelativeLayout = (RelativeLayout) v.findViewById(R.id.searchItemRelativeLayout2);
                secondItemText1 = (TextView) v.findViewById(R.id.searchItemAuthorName);
                secondItemRelativeLayout.setOnClickListener(this);
            } else if (viewType == CLASSES_TYPE_ITEM) {
                if (secondItemRelativeLayout != null) {
                    secondItemRelativeLayout.setOnClickListener(this);
                }
            } else if (viewType == PEOPLE_TYPE_ITEM) {
                initialsText = (TextView) v.findViewById(R.id.searchItemInitials);
            } else if (viewType == ALL_TYPE_ITEM) {
            } else if (viewType == ANSWERS_TYPE_ITEM) {
                initialsText = (TextView) v.findViewById(R.id.searchItemInitials);
                secondItemRelativeLayout.setOnClickListener(this);
                secondItemText1 = (TextView) v.findViewById(R.id.secondItemText1);
                secondItemText2 = (TextView) v.findViewById(R.id.secondItemText2);
                saveToDeckButton = (LinearLayout) v.findViewById(R.id.search_save_to_deck);
                saveToDeckButtonImage = (ImageView) v.findViewById(R.id.search_save_to_deck_image);
            } else if (viewType == VIEW_TYPE_HEADER) {
                titleText = (TextView) v.findViewById(R.id.searchHeaderText);
            } else if (viewType == VIEW_TYPE_RECENT) {
                descriptionText1 = (TextView) v.findViewById(R.id.searchItemDescriptionText);
            } else if (viewType == VIEW_TYPE_TRENDING) {
                descriptionText1 = (TextView) v.findViewById(R.id.searchItemDescriptionText);
            } else {
                Log.d(TAG, "Logging: ViewHolder viewType not recognized " + viewType);
            }
        }

        @Override
        public void onClick(View v) {
            // Taps before the holder is bound, or while no listener is set, are ignored.
            if (mAdapter != null && mAdapter.mItemClickListener != null) {
                // Compares view ids, so a tap on the secondary area reports the tapped view, while
                // every other tap reports the whole itemView.
                if (secondItemRelativeLayout != null && v.getId() == secondItemRelativeLayout.getId()) {
                    mAdapter.mItemClickListener.onSecondItemClick(v, getPosition());
                } else {
                    mAdapter.mItemClickListener.onItemClick(itemView, getPosition());
                }
            }
        }
    }

    /**
     * Replaces any earlier listener, and null turns click reporting off. Holders read this field
     * at tap time, so the change applies at once to rows already shown.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
