package com.calnorel.ui.cardcreate;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardKey;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.audio.AudioBtnListener;
import com.calnorel.events.CrdCrtAdprSwipeToNewCardEvent;
import com.calnorel.service.document.DocumentService;
import com.calnorel.service.document.DocumentServiceCardCallbackBasicImpl;
import com.calnorel.ui.upgrade.IUpgradeListener;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;
import com.calnorel.ui.widget.cardcreation.NavigationToolbarContainer;
import com.calnorel.ui.widget.cardcreation.StyleToolbarContainer;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Pager adapter over cardUserDisplayList. Each page's key object is the CardUserDisplay itself,
 * and its view is tagged with that card, so views are always looked up by tag rather than by child
 * index. When the user swipes forward off a card, that card is sent to the service. The adapter
 * tries to keep one blank card at the end to swipe into.
 */
public class CardCreateAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, CardEditListener {
	private static final String TAG = "CardCreateAdapter";
	private static final boolean LOCAL_DEBUG = false;
	
	private static final int FRONT_SIDE = 0;
	private static final int BACK_SIDE = 1;
	
	private ViewPager viewPager;
	private int position = 0;
	private TextView cardCount;
	private Button previous;
	private Button next;
	
	private boolean canAddCard = false;
	
	private ArrayList<CardUserDisplay> cardUserDisplayList;
    private DocumentService service;
    private String deckId;
    private String origCardIdStr;
    
    private int seenCardCount;
    private IUpgradeListener onUpgradeListener;
    
    private final AudioBtnListener audioBtnListener;
    
    private StyleToolbarContainer styleToolbarContainer;
    private final CardEditAdapterView.Callbacks cardEditAdapterViewCallbacks;

	private Activity activity;

	public CardCreateAdapter(final Activity activity, final ViewPager viewPager, final NavigationToolbarContainer navToolbar, StyleToolbarContainer styleBar, final ArrayList<CardUserDisplay> cardUserDisplayList, boolean first, final AudioBtnListener audioBtnListener, final CardEditAdapterView.Callbacks cardEditAdapterViewCallbacks) {
		this.activity = activity;
		this.viewPager = viewPager;
		this.styleToolbarContainer = styleBar; 
		this.cardCount = navToolbar.getCardCountTextView();
		this.previous = navToolbar.getPreviousCardButton();
		this.next = navToolbar.getNextCardButton();
		
		this.audioBtnListener = audioBtnListener;
		this.cardUserDisplayList = cardUserDisplayList;
		this.cardEditAdapterViewCallbacks = cardEditAdapterViewCallbacks;
		
		if (first) {
			addCard(false);
		}
	}

	public ArrayList<CardUserDisplay> getCardUserDisplayList() {
    	return cardUserDisplayList;
    }

    public void setOnUpgradeListener(IUpgradeListener onUpgradeListener) {
		this.onUpgradeListener = onUpgradeListener;
	}

	public IUpgradeListener getOnUpgradeListener() {
		return this.onUpgradeListener;
	}
	
	public void setService(DocumentService service) {
		this.service = service;
	}
	
	public void setDeckId(String deckId) {
		this.deckId = deckId;
	}
	
	public void setOrigCardIdStr(String origCardIdStr) {
		this.origCardIdStr = origCardIdStr;
	}

	private boolean addCard(CardUserDisplay cardUserDisplay) {
		if (cardUserDisplayList == null) {
			cardUserDisplayList = new ArrayList<CardUserDisplay>(10);
		}
		if (cardUserDisplay == null) {
			cardUserDisplayList.add(createCardUserDisplay());
		} else {
			cardUserDisplayList.add(cardUserDisplay);
		}
		notifyDataSetChanged();
		return true;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pos) {
		
		CardEditAdapterView view;
		
		view = new CardEditAdapterView(activity, styleToolbarContainer, audioBtnListener, cardEditAdapterViewCallbacks);
		
		view.setOnUpgradeListener(onUpgradeListener);
		view.setCardEditListener(this);
		
		// Pages are matched to views through this card's equals via the view tag in
		// isViewFromObject.
		CardUserDisplay cardDisplay = cardUserDisplayList.get(pos); 
		
		view.setTag(cardDisplay);
		if (cardDisplay == null) {
			cardUserDisplayList.add(pos, createCardUserDisplay());
		}
		
		if (view != null) {
			view.reInit(cardUserDisplayList.get(pos));
		}
		container.addView(view, 0);
		
		// The new-card hint is shown only on the last page, and only when that page is neither the
		// first page nor the current one.
		if (pos != 0 && pos == cardUserDisplayList.size() - 1 && view != null && pos != position) {
			view.showNewCardMessage();
		}
		
		return cardDisplay;
	}

