/*
 * Shows a list of suggestion strings, each parsed as HTML and displayed as plain text, with one
 * clicked row drawn in a highlight color. Each row's holder sends its clicks back through the
 * adapter to an optional listener, passing the clicked position and the previously highlighted
 * one. The highlighted position and the context are static fields, so every instance of this
 * adapter shares them. add and remove shift the highlight so it keeps pointing at the same string,
 * and clearHilight resets it to -1, meaning none.
 */
package com.calnorel.ui.cardcreate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnorel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler View
 */
public class SuggTermsRecyclerViewAdapter extends RecyclerView.Adapter<SuggTermsRecyclerViewAdapter.ItemHolder> {
    private List<String> itemsNameList;
    private LayoutInflater layoutInflater;
    private Spanned frontSpanned;
    /**
     * Index of the highlighted row, or -1 for none; because it is static, it is shared across
     * adapter instances and outlives any one of them.
     */
    private static int currHilightPos = -1;
    private OnItemClickListener onItemClickListener;
    private static Context mContext;
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SuggTermsRecyclerViewAdapter parent;
        TextView textItemName;
        TextView textItemBullet;

        public ItemHolder(View itemView, SuggTermsRecyclerViewAdapter parent) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.parent = parent;
            textItemName = (TextView) itemView.findViewById(R.id.item_name);
            textItemBullet = (TextView) itemView.findViewById(R.id.sugg_bullet);
        }

        public void setItemName(CharSequence itemName) {
            textItemName.setText(itemName);
        }

        public CharSequence getItemName() {
            return textItemName.getText();
        }
        @Override
        public void onClick(View v) {
            // Row 0 is treated as a placeholder, so it is never highlighted or reported.
            if(getPosition() != 0){ // do nothing if placeholder clicked
                OnItemClickListener listener = parent.getOnItemClickListener();
                if (listener != null) {
                    // The third argument is read before the update below, so the listener receives
                    // the previously highlighted position, e.g. 2 when row 5 is clicked after row
                    // 2.
                    listener.onItemClick(this, getPosition(), currHilightPos);
                }
                // Only the clicked row is recolored here; other rows get their colors on their
                // next bind.
                textItemName.setTextColor(mContext.getResources().getColor(R.color.bluelight));
                currHilightPos = getPosition();
            }
        }
    }

    public SuggTermsRecyclerViewAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        itemsNameList = new ArrayList<String>();
    }
    public SuggTermsRecyclerViewAdapter(Context context, List<String> itemsNameList) {
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        this.itemsNameList = itemsNameList;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.sugg_term_recyc_item, parent,false);
        ItemHolder holder = new ItemHolder(view, this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if(position < itemsNameList.size()){
            // The string is parsed as HTML and toString drops the markup, so tags never reach the
            // text view.
            frontSpanned = Html.fromHtml(itemsNameList.get(position));
            holder.setItemName(frontSpanned.toString());

            // The bullet is hidden on the first and last rows; with 4 items, only rows 1 and 2
            // show it.
            if(position != 0 && position != itemsNameList.size()-1)
                holder.textItemBullet.setVisibility(View.VISIBLE);
            else
                holder.textItemBullet.setVisibility(View.GONE);

            if(position == currHilightPos)
                holder.textItemName.setTextColor(mContext.getResources().getColor(R.color.bluelight));
            else
                holder.textItemName.setTextColor(mContext.getResources().getColor(R.color.gray125));
        }
    }

    @Override
    public int getItemCount() {
        return itemsNameList.size();
    }

    // retrieve selected item
    public interface OnItemClickListener {
        void onItemClick(ItemHolder item, int position, int currSelectedPost);
    }
    public void setOnItemClickListener(OnItemClickListener onClickListener){
        onItemClickListener = onClickListener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void add(int position, String itemName){
        itemsNameList.add(position, itemName);
        // An insert at or before the highlight pushes it down one: with the highlight at 3, adding
        // at 2 moves it to 4.
        if (currHilightPos != -1 && position <= currHilightPos)
            currHilightPos++;
        notifyItemInserted(position);
    }

    public void remove(int position) {
        // Positions at or past the end are ignored, and no notification is sent.
        if (position >= itemsNameList.size())
            return;
        itemsNameList.remove(position);
        // Removing a row above the highlight moves it up one; removing the highlighted row itself
        // clears it.
        if (position < currHilightPos)
            currHilightPos--;
        else if (position == currHilightPos)
            currHilightPos = -1;
        notifyItemRemoved(position);
    }
    public void clearHilight(){
        // This only resets the index, and no rows are rebound, so a row already drawn highlighted
        // keeps its color until it is bound again.
        currHilightPos = -1;
    }
}
