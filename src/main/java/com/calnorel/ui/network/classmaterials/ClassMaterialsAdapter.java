/*
 * Renders each DocumentDisplay row of a list from the folder content layout, caching a ViewHolder
 * in the view's tag so that a reused row skips its view lookups. getView picks a row style by the
 * item's name and type. Rows whose name matches either instructor string show only the title.
 * Other documents show an icon, size, date and an optional scoring sparkline, and folder nodes get
 * the same fields with a folder icon. Any other item only gets the deck icon. The sparkline size
 * in pixels and the screen density are read once in the constructor and reused for every row.
 */
package com.calnorel.ui.network.classmaterials;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.data.client.ContentNode;
import com.sb.data.client.document.DocumentBase;
import com.sb.data.client.document.DocumentDisplay;
import com.sb.data.client.document.DocumentUserDisplay;
import com.sb.data.client.document.storage.FolderContentNode;
import com.calnorel.R;
import com.calnorel.ui.util.SparklineHelper;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Class materials list adapter.
 */
public class ClassMaterialsAdapter extends ArrayAdapter<DocumentDisplay> {
    /**
     * Used to resolve the instructor header strings that mark title-only rows.
     */
    private Context mContext;
    private final SparklineHelper mSparklineHelper;
    private final int mSparkWidth;
    private final int mSparkHeight;
    private final float mScaleFactor;

    public ClassMaterialsAdapter(Context context, List<DocumentDisplay> objects) {
        super(context, R.layout.listview_item_foldercontent, objects);

        mContext = context;
        mSparklineHelper = new SparklineHelper();
        // Pixel sizes from dimension resources, passed to the graph URL builders so the server
        // image fits the row.
        mSparkWidth = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_width);
        mSparkHeight = getContext().getResources().getDimensionPixelSize(R.dimen.sparkline_graph_height);
        // Display density, handed to SparklineHelper with each sparkline.
        mScaleFactor = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final View view;

        if (convertView == null) {
            // A new row is inflated only when there is no recycled view; its holder is stored in
            // the tag for later reuse.
            view = LayoutInflater.from(getContext()).inflate(R.layout.listview_item_foldercontent, null);
            holder = ViewHolder.create(view);
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row keeps the visibility changes of its previous item, so each branch
            // below sets the visibility of the fields it uses.
            holder = (ViewHolder) view.getTag();
        }

        ContentNode item = getItem(position);

        if (item instanceof DocumentBase) {
            // Header rows are recognised by a name equal to one of two localized strings, not by a
            // type or flag.
            if (item.getName().equals(mContext.getString(R.string.with_my_instr)) || item.getName().equals(mContext.getString(R.string.with_other_instr))) {
                holder.itemTitleText.setText(item.getName());
                // Everything but the title is hidden, which is why the document and folder
                // branches set these fields back to VISIBLE.
                holder.documentIcon.setVisibility(View.GONE);
                holder.cardCountText.setVisibility(View.GONE);
                holder.dateText.setVisibility(View.GONE);
                holder.buyButton.setVisibility(View.GONE);
                holder.qaSeparator.setVisibility(View.GONE);
                holder.sparklineGraph.setVisibility(View.GONE);
                holder.progressPercent.setVisibility(View.GONE);
            } else {
                holder.documentIcon.setVisibility(View.VISIBLE);
                holder.cardCountText.setVisibility(View.VISIBLE);
                holder.dateText.setVisibility(View.VISIBLE);
                holder.qaSeparator.setVisibility(View.VISIBLE);
                holder.itemTitleText.setText(item.getName());
                holder.cardCountText.setText(StringUtils.getSizeString(item));
                String date = DateUtils.formatSimpleDate(item.getCreatedOn());
                // formatSimpleDate may give null, which is shown as an empty date.
                holder.dateText.setText(date == null ? "" : date);
                holder.buyButton.setVisibility(View.GONE);
                // The sparkline is hidden first and shown again only for non-zero progress, so a
                // reused row never keeps the graph of an earlier item.
                mSparklineHelper.hideScoringProgress(holder.sparklineGraph, holder.progressPercent);

                DocumentBase document = (DocumentBase) item;
                // The icon is chosen from the document's type, subtype and key id.
                holder.documentIcon.setImageResource(ImageUtils.getDocumentIconId(document.getType(), document.getSubType(), document.getDocumentKey().getId()));

                if (item instanceof DocumentUserDisplay) {
                    DocumentUserDisplay docGlob = (DocumentUserDisplay) item;
                    // Zero scoring progress means no graph; for example, 40 shows the sparkline
                    // with that value, while 0 leaves it hidden.
                    if (docGlob.getScoringProgress() != 0) {
                        mSparklineHelper.showScoringProgress(holder.sparklineGraph, holder.progressPercent,
                                docGlob.getProgressGraphURL(mSparkWidth, mSparkHeight), docGlob.getScoringProgress(), mScaleFactor);
                    }
                }
            }
        } else if (item instanceof FolderContentNode) {
            holder.documentIcon.setVisibility(View.VISIBLE);
            holder.cardCountText.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.VISIBLE);
            holder.qaSeparator.setVisibility(View.VISIBLE);