	@Override
	public void destroyItem(ViewGroup container, int pos, Object object) {
		// The page is persisted before it is removed, so edits on a page leaving the pager's
		// window are kept.
		CardEditAdapterView view = (CardEditAdapterView) container.findViewWithTag(object);
		if (view != null) {
			view.persist(true);
		}
		container.removeView(view);
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop the page of a card no longer in the list after
		// notifyDataSetChanged.
		int index = cardUserDisplayList.indexOf(object);
		if (index < 0) {
			return POSITION_NONE;
		} else {
			return index;
		}
	}
	
	@Override
	public int getCount() {
		if (cardUserDisplayList != null)
			return cardUserDisplayList.size();
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return object.equals(view.getTag());
	}
	
	@Override
	public void restoreState(Parcelable savedState, ClassLoader classLoader) {
		Log.i(TAG, "restore state called");
	}
	
	@Override
	public Parcelable saveState() {
		// Nothing is saved, so the pager restores no page state after recreation.
		Log.i(TAG, "save state called");
		return null;
	}
	
	/**
	 * Returns the position of the current card.
	 * 
	 * @return The 0 indexed position, never negative.
	 */
	public int getPosition() {
		int pos;
		if (position > 0) {
			pos = position;
		} else {
			pos = 0;
		}
		return pos;
	}
	
	/**
	 * Used to set the position of the current card. The card at the old
	 * position is saved first.
	 * 
	 * @param pos
	 */
	public void setPosition(int pos) {
		Log.d(TAG, "Logging: setPosition(" + pos + ")");
		if (pos < 0) {
			position = 0;
		} else {
			position = position - pos + pos;
			// Saves the card still shown at the old position before position changes.
			save(position);
			position = pos;
		}
	}
	
	/**
	 * Copies the view's trimmed front and back text into chunks 0 and 1. Does nothing if the list
	 * is null, the index is out of range, or no view is tagged with the card.
	 */
	private void save(int position) {
		if (cardUserDisplayList == null || position >= cardUserDisplayList.size()) {
			Log.d(TAG, "Logging: Null or Index out of range, not saving. " + position);
			return;
		} else {
			Log.i(TAG, "Saving " + position);
		}
		
		CardEditAdapterView cardCreateAdapterView = getCardEditAdapterView(position);
		if (cardCreateAdapterView != null) {
			String front = cardCreateAdapterView.getEnteredFront(true);
			String back = cardCreateAdapterView.getEnteredBack(true);
			
			((CardChunk)cardUserDisplayList.get(position).getChunks().get(FRONT_SIDE)).setText(front.trim());
			((CardChunk)cardUserDisplayList.get(position).getChunks().get(BACK_SIDE)).setText(back.trim());
		}
	}
	
