/*
 * Shows one numbered row per textbook chapter, colouring the current pick blue and the other rows
 * grey. The starting pick is the chapter number passed in. A tap moves the blue colour to the
 * tapped row and then passes the view and position to the listener. Colours are read when holders
 * are created. setOnItemClickListener must be called before any row is tapped, because onClick
 * reads the listener.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sb.data.client.document.TextbookChapter
import com.calnorel.R
import com.calnorel.util.Log

/**
 * This adapter is used to show the list of chapters along with clicks listeners.
 */
class ChapBtmSheetChaptersAdapter(private val chapterNum: Int, private val textbookChaptersList: List<TextbookChapter>, private val sectionNum: Int) : RecyclerView.Adapter<ChapBtmSheetChaptersAdapter.SectionsViewHolder>() {

    private lateinit var mItemClickListener: OnItemClickListener
    private var selectedItemView: TextView? = null
    /**
     * Position of the row drawn in blue; it starts at the chapter number so that row is
     * highlighted when it is first bound.
     */
    private var clickedPos: Int = 0
    private var blueColorInt: Int = 0
    private var greyColorInt: Int = 0

    init {
        Log.d(TAG, "Logging: init chapterNum " + chapterNum)
        clickedPos = chapterNum
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionsViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.chapt_btmsht_sections_recyc_item, parent, false)
        // Colours are fetched here, before the holder is built, because the holder's init already
        // uses blueColorInt; until the first call both stay 0.
        blueColorInt = parent.context.resources.getColor(R.color.bluelight)
        greyColorInt = parent.context.resources.getColor(R.color.gray150)
        return SectionsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: SectionsViewHolder, position: Int) {
        // Rows are labelled from one with leading spaces, so position 2 reads "      3".
        viewHolder.titleText.text = "      " + (position + 1)
        // Colour is decided from clickedPos on every bind, so a recycled view that was blue for an
        // earlier row turns grey again.
        if (position == clickedPos) {
            viewHolder.titleText.setTextColor(blueColorInt)
            selectedItemView = viewHolder.titleText
        } else {
            viewHolder.titleText.setTextColor(greyColorInt)
        }
    }

    override fun getItemCount(): Int {
        return textbookChaptersList.size
    }

    fun setOnItemClickListener(mItemClickListener: ChapBtmSheetChaptersAdapter.OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class SectionsViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var titleText: TextView


        init {
            titleText = view.findViewById(R.id.chapt_btmsht_sections_row_txtvw)
            // The first holder ever created is painted blue before any bind; onBindViewHolder then
            // repaints it by position.
            if (selectedItemView == null) {
                titleText.setTextColor(blueColorInt)
                selectedItemView = titleText
            }
            titleText.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (mItemClickListener != null) {

                // The tapped row becomes the highlighted one, so later binds keep it blue after
                // scrolling.
                clickedPos = position
                if (v.id == titleText.id) {

                    Log.d(TAG, "Logging: onClick selectedItemView " + selectedItemView)
                    if (selectedItemView != null) {
                        selectedItemView!!.setTextColor(greyColorInt)
                    }
                    titleText.setTextColor(blueColorInt)
                    selectedItemView = titleText
                }
                mItemClickListener.onItemClick(v, position)
            }
        }

    }

    companion object {


        private val TAG = "ChapBtmSheetChaptersAdapter"
    }
}