            holder.itemTitleText.setText(item.getName());
            holder.cardCountText.setText(StringUtils.getSizeString(item));
            String date = DateUtils.formatSimpleDate(item.getCreatedOn());
            // This branch passes the formatted date to setText without the null check used for
            // documents.
            holder.dateText.setText(date);
            holder.buyButton.setVisibility(View.GONE);
            mSparklineHelper.hideScoringProgress(holder.sparklineGraph, holder.progressPercent);

            FolderContentNode folder = (FolderContentNode) item;
            holder.documentIcon.setImageResource(ImageUtils.getFolderIconId(folder));
            // Same rule as documents: the folder's scoring graph appears only when progress is
            // non-zero.
            if (folder.getScoringProgress() != 0) {
                mSparklineHelper.showScoringProgress(holder.sparklineGraph, holder.progressPercent,
                        folder.getScoringGraphUrl(mSparkWidth, mSparkHeight), folder.getScoringProgress(), mScaleFactor);
            }
        } else {
            // Other node types only get a visible deck icon; title, size and date are not set in
            // this branch.
            holder.documentIcon.setVisibility(View.VISIBLE);
            holder.documentIcon.setImageResource(R.drawable.ic_deck);
        }

        return view;
    }

    /**
     * Holds the row's child views, found once in create and reused each time the row is recycled.
     */
    private static class ViewHolder {
        public View rootView;
        TextView itemTitleText;
        TextView cardCountText;
        TextView dateText;
        ImageView documentIcon;
        Button buyButton;
        ImageView sparklineGraph;
        TextView progressPercent;
        View qaSeparator;

        private ViewHolder(View rootView, TextView itemTitleText, TextView cardCountText,
                           TextView dateText, ImageView documentIcon, Button buyButton,
                           ImageView sparklineGraph, TextView progressPercent, View qaSeparator) {
            this.rootView = rootView;
            this.itemTitleText = itemTitleText;
            this.cardCountText = cardCountText;
            this.dateText = dateText;
            this.documentIcon = documentIcon;
            this.buyButton = buyButton;
            this.sparklineGraph = sparklineGraph;
            this.progressPercent = progressPercent;
            this.qaSeparator = qaSeparator;
        }

        /**
         * Looks up every child of the folder content row; the IDs must exist in
         * R.layout.listview_item_foldercontent for the casts to succeed.
         */
        public static ViewHolder create(View v) {
            TextView itemTitleText = (TextView) v.findViewById(R.id.itemTitleText);
            TextView cardCountText = (TextView) v.findViewById(R.id.cardCountText);
            TextView dateText = (TextView) v.findViewById(R.id.dateText);
            ImageView documentIcon = (ImageView) v.findViewById(R.id.documentIcon);
            Button buyButton = (Button) v.findViewById(R.id.buttonBuy);
            ImageView sparklineGraph = (ImageView) v.findViewById(R.id.sparkline_graph);
            TextView progressPercent = (TextView) v.findViewById(R.id.progress_percent);
            View qaSeparator = v.findViewById(R.id.qa_separator);

            return new ViewHolder(v, itemTitleText, cardCountText, dateText, documentIcon, buyButton, sparklineGraph, progressPercent, qaSeparator);
        }
    }
}
