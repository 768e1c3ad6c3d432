/*
 * Contract for reacting when a list item at a position is dismissed or moved.
 */
package com.calnorel.ui.util.helper;

public interface ItemTouchHelperAdapter {

    void onItemDismiss(int position);

    boolean onItemMove(int fromPosition, int toPosition);

}
