/*
 * Fills a ListView with deck card rows and an optional header row. getItemViewType sorts each item
 * into header, normal card or blurred card. getView inflates the matching layout once per recycled
 * view, keeps its child views in a ViewHolder stored as the view's tag, then writes the first
 * chunk into the term views and the second into the definition views. The preview-mode flag is
 * shared state read by getItemViewType, and changing it through setPreviewMode refreshes the list
 * so rows are rebuilt with their new type.
 */
package com.calnorel.ui.deckpage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.ui.widget.breadcrumbview.BreadCrumbView;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

/**
 * Custom ArrayAdapter for card items on the deck page, recycling views.
 * Also contains code for a header item
 **/
class DeckPageAdapter extends ArrayAdapter<CardUserDisplay> {

    /**
     * List item that marks the header row; getView and getItemViewType recognise it by its class
     * alone, not by any card content.
     */
    static class DeckPageHeader extends CardUserDisplay {
        private static final long serialVersionUID = 5616532399790627372L;

        DeckPageHeader() {
            setCardKey(new CardKey(-1));
        }
    }

    /**
     * In preview mode, rows at this position or later use the blurred layout; with 8 items,
     * positions 0 to 4 are normal and 5 to 7 are blurred.
     */
    private static final int NUM_PREVIEW_CARDS = 5;

    private boolean mIsPreviewMode;

    private static final int DECK_FRONT = 0;
    private static final int DECK_BACK = 1;

    /** The context used to inflate the layout of this view */
    private final Context mContext;

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CARD = 1;
    private static final int VIEW_TYPE_CARD_BLUR = 2;

    /**
     * Caches the child views of one inflated row so a recycled row is filled without repeated
     * findViewById calls; header holders carry only the root and term text view and leave the
     * other fields null.
     */
    private static class ViewHolder {

        public final ViewGroup rootView;
        final TextView textviewCardOrderNum;
        final TextView textviewTerm;
        final ImageView imageviewTerm;
        final ImageView imageviewDefinition;
        final TextView textviewDefinition;
        final BreadCrumbView breadCrumbView;

        private ViewHolder(ViewGroup rootView,
                           TextView textviewCardOrderNum,
                           TextView textviewTerm,
                           ImageView imageviewTerm,
                           ImageView imageviewDefinition,
                           TextView textviewDefinition,
                           BreadCrumbView breadCrumbView) {
            this.rootView = rootView;
            this.textviewCardOrderNum = textviewCardOrderNum;
            this.textviewTerm = textviewTerm;
            this.imageviewTerm = imageviewTerm;
            this.imageviewDefinition = imageviewDefinition;
            this.textviewDefinition = textviewDefinition;
            this.breadCrumbView = breadCrumbView;
        }

        /**
         * The same lookups serve both the normal and the blurred card layouts, so both layouts
         * must provide these ids.
         */
        public static ViewHolder create(LinearLayout rootView){
            TextView textviewBlurCardOrderNum = (TextView) rootView.findViewById(R.id.textview_card_order_num);
            TextView textviewBlurTerm = (TextView) rootView.findViewById(R.id.textview_term);
            ImageView imageviewBlurTerm  = (ImageView) rootView.findViewById(R.id.imageview_term);
            ImageView imageviewBlurDef = (ImageView) rootView.findViewById(R.id.imageview_definition);
            TextView textviewBlurDef = (TextView) rootView.findViewById(R.id.textview_definition);
            BreadCrumbView breadcrumbView = (BreadCrumbView)rootView.findViewById(R.id.breadcrumbview);

            return new ViewHolder(rootView,
                    textviewBlurCardOrderNum,
                    textviewBlurTerm,
                    imageviewBlurTerm,
                    imageviewBlurDef,
                    textviewBlurDef,
                    breadcrumbView);
        }

        /**
         * The header's only text view is stored in the term slot, so getView can set the header
         * caption through textviewTerm.
         */
        static ViewHolder createHeader(ViewGroup rootView) {
            TextView textview = (TextView)rootView.findViewById(R.id.text);

            return new ViewHolder(rootView, null, textview, null, null, null, null);
        }
    }

    /**
     * ArrayAdapter serves getItem and the item count from this list; the layout id given here is
     * not used for rows, because the overriding getView inflates its own layout per type.
     */
    DeckPageAdapter(Context context, List<CardUserDisplay> objects, boolean isPreviewMode) {
        super(context, R.layout.listview_item_deckpage, objects);
        mContext = context;
        mIsPreviewMode = isPreviewMode;
    }



