/*
 * Binds classmate search results into list rows. The base adapter supplies the row layout id and a
 * ViewHolder. This class fills the title with the user's display name, blanks both description
 * lines and loads a picture through the shared ImageLoader. Any result that is not a
 * UserSearchContainer is left unbound and gets a false return.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sb.data.client.user.UserSearchContainer;
import com.calnorel.R;
import com.calnorel.util.StringUtils;

import java.util.List;

public class ClassmateSearchResultAdapter extends SearchResultAdapter {
	
	public ClassmateSearchResultAdapter(Context context, List<Object> results) {
		super(context, results);
	}
	
	@Override
	protected int getSearchResultLayout() {
		return R.layout.listview_item_searchresult_classmate;
	}

	/**
	 * Returns true only when the result is a UserSearchContainer; for any other type nothing in
	 * the holder is touched.
	 */
	@Override
	protected boolean setSearchResultView(Object searchResult, ViewHolder viewHolder) {
		boolean setSearchResultView = false;
		
		if (searchResult instanceof UserSearchContainer) {
			UserSearchContainer userSearchContainer = (UserSearchContainer) searchResult;
			viewHolder.titleText.setText(userSearchContainer.getDisplayName());
			// Both description lines are set to empty text rather than left alone, so whatever
			// they held before is cleared.
			viewHolder.descriptionText1.setText("");
			viewHolder.descriptionText2.setText("");

			// A null or empty picture link falls back to a fixed drawable URI, also loaded through
			// ImageLoader; only the link branch marks the image view with a true tag.
			if (!StringUtils.isNullOrEmpty(userSearchContainer.getPicLink())) {
				ImageLoader.getInstance().displayImage(userSearchContainer.getPicLink(), viewHolder.image);
				viewHolder.image.setTag(true);
			} else
				ImageLoader.getInstance().displayImage("drawable://2130837958", viewHolder.image);

			setSearchResultView = true;
		}
		
		return setSearchResultView;
	}
}
