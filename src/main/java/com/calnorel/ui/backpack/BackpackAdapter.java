/*
 * Binds each ContentNode row of a folder list: created date, size string, icon, title and an
 * optional scoring sparkline. Rows are recycled through a ViewHolder stored in the view's tag, so
 * each bind first resets the buy button, sparkline, alpha and title colour. When offline, rows
 * whose owner id differs from the current user are dimmed, unless the document is premium-unlocked
 * according to a detail lookup or the node's own DocumentUserDisplay flag. Draft documents get a
 * coloured " Draft" suffix on their title.
 */
package com.calnorel.ui.backpack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.sb.data.client.document.DocumentDetailContainer;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.exception.SbException;
import com.calnorel.network.NetworkReceiver;
import com.calnorel.openapi.Documents;
import com.calnorel.ui.util.SparklineHelper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * An arrayadapter to display a list of items with a progress bar.
 */
public class BackpackAdapter extends ArrayAdapter<ContentNode> {
    private static final String TAG = "BackpackAdapter";

    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext is already set; the
     * id is compared with each node's owner when offline.
     */
    private final int mUserId = PreferenceUtils.getUserId(getContext());
    private final SparklineHelper mSparklineHelper;
    /**
     * Pixel sizes sent when building the sparkline graph URLs.
     */
    private final int mSparkWidth,
            mSparkHeight;
    /**
     * Screen density passed to the sparkline helper.
     */
    private final float mScaleFactor;
    /**
     * Overwritten on every getView with the current network state, so the constructor value
     * matters only until the first row is bound.
     */
    private boolean mIsOnline;

