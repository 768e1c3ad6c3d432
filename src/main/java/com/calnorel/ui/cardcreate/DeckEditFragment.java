package com.calnorel.ui.cardcreate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sb.data.client.document.card.CardDisplay;
import com.sb.data.client.document.card.CardUserDisplay;
import com.sb.data.client.document.chunk.CardChunk;
import com.sb.data.client.document.chunk.ChunkBase;
import com.calnorel.R;
import com.calnorel.loader.CardDisplayLoader;
import com.calnorel.loader.SbLoaderCallbacks;
import com.calnorel.loader.SbLoaderResult;
import com.calnorel.ui.activity.SbActivityHelper;
import com.calnorel.ui.widget.cardcreation.CardEditAdapterView;
import com.calnorel.util.DataObjectUtils;
import com.calnorel.util.Log;
import com.calnorel.util.PreferenceUtils;

import java.util.List;

/**
 * The fragment that loads up existing card data from the server.
 * 
 */
public class DeckEditFragment extends DeckCreateFragment implements SbLoaderCallbacks<List<CardDisplay>> {
	
	private static final String TAG = "DeckEditFragment";
	private ProgressDialog loadingCardsProgressDialog;
	
	private int editCardId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mShowDraftsWarningOnDestroy = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// A missing DOCUMENT_ID becomes the string "-1".
		documentId = String.valueOf(getArguments().getInt("DOCUMENT_ID", -1));
		newDocument = false;
		// -1 means no specific card, and the last card is opened.
		editCardId = getArguments().getInt("CARD_ID", -1);
		// Only when no loader 17 exists yet is the count hidden and the loader started. A fragment
		// recreated before the cards arrived takes over the running loader; once they arrived, the
		// restored cards are kept.
		if (getLoaderManager().getLoader(17) == null) {
			cardCreateAdapter.hideCardCount(); // we show this in onLoadFinished
			getLoaderManager().initLoader(17, null, this);
		} else if (!getArguments().getBoolean("CARDS_LOADED")) {
			getLoaderManager().initLoader(17, null, this);
		}
		return v;
	}
	
	@Override
	public Loader<SbLoaderResult<List<CardDisplay>>> onCreateLoader(int id, Bundle args) {
        // The dialog cannot be cancelled; onLoadFinished dismisses it on both the error path and
        // the success path.
        loadingCardsProgressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.loading_deck_data), true, false);
		return new CardDisplayLoader(getActivity(), PreferenceUtils.getToken(), documentId);
	}
	
	@Override
	public void onLoadFinished(Loader<SbLoaderResult<List<CardDisplay>>> loader, SbLoaderResult<List<CardDisplay>> result) {
		
		try {
			if (result.getException() != null) {
				SbActivityHelper.getInstance().showErrorDialog(getFragmentManager(), result.getException(), "Unable to load deck.", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCallbacks.onEditDeckFailed();
					}
				});
				
				// Cleared so that a later delivery of this same result object does not show the
				// error dialog again.
				result.setException(null);
				
				if (loadingCardsProgressDialog != null) {
	                loadingCardsProgressDialog.dismiss();
					
				}
				
				return;
			}
			
			if (result.getData() != null) {
				getArguments().putBoolean("CARDS_LOADED", true);
				// A restored fragment's adapter holds the restored list, so the cards go there.
				cardList = cardCreateAdapter.getCardUserDisplayList();
				cardList.clear();
				
	            // convert the list of CardDisplay to a list of CardUserDisplay, discarding any cards
				//  without chunks; a card with only one chunk gets an empty one for chunk[1]...
				for (CardDisplay cardDisplay : result.getData()) {
					List<ChunkBase> chunkBaseList = cardDisplay.getChunks();
					if (chunkBaseList.size() > 0) {
						if (chunkBaseList.size() < 2) {
							chunkBaseList.add(new CardChunk(ChunkBase.CHUNK_SUB_TYPE.TEXT)); // empty chunk
						}
						// convert CardDisplay to a CardUserDisplay (so we can easily mutate this card)...
						final CardUserDisplay cardUserDisplay = DataObjectUtils.asCardUserDisplay(cardDisplay);
						cardList.add(cardUserDisplay);
					}
				}
				
				// This keeps the position current.
				CardEditAdapterView currentView = cardCreateAdapter.getCurrentView();
				if (cardList.size() == 0) {
					cardCreateAdapter.addCard(false);
					cardCreateAdapter.updateUi(true);
					
					if (currentView != null) {
						currentView.hideNewCardMessage(false);
					}
				}
				
				// Notify change
				cardCreateAdapter.notifyDataSetChanged();
				
				// attach the CardCreateAdapter to the pager
				cardViewPager.setAdapter(cardCreateAdapter);
				// Counts every loaded card, including those dropped for having no chunks.
				existingCardCount = result.getData().size();
				
				if(editCardId != -1){
					int index = -1;
					for (int i = 0; i < cardList.size(); i++) {
						// A loaded card with a null key or null id throws here.
						if(cardList.get(i).getCardKey().getId() == editCardId){
							index = i;
							break;
						}
					}
					
					if(index != -1){
						cardViewPager.setCurrentItem(index);
					} else {
						// If the requested card is not found, a blank card is appended and opened
						// instead.
						cardCreateAdapter.addCard(false);
						cardViewPager.setCurrentItem(cardList.size() - 1);
					}
				} else {
					cardViewPager.setCurrentItem(cardList.size() - 1);
				}
				
				// This keeps the position current.
				cardCreateAdapter.addCard(false, false);
				cardCreateAdapter.updateUi(true);
				if (currentView != null) {
					currentView.hideNewCardMessage(false);
				}
			}

			if (loadingCardsProgressDialog != null) {
                loadingCardsProgressDialog.dismiss();
			}
		} finally {
			// Ensure card count is shown, even if the adapter was blank
			cardCreateAdapter.showCardCount();
		}
	
	} /* end-onLoadFinished() */
	
	void log(CardChunk chunk, int row, int column) {
		Log.d(TAG, "cardChunk[" + row + "," + column + "]:");
		Log.d(TAG, "    type = " + chunk.getType() + "/" + chunk.getSubType());
		Log.d(TAG, "    text = " + chunk.getText());
		Log.d(TAG, "    url  = " + chunk.getUrl());
	}

	@Override
	public void onLoaderReset(Loader<SbLoaderResult<List<CardDisplay>>> loader) {
		// nothing to do
	}
}
