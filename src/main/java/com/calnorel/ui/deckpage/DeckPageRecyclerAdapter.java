/*
 * Binds a list of deck cards to a RecyclerView and makes each card a drag source.
 * onCreateViewHolder inflates the same card layout for every position, and onBindViewHolder writes
 * the first chunk into the term views and the second into the definition views. Each ViewHolder
 * forwards see-more taps to the registered OnItemClickListener, starts a drag when its card is
 * touched, and when the drag ends reports the card's position and shown texts through onCardDrop.
 * The listener and the view being dragged are adapter fields shared by every holder, and the
 * listener must be set before any drag ends.
 */
package com.calnorel.ui.deckpage;

import android.content.ClipData;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.ChunkBase;
import com.sb.data.client.document.chunk.InputChunk;
import com.calnorel.R;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DeckPageRecyclerAdapter extends RecyclerView.Adapter<DeckPageRecyclerAdapter.ViewHolder> {
    private final int DECK_FRONT = 0;
    private final int DECK_BACK = 1;
    private static final int NUM_PREVIEW_CARDS = 5;
    private final List<String> mItems = new ArrayList<>();
    private final Context mContext;
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CARD = 1;
    private static final int VIEW_TYPE_CARD_BLUR = 2;
    private boolean mIsPreviewMode;
    private static final String TAG = "DeckPageRecyclerAdapter";
    private List<CardUserDisplay> cardUserDisplayList;
    private OnItemClickListener mItemClickListener;
    private float widthScr;
    private CardView cardViewPriv;
    private int vpagerIdInt;
    /**
     * The card view touched most recently; when a drag ends, onDrag moves this view back on
     * screen, not necessarily the view the event arrived on.
     */
    private View currView;

    /**
     * Replaces any earlier listener. onClick skips its events while the listener is null, but
     * onDrag calls it without a check, so a null listener at drag end throws NullPointerException.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mItemClickListener=listener;
    }

    /**
     * Callbacks for a card row: onMoreClick gets the whole item view, onTextClick gets a tapped
     * text view and its card, and onCardDrop gets the dragged card's position and its displayed
     * term and definition text.
     */
    public interface OnItemClickListener{
        public void onMoreClick(View itemView,int position);
        public void onTextClick(TextView textView,CardView cardView,int position);
        public void onCardDrop(int position,CharSequence term,CharSequence definition);
    }


    /**
     * One holder per card view, acting as the click, touch and drag listener for its own row so
     * each callback can report that row's position.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnTouchListener,View.OnDragListener {
        public ViewGroup rootView;
        public CardView cardView;
        public TextView textviewTerm;
        public ImageView imageviewTerm;
        public ImageView imageviewDefinition;
        public TextView textviewDefinition;
        public Button seeMoreBtn;
        /**
         * Only the see-more button gets the click listener and only the card view gets the touch
         * listener; both ids must exist in the layout, or these listener calls throw
         * NullPointerException.
         */
        public ViewHolder(View v) {
            super(v);
            Log.d(TAG, "Logging: ViewHolder "+v);
            cardView = (CardView) v.findViewById(R.id.placeCard);

            textviewTerm = (TextView)v.findViewById(R.id.textview_term);
            imageviewTerm = (ImageView)v.findViewById(R.id.imageview_term);
            imageviewDefinition = (ImageView)v.findViewById(R.id.imageview_definition);
            textviewDefinition = (TextView)v.findViewById(R.id.textview_definition);
            seeMoreBtn = (Button)v.findViewById(R.id.see_more_btn);
            seeMoreBtn.setOnClickListener(this);
            cardView.setOnTouchListener(this);


        }


        /**
         * Button is checked first because Button is a TextView subclass; reversing the checks
         * would send see-more taps to onTextClick.
         */
        @Override
        public void onClick(View view) {
            Log.d(TAG, "Logging: "+ (view instanceof Button));
            Log.d(TAG, "Logging: "+ mItemClickListener);
            if(mItemClickListener !=null){
                if(view instanceof Button){
                    Log.d(TAG, "Logging: onMoreClick AppCompatButton getPosition() "+getPosition());
                    mItemClickListener.onMoreClick(itemView,getPosition());
                }else if(view instanceof TextView){
                    Log.d(TAG, "Logging: onClick TextView getPosition() "+getPosition());
                    mItemClickListener.onTextClick((TextView)view,cardView,getPosition());
                }
            }
        }

        /**
         * Touching the card starts a platform drag immediately on ACTION_DOWN, with no long-press
         * threshold.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d(TAG, "Logging: onTouch motionEvent getAction "+motionEvent.getAction());

            switch (motionEvent.getAction()){
                case MotionEvent.ACTION_DOWN:

                    Log.d(TAG, "Logging: "+ "ACTION_DOWN" );

                    // The clip data carries no content; the touched view travels as the drag's
                    // local state, and the shadow is drawn from it.
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                    Log.d(TAG, "Logging: ACTION_DOWN x "+view.getX() );
                    Log.d(TAG, "Logging: ACTION_DOWN y "+view.getY() );
                    Log.d(TAG, "Logging: ACTION_DOWN cardViewPriv data "+data );
                    Log.d(TAG, "Logging: ACTION_DOWN cardViewPriv shadowBuilder "+shadowBuilder );
                    Log.d(TAG, "Logging: ACTION_DOWN cardViewPriv "+view );
                    view.startDrag(data, shadowBuilder, view, 0);

                    // currView records the card so onDrag can restore it, and registering this
                    // holder as the card's drag listener is what routes this drag's events to
                    // onDrag.
                    currView = view;
                    view.setOnDragListener(this);
                    // move the touched card off screen while it is dragged
                    view.setX(1300);

                    // Returning true consumes the touch, so the card keeps receiving the rest of
                    // the gesture, such as ACTION_UP.
                    return true;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "Logging: "+ "ACTION_UP" );
                    return true;
                default:
                    // Other actions are left unconsumed so other handlers can take them.
                    return false;
            }

        }

        /**
         * Returns true for every event; returning true for ACTION_DRAG_STARTED is what keeps this
         * view receiving the rest of the drag, including ACTION_DRAG_ENDED.
         */
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            Log.d(TAG, "Logging: onDrag event.getAction() "+event.getAction());
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "Logging: ACTION_DRAG_STARTED "+ event.getAction());
                    break;

                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.d(TAG, "Logging: ACTION_DRAG_LOCATION x "+ v.getX());
                    break;

                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "Logging: ACTION_DROP "+ event.getAction());
                    Log.d(TAG, "Logging: ACTION_DROP x "+ v.getX());
                    Log.d(TAG, "Logging: ACTION_DROP y "+ v.getY());
                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED "+ event.getResult());
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED v"+ v);
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED y "+ v.getY());
                    Log.d(TAG, "Logging: ACTION_DRAG_ENDED event y "+ event.getY());
                        // The drop is reported with the term and definition text the row currently
                        // shows, not the chunk data, and whether or not the drop succeeded, since
                        // event.getResult() is only logged.
                        mItemClickListener.onCardDrop(getPosition(),textviewTerm.getText(),textviewDefinition.getText());
                        // put the dragged card back on screen
                        currView.setX(40);
                        // stop listening until this card is touched again
                        v.setOnDragListener(null);
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "Logging: ACTION_DRAG_ENTERED "+ event.getAction());
                    Log.d(TAG, "Logging: ACTION_DRAG_ENTERED x "+ v.getX());
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "Logging: ACTION_DRAG_EXITED "+ event.getAction());
                    Log.d(TAG, "Logging: ACTION_DRAG_EXITED event getLocalState "+ event.getLocalState());
                    break;

                    // An unknown action type was received.
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Card item that sets only its card key, to -1.
     */
    public static class DeckPageHeader extends CardUserDisplay {
        private static final long serialVersionUID = 5616532399790627372L;

        public DeckPageHeader() {
            setCardKey(new CardKey(-1));
        }
    }

    /**
     * The list is kept by reference, so later changes to it reach the RecyclerView only after the
     * caller notifies this adapter.
     */
    public DeckPageRecyclerAdapter(Context context,List<CardUserDisplay> cardUserDisplays,float widthInput, boolean isPreviewMode) {
        mContext = context;
        mIsPreviewMode = isPreviewMode;
        cardUserDisplayList = cardUserDisplays;
        widthScr = widthInput;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        Log.d(TAG, "Logging: onCreateViewHolder (viewType == VIEW_TYPE_HEADER) "+(viewType==VIEW_TYPE_HEADER));
        // create a new view

        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recom_card_recyc_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "Logging: onBindViewHolder "+position);

        // Chunk 0 fills the term views and chunk 1 fills the definition views, each cast to
        // InputChunk.
        List<ChunkBase> chunks = cardUserDisplayList.get(position).getChunks();
        // TODO: multiple chunks, currently only handles first representation
        if (chunks.size() > 0) {
            InputChunk chunk = (InputChunk) chunks.get(0);
            if (chunk != null) {
                ChunkBase.CHUNK_SUB_TYPE typeSub = chunk.getSubType();

                // HTML text is reduced to plain text, while equations ignore their text and show
                // an image. An empty TEXT chunk shows the term placeholder string, and any other
                // empty chunk clears the view, so a recycled holder drops the previous card's
                // term.
                if (!StringUtils.isNullOrEmpty(chunk.getText()) && typeSub != ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    Spanned spanned = Html.fromHtml(chunk.getText());
                    holder.textviewTerm.setText(spanned.toString());
                } else {
                    if (typeSub == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                        holder.textviewTerm.setText(mContext.getString(R.string.term_first));
                    } else {
                        holder.textviewTerm.setText("");
                    }
                }


                // Audio chunks show a play icon, image and equation chunks load their thumbnail
                // URL through the shared ImageLoader, and any other type hides the image.
                if (typeSub == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                    holder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        holder.imageviewTerm.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    }
                } else if (typeSub == ChunkBase.CHUNK_SUB_TYPE.IMAGE || typeSub == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    holder.imageviewTerm.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(ImageUtils.getThumbnailUrl(chunk.getUrl()), holder.imageviewTerm);
                    }
                } else {
                    holder.imageviewTerm.setVisibility(View.GONE);
                }

            }
        }

        // TODO: multiple chunks, currently only handles second representation
        if (chunks.size() > 1) {
            // With fewer than two chunks the definition views are cleared below.
            InputChunk chunk = (InputChunk) chunks.get(1);
            if (chunk != null) {
                ChunkBase.CHUNK_SUB_TYPE typeSub = chunk.getSubType();

                // Same rules as the term side, with the definition placeholder string used for
                // empty TEXT chunks.
                if (!StringUtils.isNullOrEmpty(chunk.getText()) && typeSub != ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    Spanned spanned = Html.fromHtml(chunk.getText());
                    holder.textviewDefinition.setText(spanned.toString());
                } else {
                    if (typeSub == ChunkBase.CHUNK_SUB_TYPE.TEXT) {
                        holder.textviewDefinition.setText(mContext.getString(R.string.definition_first));
                    } else {
                        holder.textviewDefinition.setText("");
                    }
                }


                if (typeSub == ChunkBase.CHUNK_SUB_TYPE.AUDIO) {
                    holder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        holder.imageviewDefinition.setImageDrawable(mContext.getResources().getDrawable(R.drawable.play_audio));
                    }
                } else if (typeSub == ChunkBase.CHUNK_SUB_TYPE.IMAGE || typeSub == ChunkBase.CHUNK_SUB_TYPE.EQUATION) {
                    holder.imageviewDefinition.setVisibility(View.VISIBLE);
                    if (!StringUtils.isNullOrEmpty(chunk.getUrl())) {
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(ImageUtils.getThumbnailUrl(chunk.getUrl()), holder.imageviewDefinition);
                    }
                } else {
                    holder.imageviewDefinition.setVisibility(View.GONE);
                }

            }

        } else {
            // Clears the definition side for a card with at most one chunk, for example a card
            // that has only a term.
            holder.textviewDefinition.setText("");
            holder.imageviewDefinition.setVisibility(View.GONE);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // This count also bounds the positions passed to onBindViewHolder.
        return cardUserDisplayList.size();
    }

    /**
     * Logs the touched view and returns false, so the touch is not consumed and passes on to other
     * handlers.
     */
    private final class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d(TAG, "Logging: ACTION_DOWN view "+view);

            return false;
        }
    }
}