	/**
	 * Removes the card at position, drops every trailing blank card, and re-adds one blank card
	 * only if the list became empty. Position is then clamped to the last valid card. For [A, B,
	 * blank], removing B gives [A, blank] and then [A], and position becomes min(1, 0) = 0.
	 */
	public void removeCurrentCard() {
		cardUserDisplayList.remove(position);
		
		int i = getTrailingBlankCardCount();
		while (i > 0) {
			cardUserDisplayList.remove(cardUserDisplayList.size() - 1);
			--i;
		}
		
		// If the list is empty after removing the card, 
		// initialize by adding a card.
		if (cardUserDisplayList.isEmpty()) {
			addCard(createCardUserDisplay());
		}
		
		position = Math.min(position, getIndexOfLastValidCard(0));
		
		updateUi(true);
		if (getCurrentView() != null) {
			getCurrentView().hideNewCardMessage(false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the current card that is saved in the current position.
	 * 
	 * @return Either a card or null.
	 */
	public CardUserDisplay getCurrentCard() {
		if (cardUserDisplayList != null) {
			return cardUserDisplayList.get(position);
		}
		return null;
	}
	
	/**
	 * This method only adds a card if there is currently no trailing blank
	 * cards.
	 * 
	 * @param checkCurrentFields Check to see if the current fields are filled
	 * before adding a new one
	 * @return true, if the card was added, otherwise false.
	 */
	public boolean addCard(boolean checkCurrentFields) {
		return addCard(checkCurrentFields, true);
	}
	
	/**
	 * This method only adds a card if there is currently no trailing blank
	 * cards.
	 * 
	 * @param checkCurrentFields Check to see if the current fields are filled
	 * before adding a new one
	 * @param callSave should the current card be saved before adding the blank, 
	 * this should usually be true, except in specific circumstances where save is called one level up.
	 * 
	 * @return true, if the card was added, otherwise false.
	 */
	public boolean addCard(boolean checkCurrentFields, boolean callSave) {
		
		if (callSave == true) {
			saveCurrentView();
		}
		
		if (checkCurrentFields == true) {
			if (!isValidCard()) {
				// If the fields aren't filled, we don't want to add a new one.
				Log.d(TAG, "Logging: Not valid card.");
				return false;
			} 
		}
		
		// No card is added while at least one trailing blank exists, so at most one blank sits at
		// the end.
		int blankCardCount = getTrailingBlankCardCount();
		if (blankCardCount >= 1 && cardUserDisplayList.size() >= 1) {
			return false;
		}
		
		// we shouldn't need more than 1, but just in case, if there are <1
		// blank cards or is empty, add delta one... 
		while ((blankCardCount < 1 || cardUserDisplayList.size() < 1)) {
			addCard(createCardUserDisplay());
			++blankCardCount;
		}
		
		
		
		return true;
	}
	
	/**
	 * A blank card has exactly two empty chunks, front at index 0 and back at index 1; save and
	 * isValidCard cast and index both.
	 */
	private static CardUserDisplay createCardUserDisplay() {
		CardUserDisplay cardDisplay = new CardUserDisplay(); 
		
		cardDisplay.setChunks(new ArrayList<ChunkBase>(2));
		cardDisplay.getChunks().add(new CardChunk());
		cardDisplay.getChunks().add(new CardChunk());
		return cardDisplay;
	}
	
	/**
	 * Counts cards from the end of the list until the first valid one. For [A, blank, blank] the
	 * count is 2; with all cards blank it equals the size. First calls persist(false) on the
	 * current view, and getCurrentView may insert a blank card.
	 */
	public int getTrailingBlankCardCount() {
		int blankCardCount = 0;
		CardEditAdapterView currentView = getCurrentView();
		if (currentView != null) {
			currentView.persist(false);
		}
		
		for (int i = cardUserDisplayList.size() - 1; i >= 0; --i) {
			CardUserDisplay cardDisplay = cardUserDisplayList.get(i);
			if (isValidCard(cardDisplay)) {
				break;
			} else {
				blankCardCount += 1;
			}
		}
		return blankCardCount;
	}
	
	/**
	 * Gets currently shown CardEditAdapterView.
	 * 
	 * @return {@link CardEditAdapterView} that is currently visible to the
	 * user.
	 */
	public CardEditAdapterView getCurrentView() {
		if (position < cardUserDisplayList.size() &&
				(getPosition() >= cardUserDisplayList.size() || 
				cardUserDisplayList.get(position) == null)) {
			cardUserDisplayList.add(position, createCardUserDisplay());
			Log.d(TAG, "Logging: getCurrentView: cardUserDisplayList.size() = " + cardUserDisplayList.size());
		}
		
		return getCardEditAdapterView(position);
	}
	
	/**
	 * This method will save the input if the card exists.
	 */
	public void saveCurrentView() {
		Log.d(TAG, "Logging: saveCurrentView" + position);
		save(position);
	}

	/**
	 * Checks whether the side fields are filled, if so it's a valid card.
	 * 
	 * @return Whether the card is valid.
	 */
	public boolean isValidCard() {
		boolean valid;
		
		// position must be a valid index here.
		valid = isValidCard(cardUserDisplayList.get(position));
		Log.d(TAG, "Logging: Validating card " + position + ": " + valid);
		return valid;
	}

	/**
	 * Checks whether the side fields are filled, if so it's a valid card.
	 * 
	 * @param cardDisplay Any {@link CardDisplay} where the validity is in
	 * question.
	 * 
	 * @return true, if text is considered valid, false otherwise.
	 */
	public static boolean isValidCard(CardDisplay cardDisplay) {
		// A card is valid if either side has text, or if a side is IMAGE or AUDIO with a URL. A
		// null card or null chunk list is invalid. Cards need at least two chunks, both
		// CardChunks.
		boolean valid = false;
		
		if (cardDisplay == null || cardDisplay.getChunks() == null) {
			return false;
		}
		
		CardChunk front = (CardChunk)cardDisplay.getChunks().get(FRONT_SIDE);
		CardChunk back = (CardChunk)cardDisplay.getChunks().get(BACK_SIDE);
		
		if (!StringUtils.isNullOrEmpty(front.getText()) || !StringUtils.isNullOrEmpty(back.getText())) {
			valid = true;
		}
		
		// Only image and audio sides count by URL; a text side that has a URL but no text stays
		// invalid.
		if (!valid && 
				(front.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.IMAGE) || 
				front.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.AUDIO))) {
			valid = !StringUtils.isNullOrEmpty(front.getUrl());
		}

		if (!valid && 
				(back.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.IMAGE) || 
				back.getSubType().equals(ChunkBase.CHUNK_SUB_TYPE.AUDIO))) {
			valid = !StringUtils.isNullOrEmpty(back.getUrl());
		}
		
		return valid;
	}
	
