/*
 * Binds search-result rows for document items into the layout given by getSearchResultLayout.
 * setSearchResultView fills the holder only when the item is a DocumentDisplay and returns true
 * then, or false for every other item.
 */
package com.calnorel.ui.search;

import android.content.Context;

import com.sb.data.client.document.DocumentDisplay;
import com.calnorel.R;
import com.calnorel.util.DateUtils;
import com.calnorel.util.ImageUtils;
import com.calnorel.util.StringUtils;

import java.util.List;

class AllSearchResultRecycAdapter extends SearchResultBaseAdapter {


    AllSearchResultRecycAdapter(Context context, List<Object> items) {
        super(context, items);
    }

    @Override
    protected int getSearchResultLayout() {
        return R.layout.listview_item_searchresult_material;
    }

    @Override
    protected boolean setSearchResultView(Object item, ViewHolder holder, int position) {
        if (item instanceof DocumentDisplay) {
            DocumentDisplay ds = (DocumentDisplay) item;

            holder.titleText.setText(ds.getName());

            // The first description line shows the document size text built by StringUtils from
            // the document.
            holder.descriptionText1.setText(StringUtils.getSizeString(ds));
            // The date shown is the update date when present, else the creation date, else an
            // empty string.
            String sdate = "";
            if (ds.getUpdatedOn() != null) {
                sdate = DateUtils.formatSimpleDate(ds.getUpdatedOn());
            } else if (ds.getCreatedOn() != null) {
                sdate = DateUtils.formatSimpleDate(ds.getCreatedOn());
            }

            holder.descriptionText2.setText(sdate);

            // The icon is chosen from the document's type, subtype and key id together.
            int iconId = ImageUtils.getDocumentIconId(ds.getType(), ds.getSubType(), ds.getDocumentKey().getId());
            holder.image.setImageResource(iconId);
            return true;
        } else {
            return false;
        }
    }


}