    public BackpackAdapter(Boolean isOnline, Context context, List<ContentNode> items) {
        super(context, R.layout.listview_item_foldercontent, items);
        mIsOnline = isOnline;
        mSparklineHelper = new SparklineHelper();

        mSparkWidth = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_width);
        mSparkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_height);
        mScaleFactor = getContext().getResources().getDisplayMetrics().density;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached; the ListView
            // attaches the returned view.
            View root = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_foldercontent, parent, false);
            holder = ViewHolder.create(root);
            root.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContentNode contentNode = getItem(position);
        String dateCreatedString = DateUtils.formatSimpleDate(contentNode.getCreatedOn());
        holder.dateText.setText(dateCreatedString);

        String cardCountInfo = StringUtils.getSizeString(contentNode);
        holder.cardCountText.setText(cardCountInfo);

        // The buy button is hidden by default.
        holder.buyButton.setVisibility(View.GONE);
        /**
         * Should only show a progress bar if the scoring progress is set and is non zero.
         */
        mSparklineHelper.hideScoringProgress(holder.sparklineGraph, holder.progressPercent);

        mIsOnline = NetworkReceiver.isOnline();
        boolean owned = false;
        // Offline, ownership decides dimming: an owner id of 42 with a user id of 7 gives alpha
        // 0.5 and a gray150 title; a matching id restores full alpha and gray43.
        if (!mIsOnline) {
            if (contentNode.getOwner().getId() != mUserId) {
                owned = false;
                holder.rootView.setAlpha(.5f);
                holder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray150));
            } else {
                owned = true;
                holder.rootView.setAlpha(1f);
                holder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
            }
        } else {
            owned = true;
            // Online, every row counts as owned; a row recycled in a dimmed state gets full alpha
            // and the normal colour back.
            if (holder.rootView.getAlpha() < 1f) {
                holder.rootView.setAlpha(1f);
                holder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
            }
        }

        if (contentNode instanceof FolderContentNode) {
            FolderContentNode fcn = (FolderContentNode) contentNode;
            int id = ImageUtils.getFolderIconIdWide(fcn);
            holder.documentIcon.setImageResource(id);
            holder.itemTitleText.setText(contentNode.getName());

            // Zero progress leaves the sparkline hidden from the reset above.
            if (fcn.getScoringProgress() != 0) {
                mSparklineHelper.showScoringProgress(holder.sparklineGraph, holder.progressPercent, fcn.getScoringGraphUrl(mSparkWidth, mSparkHeight),
                        fcn.getScoringProgress(), mScaleFactor);
            }
        } else if (contentNode instanceof DocumentBase) {
            DocumentBase document = ((DocumentBase) contentNode);

            if(!mIsOnline) {
                DocumentDetailContainer details = null;
                try {
                    // On an SbException the error is logged and details stay null, so the row
                    // keeps its dimming.
                    details = Documents.findDetailSilently(PreferenceUtils.getToken(), document.getDocumentKey().getId()
                            .toString());
                } catch (SbException e) {
                    Log.e(TAG, "Query failed, folder", e);
                }
                // Only rows that are not owned and whose details report premium unlocked are
                // brought back to full alpha.
                if(details != null && !owned) {
                    if(details.getUserDetails().isPremiumUnlocked()) {
                        holder.rootView.setAlpha(1f);
                        holder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
                    }
                }
            }

            int docIconId = ImageUtils.getDocumentIconId(document.getType(), document.getSubType(), document.getDocumentKey().getId());
            holder.documentIcon.setImageResource(docIconId);

            if (contentNode instanceof DocumentUserDisplay) {
                DocumentUserDisplay dco = (DocumentUserDisplay) contentNode;

                // The same un-dim rule, applied using the node's own premium flag.
                if(!mIsOnline && !owned && dco.isPremiumUnlocked()) {
                    holder.rootView.setAlpha(1f);
                    holder.itemTitleText.setTextColor(getContext().getResources().getColor(R.color.gray43));
                }

                if (dco.getScoringProgress() != 0) {
                    mSparklineHelper.showScoringProgress(holder.sparklineGraph, holder.progressPercent, dco.getProgressGraphURL(mSparkWidth,
                            mSparkHeight), dco.getScoringProgress(), mScaleFactor);
                }
            }

            if (document.isDraft()) {
                // Example: name "Bio" becomes "Bio Draft" (length 9), and the span covers indices
                // 3 to 9, colouring only " Draft".
                SpannableString draftLabel = new SpannableString(contentNode.getName() + " Draft");
                ForegroundColorSpan highlightColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.draft_label_color));
                draftLabel.setSpan(highlightColorSpan, draftLabel.length() - " Draft".length(), draftLabel.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.itemTitleText.setText(draftLabel, TextView.BufferType.SPANNABLE);
            } else {
                holder.itemTitleText.setText(contentNode.getName());
            }
        } else {
            // Nodes that are neither folders nor documents get the generic deck icon and plain
            // name.
            holder.documentIcon.setImageResource(R.drawable.ic_deck);
            holder.itemTitleText.setText(contentNode.getName());
        }

        // Either the recycled convertView or the newly inflated root, as cached in the holder.
        return holder.rootView;
    }

    /**
     * Caches child views of one row so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public final View rootView;
        public final Button buyButton;
        final TextView itemTitleText;
        final TextView cardCountText;
        final TextView dateText;
        final ImageView documentIcon;
        final ImageView sparklineGraph;
        final TextView progressPercent;

        private ViewHolder(View rootView, TextView itemTitleText, TextView cardCountText, TextView dateText, ImageView documentIcon, Button
                buyButton,
                           ImageView sparklineGraph, TextView progressPercent) {
            this.rootView = rootView;
            this.itemTitleText = itemTitleText;
            this.cardCountText = cardCountText;
            this.dateText = dateText;
            this.documentIcon = documentIcon;
            this.buyButton = buyButton;
            this.sparklineGraph = sparklineGraph;
            this.progressPercent = progressPercent;
        }

        public static ViewHolder create(View rootView) {
            // Ids and casts must match listview_item_foldercontent; a view of another type there
            // would throw ClassCastException.
            TextView itemTitleText = (TextView) rootView.findViewById(R.id.itemTitleText);
            TextView cardCountText = (TextView) rootView.findViewById(R.id.cardCountText);
            TextView dateText = (TextView) rootView.findViewById(R.id.dateText);
            ImageView documentIcon = (ImageView) rootView.findViewById(R.id.documentIcon);
            Button buyButton = (Button) rootView.findViewById(R.id.buttonBuy);
            ImageView sparklineGraph = (ImageView) rootView.findViewById(R.id.sparkline_graph);
            TextView progressPercent = (TextView) rootView.findViewById(R.id.progress_percent);
            return new ViewHolder(rootView, itemTitleText, cardCountText, dateText, documentIcon, buyButton, sparklineGraph, progressPercent);
        }
    }
}
