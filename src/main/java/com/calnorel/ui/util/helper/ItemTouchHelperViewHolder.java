/*
 * Callbacks a list item's view holder receives when it becomes selected or cleared.
 */
package com.calnorel.ui.util.helper;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();

}
