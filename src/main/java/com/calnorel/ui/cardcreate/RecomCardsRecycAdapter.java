/*
 * Binds a list of CardDataV2 items into card views, each showing a term and a definition as text,
 * an audio icon or a thumbnail image, and lets the user drag a card upward out of the list. A
 * touch on a card that moves up past a height-dependent threshold starts a platform drag. A
 * separate listener on the card pager layout then records the latest drag Y in adapter state. When
 * the drag ends, the card's holder compares that Y with a drop threshold and reports dropped or
 * not through OnItemClickListener.
 */
package com.calnorel.ui.cardcreate;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.support.v4.view.ViewPager;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.sb.data.client.document.card.CardDataV2;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.squareup.picasso.Picasso;
import com.calnorel.R;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;
import com.calnorel.ui.activity.ISbTrackingActivity;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecomCardsRecycAdapter extends RecyclerView.Adapter<RecomCardsRecycAdapter.ViewHolder>{

	private static final String TAG= RecomCardsRecycAdapter.class.getSimpleName();
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CARD  = 1;
    private static final int VIEW_TYPE_CARD_BLUR = 2;
	private final Context mContext;
	/**
	 * currDragY starts at 2600 and is reset to it, which is above either drop threshold, so a drag
	 * whose position was never recorded over the pager layout ends as not dropped.
	 */
	private float currTouchY, currDragY = 2600;
	/**
	 * currThreasholdY is how far a finger must move up to start a drag; currDropThreasholdY is the
	 * highest last drag Y that still counts as a drop. Both are replaced in the constructor.
	 */
	private float heightScr, currThreasholdY = 4, currDropThreasholdY;
	private static final int NUM_PREVIEW_CARDS = 5;
	/**
	 * Media type strings from the card data must match these constant names exactly, because
	 * valueOf throws for any other non-null string.
	 */
	public enum CHUNK_SUB_TYPE implements Serializable, IsSerializable {
       AUDIO, VIDEO, IMAGE, TEXT, EQUATION
   }
	
	private final List<String> mItems = new ArrayList<String>();
	private boolean mIsPreviewMode;
	private final int DECK_FRONT= 0, DECK_BACK = 1;
	private ViewPager cardViewPager;
	private float cardStartX;
	private LinearLayout cardViewPagerLay;
	private Spanned frontSpanned, backSpanned;
	private View currView;
	private CardView cardViewPriv;
	private int vpagerIdInt;

	private List<CardDataV2> cardDataV2List;
	/**
	 * Shared by every holder, so no second card drag starts until the current one drops or ends.
	 */
	private boolean dragging;
	

    /**
     * A CardUserDisplay whose card key is set to -1 on construction.
     */
    public static class DeckPageHeader extends CardUserDisplay {
		private static final long serialVersionUID = 5616532399790627372L;
		public DeckPageHeader() {
			super();
			setCardKey(new CardKey(-1));
		}
	}

	/***
	 * The interface that receives onClick messages.
	 */
	public interface OnItemClickListener {
		public void onMoreClick(View caller, int child,
								CharSequence term, CharSequence definition);
		public void onTextClick(TextView caller, CardView cardView, int pos);
		public void onCardDrop(int pos, CharSequence term,
							   CharSequence definition, boolean dropped);
		public void onStartDrag(int position);
	}

	private OnItemClickListener mItemClickListener;

    public RecomCardsRecycAdapter(Context context, List<CardDataV2> cardDataV2List, 
    		LinearLayout cardViewPagerLay, float heightScr, boolean isPreviewMode) {
    	mContext = context;
    	mIsPreviewMode = isPreviewMode;
    	this.cardDataV2List = cardDataV2List;
        this.heightScr = heightScr;
        this.cardViewPagerLay = cardViewPagerLay;
        // Shorter screens get smaller thresholds: heightScr 1920 gives a start threshold of 14 and
        // a drop line of 205, while 2560 gives 18 and 260.
        if(this.heightScr < 2000){
        	currThreasholdY = 14f;
        	currDropThreasholdY = 205f;
        } else {
        	currThreasholdY = 18f;
        	currDropThreasholdY = 260f;
        }
        
	}

    /***
     * Identical to ListView ... Inflates each view.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CardView viewCard = (CardView) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.recom_card_recyc_item, viewGroup, false);
        return new ViewHolder(viewCard);
    }


	/**
	 * Replace the contents of a view (invoked by the layout manager)
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		// A position at or beyond the list size leaves the holder's views as they were.
		if (position < cardDataV2List.size()) {
			CardDataV2 cardDataV2 = cardDataV2List.get(position);
			if(cardDataV2 != null && cardDataV2.getTerm() != null) {
				// A null media type leaves chunkType null, which skips the AUDIO, IMAGE and
				// EQUATION branches below.
				CHUNK_SUB_TYPE chunkType = cardDataV2.getTermMediaType() == null ? null :
						CHUNK_SUB_TYPE.valueOf(cardDataV2.getTermMediaType());
				frontSpanned = null;
				// Equation terms show no text, only their image. Other terms are converted from
				// HTML and shown as a plain string, so styling spans are dropped.
				if(!StringUtils.isNullOrEmpty(cardDataV2.getTerm()) && chunkType != CHUNK_SUB_TYPE.EQUATION){
					frontSpanned = Html.fromHtml(cardDataV2.getTerm());
					viewHolder.textviewTerm.setText(frontSpanned.toString());
				} else if(chunkType == CHUNK_SUB_TYPE.TEXT){
					viewHolder.textviewTerm.setText(mContext.getString(R.string.term_first));
				} else {
					viewHolder.textviewTerm.setText("");
				}
				// Holders are recycled, so each branch sets the image view's visibility explicitly
				// rather than relying on its earlier state.
				if(chunkType == CHUNK_SUB_TYPE.AUDIO){
					viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
					if(!StringUtils.isNullOrEmpty(cardDataV2.getTermMedia())){
						viewHolder.imageviewTerm.setImageDrawable
						(mContext.getResources().getDrawable(R.drawable.play_audio));
					}
				} else if(chunkType == CHUNK_SUB_TYPE.IMAGE || chunkType == CHUNK_SUB_TYPE.EQUATION){
					viewHolder.imageviewTerm.setVisibility(View.VISIBLE);
					if(!StringUtils.isNullOrEmpty(cardDataV2.getTermMedia())){
						Log.d(TAG, "Logging: getThumbnailUrl " 
													+ImageUtils.getThumbnailUrl(cardDataV2.getTermMedia()));
						Picasso.with(mContext).load(ImageUtils.getThumbnailUrl(cardDataV2.getTermMedia())).
                        into(viewHolder.imageviewTerm);
					} else {
						// Cancelling any pending load keeps a recycled view from later receiving a
						// thumbnail requested for an earlier card.
						Picasso.with(mContext).cancelRequest(viewHolder.imageviewTerm);
						viewHolder.imageviewTerm.setImageDrawable(null);
					}
					
				} else {
					viewHolder.imageviewTerm.setVisibility(View.GONE);
				}
			} else {
				// A null card or null term clears the text and hides the image.
				viewHolder.textviewTerm.setText("");
				viewHolder.imageviewTerm.setVisibility(View.GONE);
			}
			// The definition side follows the same rules as the term side, using its own fields
			// and the definition_first prompt.
			if(cardDataV2 != null && cardDataV2.getDefinition() != null) {
				CHUNK_SUB_TYPE chunkType = cardDataV2.getDefinitionMediaType() == null ? null :
						CHUNK_SUB_TYPE.valueOf(cardDataV2.getDefinitionMediaType());
				backSpanned = null;
				if(!StringUtils.isNullOrEmpty(cardDataV2.getDefinition())  && chunkType != CHUNK_SUB_TYPE.EQUATION){
					backSpanned = Html.fromHtml(cardDataV2.getDefinition());
					viewHolder.textviewDefinition.setText(backSpanned.toString());
				} else if(chunkType == CHUNK_SUB_TYPE.TEXT){
					viewHolder.textviewDefinition.setText(mContext.getString(R.string.definition_first));
				} else {
					viewHolder.textviewDefinition.setText("");
				}
				if(chunkType == CHUNK_SUB_TYPE.AUDIO){
					viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
					if(!StringUtils.isNullOrEmpty(cardDataV2.getDefinitionMedia())){
						viewHolder.imageviewDefinition.setImageDrawable
						(mContext.getResources().getDrawable(R.drawable.play_audio));
					}
				} else if(chunkType == CHUNK_SUB_TYPE.IMAGE || chunkType == CHUNK_SUB_TYPE.EQUATION){
					viewHolder.imageviewDefinition.setVisibility(View.VISIBLE);
					if(!StringUtils.isNullOrEmpty(cardDataV2.getDefinitionMedia())){

                        Picasso.with(mContext).
                            load(ImageUtils.getThumbnailUrl(cardDataV2.getDefinitionMedia())).
                                into(viewHolder.imageviewDefinition);
					} else {
						Picasso.with(mContext).cancelRequest(viewHolder.imageviewDefinition);
						viewHolder.imageviewDefinition.setImageDrawable(null);
					}
				} else {
					viewHolder.imageviewDefinition.setVisibility(View.GONE);
				}
			} else {
				viewHolder.textviewDefinition.setText("");
				viewHolder.imageviewDefinition.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Return the size of the dataset (invoked by the layout manager)
	 */
	@Override
	public int getItemCount() {
		return cardDataV2List.size();
	}

	/**
	 * Installed on the card pager layout each time a drag starts; it stores the Y of every drag
	 * event it receives in currDragY, which the dragged card's holder reads at ACTION_DRAG_ENDED.
	 */
	private class RecomDrwrDragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View v, DragEvent event) {
			// Remember the last drag position over the card pager layout
			 switch (event.getAction()) {
			 case DragEvent.ACTION_DRAG_STARTED:
				 currDragY = event.getY();
				 break;
		 case DragEvent.ACTION_DRAG_ENTERED:
			 currDragY = event.getY();
			 break;	
		 case DragEvent.ACTION_DROP:
			 currDragY = event.getY();
			 break;
		 case DragEvent.ACTION_DRAG_LOCATION:
		 case DragEvent.ACTION_DRAG_ENDED:
			 currDragY = event.getY();
			 break;
		 }
		return true;
		}
	}
	
    /**
     * Holds one card's views. Touches on the card start drags, drag events on the card report the
     * result, and the see-more button sends clicks.
     */
    @SuppressLint("NewApi")
    public class ViewHolder extends RecyclerView.ViewHolder 
    		implements  View.OnClickListener, View.OnTouchListener, View.OnDragListener {
    	public ViewGroup rootView;
		public TextView textviewTerm;
    	public ImageView imageviewTerm;
    	public TextView textviewDefinition;
    	public ImageView imageviewDefinition;
		public CardView cardView;
		public Button seeMoreBtn;
		public int cardId;
    	
        public ViewHolder(View v) {
           	super(v);
           	cardView = (CardView)v.findViewById(R.id.recom_recyc_card);
           	textviewTerm = (TextView) v.findViewById(R.id.textview_term);
           	imageviewTerm = (ImageView) v.findViewById(R.id.imageview_term);
           	imageviewDefinition = (ImageView) v.findViewById(R.id.imageview_definition);
           	textviewDefinition = (TextView) v.findViewById(R.id.textview_definition);
           	seeMoreBtn = (Button) v.findViewById(R.id.see_more_btn);
           	seeMoreBtn.setOnClickListener(this);
           	cardView.setOnTouchListener(this);
        }

        private ISbTrackingActivity getTracker(){
            return (ISbTrackingActivity)mContext;
        }

        @Override
        public void onClick(View v) {
          	if (mItemClickListener != null) {
          		// Button is tested before TextView because Button extends TextView; in the other
          		// order, button clicks would go to onTextClick.
          		if(v instanceof Button){
              		mItemClickListener.onMoreClick(itemView, 
              			getPosition(), textviewTerm.getText(), textviewDefinition.getText());

          		} else if(v instanceof TextView){
          			Log.d(TAG, "Logging: onClick TextView getPosition() " +getPosition());
          			mItemClickListener.onTextClick((TextView) v, cardView, getPosition());
          		}

          	}
        }
        
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			final View view = v;
			int touchAction = motionEvent.getAction();
		switch (touchAction) {
		// Returning true for ACTION_DOWN keeps the following move events coming to this listener,
		// with currTouchY holding the Y where the press began.
		case MotionEvent.ACTION_DOWN:
			currTouchY = motionEvent.getY();
		      return true;
		case MotionEvent.ACTION_MOVE:
			if(!dragging){
				// A drag starts only once the finger is more than the threshold above where it
				// went down. With currTouchY 500 and a threshold of 14, a move to Y 485 starts it
				// but 490 does not. A press recorded at Y 0 or below never starts one.
				if(currTouchY > 0 && motionEvent.getY() < currTouchY - currThreasholdY){
					dragging = true;
					// The start X is saved so the card can be put back there when the drag ends.
					cardStartX = view.getX();
					Log.d(TAG, "Logging: onTouch ACTION_MOVE currTouchY " + currTouchY);
			    	ClipData data = ClipData.newPlainText("", "");
				    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
				    // The pager layout listener is set before startDrag so that it records
				    // positions for this drag.
				    cardViewPagerLay.setOnDragListener(new RecomDrwrDragListener());
					// The card view itself is passed as local state, and the empty plain-text
					// ClipData carries no content; the outcome is decided from currDragY instead.
					view.startDrag(data, shadowBuilder, view, 0);
					currView = view;
					// The holder listens for drag events on the card view so that it receives
					// ACTION_DRAG_ENDED.
					view.setOnDragListener(this);
					// Move the card off screen while it is being dragged
					view.setX(2200f);
				}
				return true;
			}
		    return true;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "Logging: ACTION_UP motionEvent.getY() " + motionEvent.getY());
			return true;
		default:
			break;
		}
		return false;
		}


		@SuppressLint("NewApi")
		@Override
		public boolean onDrag(View view, DragEvent event) {
			 switch (event.getAction()) {
			 case DragEvent.ACTION_DRAG_STARTED:
                 // Each drag start is tracked through the hosting context, which must implement
                 // ISbTrackingActivity or the cast fails.
                 getTracker().trackEvent(EventCategory.FLASHCARD_EDIT, EventAction.grabbed_rc);
				 mItemClickListener.onStartDrag(getPosition());
				 break;

		 case DragEvent.ACTION_DRAG_EXITED:       
			 break;         
		 case DragEvent.ACTION_DRAG_LOCATION:
			 break;
		 case DragEvent.ACTION_DRAG_ENDED:   
			 dragging = false;
			 Log.d(TAG, "Logging: ACTION_DRAG_ENDED event y " +event.getY());
			 // A drop counts when the last recorded Y is at or above the drop line. With heightScr
			 // under 2000, a last Y of 200 is reported as dropped and 300 is not.
			 if(currDragY <= currDropThreasholdY){
				 mItemClickListener.onCardDrop(getPosition(), textviewTerm.getText(), 
						 textviewDefinition.getText(), true);
			 } else {
				 mItemClickListener.onCardDrop(getPosition(), textviewTerm.getText(), 
						 textviewDefinition.getText(), false); 	 
			 }
			 // Resetting to 2600 keeps this drag's last position from deciding the next drag.
			 currDragY = 2600;
			 // currView is the card moved off screen in onTouch; it returns to the X saved when
			 // the drag began.
			 currView.setX(cardStartX);
			 // stop listening until this card is dragged again
			 view.setOnDragListener(null);
			 break;
		 case DragEvent.ACTION_DROP:
			 //handle the dragged view being dropped over a drop view
			 dragging = false;
			 break;
		 case DragEvent.ACTION_DRAG_ENTERED:
			 break;
		 default: 
			 break;
		 }
		return true;
		}
    }

    /**
     * Replaces any earlier listener. Clicks are ignored while it is null, but the drag callbacks
     * call it unchecked, so it has to be set before any card is dragged.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
    	mItemClickListener = listener;
    }

}
