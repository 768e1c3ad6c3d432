/*
 * Binds ContentNode items to rows of the folder-content list layout, reusing row views through a
 * ViewHolder that caches each row's child views. Each getView call first resets per-row state (buy
 * button hidden, scoring progress hidden) and then fills in date, size, icon and title, so a
 * recycled row's values from its previous item are overwritten. DocumentBase items get a
 * type-specific icon, an optional scoring sparkline and a colored " Draft" suffix when drafted;
 * any other node gets the deck icon and its plain name. The sparkline pixel size and the screen
 * density are read once in the constructor and passed to the helper for every row.
 */
package com.calnorel.ui.unfiled;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentUserDisplay;
import com.calnorel.R;
import com.calnorel.ui.util.SparklineHelper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.StringUtils;

import java.util.List;

class UnfiledAdapter extends ArrayAdapter<ContentNode> {
    private static final String TAG = UnfiledAdapter.class.getSimpleName();
    /**
     * One helper shared by all rows; it toggles each row's sparkline image and percent text
     * together.
     */
    private final SparklineHelper mSparklineHelper = new SparklineHelper();
    /**
     * Sparkline size in pixels from dimension resources, passed to getProgressGraphURL so the
     * requested graph image matches the view size.
     */
    private final int mSparkWidth;
    private final int mSparkHeight;
    /**
     * Display density in pixels per dp, handed to showScoringProgress on each call.
     */
    private final float mScaleFactor;

    UnfiledAdapter(Context context, List<ContentNode> content) {
        super(context, R.layout.listview_item_foldercontent, content);
        final Resources r = getContext().getResources();
        mSparkWidth = r.getDimensionPixelSize(R.dimen.sparkline_graph_width);
        mSparkHeight = r.getDimensionPixelSize(R.dimen.sparkline_graph_height);
        mScaleFactor = r.getDisplayMetrics().density;
        Log.d(TAG, "UnfiledAdapter: mScaleFactor = " + mScaleFactor);
    }

    @Override @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;

        // Inflate and cache the child views only when the ListView has no recycled row to offer;
        // attachToRoot is false because the ListView attaches the row itself.
        if (null == convertView) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listview_item_foldercontent, parent, false);
            holder = ViewHolder.create(convertView);
            convertView.setTag(holder);
        } else {
            // Recycled rows were created by this method, so each one carries the ViewHolder set on
            // it when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        final ContentNode contentNode = getItem(position);
        final String date = DateUtils.formatSimpleDate(contentNode.getCreatedOn());
        holder.dateText.setText(date);

        final String sizeStr = StringUtils.getSizeString(contentNode);
        holder.cardCountText.setText(sizeStr);

        // No row in this list offers a buy action, so the button is hidden on every bind.
        holder.buyButton.setVisibility(View.GONE);

        // Hidden before the type checks so a recycled row never shows the previous document's
        // graph; only the branch below shows it again.
        mSparklineHelper.hideScoringProgress(holder.sparklineGraph, holder.progressPercent);

        if (contentNode instanceof DocumentBase) {
            final DocumentBase document = (DocumentBase) contentNode;
            final int iconId = ImageUtils.getDocumentIconId(document.getType(),
                    document.getSubType(), document.getDocumentKey().getId());
            holder.documentIcon.setImageResource(iconId);

            if (contentNode instanceof DocumentUserDisplay) {
                DocumentUserDisplay du = (DocumentUserDisplay) contentNode;
                // A scoring progress of 0 leaves the sparkline hidden from the reset above.
                if (0 != du.getScoringProgress()) {
                    mSparklineHelper.showScoringProgress(holder.sparklineGraph,
                            holder.progressPercent,
                            du.getProgressGraphURL(mSparkWidth, mSparkHeight),
                            du.getScoringProgress(),
                            mScaleFactor);
                }
            }
            if (document.isDraft()) {
                // Example: name "Biology" gives "Biology Draft" (length 13); the span runs from 13
                // - 6 = 7 to 13, coloring " Draft" including its leading space.
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking the color.
                SpannableString css = new SpannableString(contentNode.getName() + " Draft");
                css.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(
                        R.color.draft_label_color)), css.length() - " Draft".length(), css.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // SPANNABLE buffer type keeps the color span attached to the displayed text.
                holder.itemTitleText.setText(css, TextView.BufferType.SPANNABLE);
            } else {
                holder.itemTitleText.setText(contentNode.getName());
            }
        } else {
            // Any node that is not a DocumentBase gets the generic deck icon and no draft
            // handling.
            holder.documentIcon.setImageResource(R.drawable.ic_deck);
            holder.itemTitleText.setText(contentNode.getName());
        }
        // Same view as convertView, either recycled or newly inflated above.
        return holder.rootView;
    }

    /** Holder class to reduce number of expensive findViewById calls in getView */
    private static class ViewHolder {
        public final View rootView;
        public final Button buyButton;
        final TextView itemTitleText;
        final TextView cardCountText;
        final TextView dateText;
        final ImageView documentIcon;
        final ImageView sparklineGraph;
        final TextView progressPercent;

        private ViewHolder(View rootView,
                           TextView itemTitleText,
                           TextView cardCountText,
                           TextView dateText,
                           ImageView documentIcon,
                           Button buyButton,
                           ImageView sparklineGraph,
                           TextView progressPercent) {
            this.rootView = rootView;
            this.itemTitleText = itemTitleText;
            this.cardCountText = cardCountText;
            this.dateText = dateText;
            this.documentIcon = documentIcon;
            this.buyButton = buyButton;
            this.sparklineGraph = sparklineGraph;
            this.progressPercent = progressPercent;
        }

        /**
         * Runs findViewById once per inflated row; getView then reads the cached references on
         * every rebind.
         */
        public static ViewHolder create(View rootView) {
            TextView itemTitleText = (TextView) rootView.findViewById(R.id.itemTitleText);
            TextView cardCountText = (TextView) rootView.findViewById(R.id.cardCountText);
            TextView dateText = (TextView) rootView.findViewById(R.id.dateText);
            ImageView documentIcon  = (ImageView) rootView.findViewById(R.id.documentIcon);
            Button buttonBuy = (Button) rootView.findViewById(R.id.buttonBuy);
            ImageView sparklineGraph = (ImageView) rootView.findViewById(R.id.sparkline_graph);
            TextView progressPercent = (TextView) rootView.findViewById(R.id.progress_percent);
            return new ViewHolder(rootView, itemTitleText, cardCountText, dateText,
                    documentIcon, buttonBuy, sparklineGraph, progressPercent);
        }
    }
}
