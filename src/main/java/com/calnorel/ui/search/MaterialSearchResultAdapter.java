/*
 * Binds document search results into list rows, showing the name, a size string, a formatted
 * creation date and an icon chosen from type, subtype and id. It can also offer a buy button,
 * whose taps go to a Callbacks object the host must supply at construction. The button is hidden
 * first and shown again only when the document is a study guide, the user is not premium and the
 * document id is not recorded as purchased.
 */
package com.calnorel.ui.search;

import android.content.Context;
import android.view.View;

import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.R;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.PreferenceUtils;
import com.calnorel.util.StringUtils;
import com.calnorel.util.UserUtils;

import java.util.List;

public class MaterialSearchResultAdapter extends SearchResultAdapter {
	
	/**
	 * Set once in the constructor and never null afterwards; the buy button listener calls it with
	 * the row's document.
	 */
	private final Callbacks mCallbacks;

	public static interface Callbacks {
		void onBuyStudyGuide(DocumentDisplay document);
	}

	/**
	 * A null callbacks fails fast with IllegalArgumentException, so the click listener never has
	 * to check it.
	 */
	public MaterialSearchResultAdapter(Context context, List<Object> results, Callbacks callbacks) {
		super(context, results);
		if (callbacks == null)
			throw new IllegalArgumentException("callbacks cannot be null");
		mCallbacks = callbacks;
	}
	
	@Override
	protected int getSearchResultLayout() {
		return R.layout.listview_item_searchresult_material;
	}
	
	@Override
	protected boolean setSearchResultView(Object searchResult, ViewHolder viewHolder) {
		boolean setSearchResultView = false;
		
		// Hidden before the type check, so any result that fails the checks below, including a
		// non-document one, ends with the button gone.
		viewHolder.buyButton.setVisibility(View.GONE);
		if (searchResult instanceof DocumentDisplay) {
			final DocumentDisplay displayDoc = (DocumentDisplay) searchResult;
			
			// Title
			viewHolder.titleText.setText(displayDoc.getName());
			
			// Size
			viewHolder.descriptionText1.setText(StringUtils.getSizeString(displayDoc));
			
			// Created on
			String simpleDateValue = DateUtils.formatSimpleDate(displayDoc.getCreatedOn());
			viewHolder.descriptionText2.setText(simpleDateValue);
			
			// Image
			viewHolder.image.setImageResource(ImageUtils.getDocumentIconId(displayDoc.getType(), displayDoc.getSubType(), displayDoc.getDocumentKey().getId()));

			// Buy Study Guide button (only for study guides when the user is not premium and has not purchased it)
			if (displayDoc.isStudyGuide()
				&& !PreferenceUtils.isPremium() && !UserUtils.isDocumentPurchased(displayDoc.getDocumentKey().getId())) {
				viewHolder.buyButton.setVisibility(View.VISIBLE);
				// A new listener is set each time the button is shown, replacing any earlier one,
				// and it captures this row's document.
				viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mCallbacks.onBuyStudyGuide(displayDoc);
					}
				});
	        }
			
			// True marks the row as bound; a non-DocumentDisplay result returns false with only
			// the button hidden.
			setSearchResultView = true;
		}
		
		return setSearchResultView;
	}
}
