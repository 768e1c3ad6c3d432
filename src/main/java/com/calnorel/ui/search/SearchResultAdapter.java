/*
 * Base adapter for a search list that mixes section headers, "more" rows, recent searches and
 * result rows in one list. getItemViewType sorts each item into one of four types by its class,
 * and getView inflates a matching layout and ViewHolder for a new row or reuses the holder kept in
 * a recycled row's tag, then fills it from the item. Header, more and recent rows are bound here;
 * any other item is handed to the subclass, which gives the result layout through
 * getSearchResultLayout and binds it through setSearchResultView, and a row it rejects is blanked.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.search.RecentSearch;
import com.calnorel.R;
import com.calnorel.loader.SearchResultLoader.SearchResultHeader;
import com.calnorel.loader.SearchResultLoader.SearchResultMore;
import com.calnorel.util.DateUtils;

import java.util.Date;
import java.util.List;

public abstract class SearchResultAdapter extends ArrayAdapter<Object> {
    private static final String TAG = SearchResultAdapter.class.getSimpleName();

    /**
     * ListView uses these as indexes for recycling, so they must stay between 0 and
     * getViewTypeCount() - 1.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_MORE = 1;
    private static final int VIEW_TYPE_RECENT = 2;
    private static final int VIEW_TYPE_RESULT = 3;

    private final Context mContext;
    /**
     * The same list given to ArrayAdapter, read here by position in getView and getItemViewType.
     */
    protected final List<Object> resultList;

    public SearchResultAdapter(Context context, List<Object> resultList) {
        // The layout id passed up is not used for inflating, since getView is overridden and never
        // calls the ArrayAdapter version.
        super(context, R.layout.listview_item_searchresult_recent, resultList);

        this.resultList = resultList;
        mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The type is only checked when inflating: ListView hands back a recycled view of the
            // same type, so its tag already holds the matching kind of holder.
            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_HEADER) {
                view = inflater.inflate(R.layout.listview_item_searchheader, parent, false);
                viewHolder = ViewHolder.createHeader(view);

            } else if (viewType == VIEW_TYPE_RECENT) {
                view = inflater.inflate(R.layout.listview_item_searchresult_recent, parent, false);
                viewHolder = ViewHolder.createRecent(view);

            } else if (viewType == VIEW_TYPE_MORE) {
                view = inflater.inflate(R.layout.listview_item_searchmore, parent, false);
                viewHolder = ViewHolder.createMore(view);

            } else {
                view = inflater.inflate(getSearchResultLayout(), parent, false);
                viewHolder = ViewHolder.createResult(view);
            }

            // Keeping the holder in the tag lets a reused row skip the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

            // Clear the tag of a reused image
            if (viewHolder.image != null && viewHolder.image.getTag() != null) {
                Drawable oldDrawable = viewHolder.image.getDrawable();
                Bitmap oldBitmap = ((BitmapDrawable) oldDrawable).getBitmap();

                viewHolder.image.setTag(null);
            }
        }

        // Binding goes by the item's class: header, then more, then recent search, and anything
        // else is passed to the subclass.
        Object item = resultList.get(position);
        if (item instanceof SearchResultHeader) {
            SearchResultHeader header = (SearchResultHeader) item;
            viewHolder.titleText.setText(header.getHeader());

        } else if (item instanceof SearchResultMore) {
            SearchResultMore more = (SearchResultMore) item;

            viewHolder.titleText.setText(more.getName());

            // With more results the description shows the load-more text; without it the
            // description is blanked and the title centered on its own.
            if (more.hasMore()) {
                viewHolder.descriptionText1.setText(mContext.getString(R.string.load_more_results));

                // A recycled view may still be centered; drop that rule
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) viewHolder.titleText.getLayoutParams();
                // In RelativeLayout, setting a rule's subject to 0 removes that rule, undoing
                // centering left by the other branch on a reused row.
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                viewHolder.titleText.setLayoutParams(layoutParams);

            } else {
                viewHolder.descriptionText1.setText("");

                // Center the title vertically
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        viewHolder.titleText.getLayoutParams());
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // The copy built from the base LayoutParams type keeps width and height but no
                // rules, so the RIGHT_OF anchor to the image is added again.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.searchItemImage);
                viewHolder.titleText.setLayoutParams(layoutParams);
            }

            // Set the more icon
            ImageLoader.getInstance().displayImage("drawable://2131231231", viewHolder.image);
        } else if (item instanceof RecentSearch) {
            RecentSearch recentSearch = (RecentSearch) item;
            viewHolder.titleText.setText(recentSearch.getQuery());

            Date date = recentSearch.getTimeCreated();
            // The date is blanked when missing so a reused row does not keep the previous search's
            // date.
            if (date != null) {
                String simpleDate = DateUtils.formatSimpleDate(date);
                viewHolder.descriptionText1.setText(simpleDate);
            } else {
                viewHolder.descriptionText1.setText("");
            }

        } else if (!setSearchResultView(item, viewHolder)) {
            // Invalid data
            viewHolder.titleText.setText("");
            viewHolder.descriptionText1.setText("");
            viewHolder.descriptionText2.setText("");
        }

        return view;
    }


    @Override
    public int getViewTypeCount() {
        // One type each for header, more, recent and result rows.
        return 4;
    }


    @Override
    public int getItemViewType(int position) {
        // Must sort items the same way getView binds them, or a recycled view could carry a holder
        // that lacks the fields the item needs.
        Object item = resultList.get(position);
        if (item instanceof SearchResultHeader) {
            return VIEW_TYPE_HEADER;
        } else if (item instanceof RecentSearch) {
            return VIEW_TYPE_RECENT;
        } else if (item instanceof SearchResultMore) {
            return VIEW_TYPE_MORE;
        }
        return VIEW_TYPE_RESULT;
    }


    /**
     * Set the data on the custom ViewHolder
     *
     * @return True if valid data set
     */
    protected abstract boolean setSearchResultView(Object item, ViewHolder viewHolder);

    /**
     * Get the resource Id for the custom item
     */
    protected abstract int getSearchResultLayout();


    /**
     * Holds the child views of one row, and each factory fills only the views its layout has,
     * leaving the rest null, so any shared code must check a field before using it.
     */
    public static class ViewHolder {
        public final TextView titleText;
        public final TextView descriptionText1;
        public final TextView descriptionText2;
        public final ImageView image;
        public final Button buyButton;

        private ViewHolder(TextView mTitleTextView, TextView mDescriptionTextView1,
                           TextView mDescriptionTextView2, ImageView image, Button buyButton) {

            this.titleText = mTitleTextView;
            this.descriptionText1 = mDescriptionTextView1;
            this.descriptionText2 = mDescriptionTextView2;
            this.image = image;
            this.buyButton = buyButton;
        }

        /**
         * Header rows have only a title.
         */
        public static ViewHolder createHeader(View view) {
            TextView titleText = (TextView) view.findViewById(R.id.searchHeaderText);
            ViewHolder viewHolder = new ViewHolder(titleText, null, null, null, null);

            return viewHolder;
        }

        /**
         * Recent rows have a title and a single description.
         */
        public static ViewHolder createRecent(View view) {
            TextView titleText = (TextView) view.findViewById(R.id.searchItemTitleText);
            TextView descriptionText = (TextView) view.findViewById(R.id.searchItemDescriptionText);
            ViewHolder viewHolder = new ViewHolder(titleText, descriptionText, null, null, null);

            return viewHolder;
        }

        /**
         * More rows add an image to the title and description, which is why the reuse path checks
         * image for null.
         */
        public static ViewHolder createMore(View view) {
            TextView titleText = (TextView) view.findViewById(R.id.searchItemTitleText);
            TextView descriptionText = (TextView) view.findViewById(R.id.searchItemDescriptionText);
            ImageView image = (ImageView) view.findViewById(R.id.searchItemImage);
            ViewHolder viewHolder = new ViewHolder(titleText, descriptionText, null, image, null);

            return viewHolder;
        }

        /**
         * Result rows fill every field, including the second description and the buy button, from
         * the subclass layout.
         */
        public static ViewHolder createResult(View view) {
            TextView titleText = (TextView) view.findViewById(R.id.searchItemTitleText);
            TextView descriptionText1 = (TextView) view.findViewById(R.id.searchItemDescriptionText1);
            TextView descriptionText2 = (TextView) view.findViewById(R.id.searchItemDescriptionText2);
            ImageView image = (ImageView) view.findViewById(R.id.searchItemImage);
            Button buyButton = (Button) view.findViewById(R.id.buttonBuy);
            ViewHolder viewHolder = new ViewHolder(titleText, descriptionText1, descriptionText2, image, buyButton);

            return viewHolder;
        }
    }
}