    /**
     * The holder is read from convertView's tag. This relies on ListView handing back only views
     * of the same type as getItemViewType(position), which holds because getViewTypeCount and
     * getItemViewType agree.
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position

        CardUserDisplay cardUserDisplay = getItem(position);

        ViewHolder viewHolder;

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // store reference to these objects on the object itself for convenient labeling
            LayoutInflater inflater = LayoutInflater.from(getContext());
            ViewGroup rootView;

            switch (getItemViewType(position)) {
                case VIEW_TYPE_HEADER:
                    rootView = (ViewGroup)inflater.inflate(R.layout.listview_item_deckpage_header, parent, false);
                    viewHolder = ViewHolder.createHeader(rootView);

                    break;
                case VIEW_TYPE_CARD_BLUR:
                    // blur layout contains a blurred view below the Card itself
                    rootView = (LinearLayout)inflater.inflate(R.layout.listview_item_deckpage_blur, parent, false);
                    viewHolder = ViewHolder.create((LinearLayout) rootView);
                    break;
                case VIEW_TYPE_CARD:
                default:
                    // non blurred view contains only a CardView
                    rootView = (LinearLayout)inflater.inflate(R.layout.listview_item_deckpage, parent, false);
                    viewHolder = ViewHolder.create((LinearLayout) rootView);
                    break;
            }

            // Storing the holder as the tag is what lets the else branch below recover it when
            // this view is recycled.
            rootView.setTag(viewHolder);

        } else {
            // view already exists, get the holder instance from the view
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This check matches the one in getItemViewType, so here the holder came from createHeader
        // and only textviewTerm is set; returning early avoids touching the null card fields.
        if (cardUserDisplay instanceof DeckPageHeader) {
            // special case header, nothing else to fill, return rootView
            viewHolder.textviewTerm.setText(mContext.getString(R.string.hidden_cards));
            return viewHolder.rootView;
        }

        // Chunk 0 fills the term side and chunk 1 fills the definition side, each cast to
        // InputChunk.
        List<ChunkBase> chunks = cardUserDisplay.getChunks();
        // TODO: multiple chunks, currently only handles first representation
        if (chunks.size() > 0) {
            InputChunk chunk = (InputChunk) chunks.get(0);
            if (chunk != null) {
                ChunkBase.CHUNK_SUB_TYPE typeSub = chunk.getSubType();

                // Text is shown as plain text after HTML parsing, except for equations, whose text
                // is ignored and whose image is shown instead. An empty TEXT chunk gets the term
                // placeholder string; any other empty chunk clears the field, so a recycled row
                // shows no leftover term.
                if (!StringUtils.isNullOrEmpty(chunk.getText()) && typeSub != ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    Spanned spanned = Html.fromHtml(chunk.getText());
                    viewHolder.textviewTerm.setText(spanned.toString());
                } else {
                    if (typeSub == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                        viewHolder.textviewTerm.setText(mContext.getString(R.string.term_first));
                    } else {
                        viewHolder.textviewTerm.setText("");
                    }
                }


                // Audio chunks show a play icon, image and equation chunks load a thumbnail of
                // their URL through the shared ImageLoader, and any other type hides the image
                // view. For example, an IMAGE chunk with text "cat" shows "cat" plus the
                // thumbnail.
                if (typeSub == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                    viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        viewHolder.imageviewTerm.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    }
                } else if (typeSub == ChunkBase.CHUNK_SUB_TYPE.IMAGE || typeSub == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(ImageUtils.getThumbnailUrl(chunk.getUrl()), viewHolder.imageviewTerm);
                    }
                } else {
                    viewHolder.imageviewTerm.setVisibility(View.GONE);
                }

            }
        }

        // TODO: multiple chunks, currently only handles second representation
        if (chunks.size() > 1) {
            // With fewer than two chunks the definition views are cleared instead.
            InputChunk chunk = (InputChunk) chunks.get(1);
            if (chunk != null) {
                ChunkBase.CHUNK_SUB_TYPE typeSub = chunk.getSubType();

                // Same rules as the term side, with the definition placeholder string used for
                // empty TEXT chunks.
                if (!StringUtils.isNullOrEmpty(chunk.getText()) && typeSub != ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    Spanned spanned = Html.fromHtml(chunk.getText());
                    viewHolder.textviewDefinition.setText(spanned.toString());
                } else {
                    if (typeSub == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                        viewHolder.textviewDefinition.setText(mContext.getString(R.string.definition_first));
                    } else {
                        viewHolder.textviewDefinition.setText("");
                    }
                }


                if (typeSub == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                    viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        viewHolder.imageviewDefinition.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    }
                } else if (typeSub == ChunkBase.CHUNK_SUB_TYPE.IMAGE || typeSub == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(ImageUtils.getThumbnailUrl(chunk.getUrl()), viewHolder.imageviewDefinition);
                    }
                } else {
                    viewHolder.imageviewDefinition.setVisibility(View.GONE);
                }

            }

        } else {
            // Clearing here stops a recycled row from showing the definition of the card it
            // displayed before.
            viewHolder.textviewDefinition.setText("");
            viewHolder.imageviewDefinition.setVisibility(View.GONE);
        }

        // Concatenating with "" turns the number into a String; passing a bare int to setText
        // would be read as a string resource id.
        viewHolder.textviewCardOrderNum.setText(cardUserDisplay.getCardOrderNumber() + "");

        // breadcrumb view handling code
        List<Boolean> cardPath = cardUserDisplay.getCrumbTrail();
        // A null trail leaves the crumb view as it was.
        if (cardPath != null) {
            viewHolder.breadCrumbView.updateCrumbTrail(cardPath);
        }

        // Return the completed view to render on screen
        return viewHolder.rootView;
    }

    /**
     * The header check comes before the preview check, so a header stays a header even at position
     * 5 or later. The returned values must stay within 0 to getViewTypeCount() - 1, as ListView
     * requires.
     */
    @Override
    public int getItemViewType(int position) {
        final CardUserDisplay item = getItem(position);

        if (item instanceof DeckPageHeader) {
            return VIEW_TYPE_HEADER;

        } else if (mIsPreviewMode && position >= NUM_PREVIEW_CARDS) {

            return VIEW_TYPE_CARD_BLUR;
        }

        return VIEW_TYPE_CARD;
    }

    /**
     * notifyDataSetChanged makes the list ask each row's type again, so rows at position 5 or
     * later switch between the blurred and normal layouts.
     */
    void setPreviewMode(boolean isPreviewMode) {
        mIsPreviewMode = isPreviewMode;
        notifyDataSetChanged();
    }

    /**
     * Must cover the three values 0, 1 and 2 that getItemViewType returns; a type value at or
     * above this count breaks ListView's view recycling.
     */
    @Override
    public int getViewTypeCount() {
        // we have three view types: header, normal, and blur
        return 3;
    }
}
