/*
 * Listener asked to begin dragging a given RecyclerView view holder.
 */
package com.calnorel.ui.util.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