	/**
	 * Checks whether any card is valid in the list
	 */
	public boolean isAnyCardValid() {
		if (cardUserDisplayList != null) {
			boolean valid = false;
	        for (CardUserDisplay cud : cardUserDisplayList) {
	            if (CardCreateAdapter.isValidCard(cud)) {
	                valid = true;
	            }
	        }
	        return valid;
		}
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			canAddCard = position == cardUserDisplayList.size() - 1 ? true : false;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			
			// While not on the last page, the last (blank) page keeps its new-card hint shown, and
			// the current page always hides it.
			if (position < cardUserDisplayList.size() - 1) {
				CardEditAdapterView second = getCardEditAdapterView(cardUserDisplayList.size() - 1);
				if (second != null) {
					second.showNewCardMessage();
				}
			}
			getCurrentView().hideNewCardMessage(false);
			
			// Once the furthest page reached is the last page, the count includes trailing blanks;
			// otherwise they are left out.
			if (seenCardCount == getCount() - 1) {
				updateCardCount(true);
			} else {
				updateCardCount(false);
			}
		}
	}
	
	/**
	 * Gives null for an out-of-range index or when the pager holds no view for that card.
	 */
	private CardEditAdapterView getCardEditAdapterView(int position) {
		if (position >= 0 && position < cardUserDisplayList.size()) {
			return (CardEditAdapterView) viewPager.findViewWithTag(cardUserDisplayList.get(position));
		}
		return null;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Dragging from the second-last page toward the last, the hint alpha is 1 - offset^4; an
		// offset of 0.5 gives 0.9375.
		if (position == getCount() - 2) {
			CardEditAdapterView second = getCardEditAdapterView(cardUserDisplayList.size() - 1);
			if (second != null) {
				// A smoother acceleration of the alpha.
				second.setNewCardMessageAlpha(1.0 - Math.pow(positionOffset, 4.0));
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, "Logging: onPageSelected pos " + position);

		canAddCard = false;
		
		// delta is old position minus new position. Only single-page moves (-1, 0 or 1) save or
		// post events here, so a jump of several pages through setCurrentItem does neither.
		final int delta = this.position - position;
		
		this.position = position;
		
		if (this.position > seenCardCount) {
			seenCardCount = this.position;
		}

		// Add record to database if necessary
		if (delta <= 1 && delta >= -1) {
			// Delta < 0 = forward, > 0 = backward in the viewpager
			int prevItemPos = position + delta;
			// Computed from the list as it stands, before the left card is sent.
			final int cardPosition = calculatePosition(prevItemPos);
			// Only a forward swipe saves, and only when the card left behind is not the last one
			// in the list. Nothing is sent while deckId is null or empty.
			if (delta == -1 && cardUserDisplayList.size() - 1 > prevItemPos) {
				// the previous item was viewed. Prev position -- add/save card
				CardEditAdapterView cardView = getCardEditAdapterView(prevItemPos);
				if (cardView != null) {
					cardView.persist(true);
				}
				final CardUserDisplay cardDisplay = cardUserDisplayList.get(prevItemPos);
				if ((cardDisplay != null) && (!StringUtils.isNullOrEmpty(deckId))) {
					final boolean isNewCard = (delta == -1) && ((cardDisplay.getCardKey() == null) || (cardDisplay.getCardKey().getId() == null));
					
					service.addCard(
							PreferenceUtils.getToken(), 
							cardDisplay, 
							cardPosition,
							deckId, 
							origCardIdStr, 
							new DocumentServiceCardCallbackBasicImpl() {
								
								@Override
								public void onAdded(Integer cardId) {
									// Only a positive id is stored as the card key, but the event
									// is posted either way.
									if (cardId > 0) {
										cardDisplay.setCardKey(new CardKey(cardId));
									}
	
									if (isNewCard) {
										EventBus.getDefault().post(new CrdCrtAdprSwipeToNewCardEvent(true));
									} else {
										EventBus.getDefault().post(new CrdCrtAdprSwipeToNewCardEvent(false));
									}
								}
								
								@Override
								public void onError(String errMsg) {
									Log.e(TAG, errMsg);
								}
							}
					);
				}
				
			} else if (delta <= 1) {
				EventBus.getDefault().post(new CrdCrtAdprSwipeToNewCardEvent(false));
			}
		}
		
		// Landing on the last page appends a blank card when none trails, so there is a page to
		// swipe into next.
		if (position == cardUserDisplayList.size() - 1) {
			addCard(false);
		}
		Log.i("CardPageChangeListener", "Changed page...");
	}


	/**
	 * Returns a 1-based rank: the number of valid cards before pos, plus one. For [valid, blank,
	 * valid, x] and pos 3, the result is 2 + 1 = 3, because blank cards in between are not
	 * counted.
	 */
	public int calculatePosition(int pos) {
		int desiredPosition = 0;
		// Go through the entire cardUserDisplayList and
		// add to the position every valid card. Stop at
		// pos, since that is the card that is being changed.
		for (int j = 0; j < pos; ++j) {
			if (isValidCard(cardUserDisplayList.get(j))) {
				desiredPosition += 1;
			}
		}
		desiredPosition += 1;
		return desiredPosition;
	}
	
	/**
	 * previous is disabled at position 0, and next once position is past the last valid card. With
	 * valid cards at 0 to 2 and a blank at 3, next is disabled on page 3.
	 */
	public void updateUi(boolean saveCard) {
		
		CardEditAdapterView currentView = getCardEditAdapterView(position);
		if (currentView != null && saveCard) {
			saveCurrentView();
		}
		
		updateCardCount(false);
		
		if (position == 0) {
			previous.setEnabled(false);
			previous.getBackground().setAlpha(70);
		} else {
			previous.setEnabled(true);
			previous.getBackground().setAlpha(255);
		}
		
		
		// Disable the next button when past the last valid card.
		int indexOfLastValidCard = getIndexOfLastValidCard(0);
		if (position > indexOfLastValidCard) {
			next.setEnabled(false);
			next.getBackground().setAlpha(70);
		} else {
			next.setEnabled(true);
			next.getBackground().setAlpha(255);
		}
		
	}
	
	/**
	 * Passing true counts all cards, trailing blanks included; false leaves them out. The total is
	 * at least 1 and at least position + 1, so on a trailing blank at index 3 after three valid
	 * cards the text reads "4/4".
	 */
	public void updateCardCount(boolean setInvisible) {
		int size;
		if (setInvisible) {
			size = getCount();
		} else {
			size = getCount() - getTrailingBlankCardCount();
		}
		// if for some reason we haven't initialized yet, set as 1...
		if (size < 1) {
			size = 1;
		}
		
		int posWithOffset = (position + 1);
		int s = (posWithOffset > size) ? posWithOffset : size;
		
		cardCount.setText((position+1) + "/" + s);
	}
	
	public void hideCardCount() {
		cardCount.setVisibility(View.INVISIBLE);
	}
	
	public void showCardCount() {
		cardCount.setVisibility(View.VISIBLE);
	}

	public void hideSlide() {
		// Every pager child must be a CardEditAdapterView, or the cast throws.
		for (int i = viewPager.getChildCount() - 1; i >= 0; --i) {
			CardEditAdapterView cardEditAdapterView = (CardEditAdapterView) viewPager.getChildAt(i);
			cardEditAdapterView.hideNewCardMessage(false);
		}
	}
	
	/**
	 * Neither step calls save(), so entered text is not copied into the card here.
	 */
	public void onCardEdited() {
		addCard(false, false);
		updateUi(false);

		CardEditAdapterView currentView = getCurrentView();
		if (currentView != null) {
			currentView.hideNewCardMessage(false);
		}
	}
	
	/**
	 * Finds the index of the last valid card, or returns scope if none exist
	 * 
	 * @param scope will probably most often be 0
	 */
	public int getIndexOfLastValidCard(final int scope) {
		int last = scope;
		for (int i = getCount() - 1; i >= 0; --i) {
			if (isValidCard(cardUserDisplayList.get(i)) ) {
				last = i;
				break;
			}
		}
		return last;
	}

}
