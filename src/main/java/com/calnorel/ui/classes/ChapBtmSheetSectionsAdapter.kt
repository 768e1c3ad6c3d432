/*
 * Lists a chapter's sections as numbered rows, coloured blue for the current pick and grey
 * otherwise. Taps are forwarded to a listener that must be set first. When hasChaptQuestions is
 * true, the first row shows a dash and the numbered rows start at the second row. The pick starts
 * at the first row.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sb.data.client.document.TextBookSection
import com.calnorel.R

/**
 * This class is used to display the list of section names along with the click listener.
 */
class ChapBtmSheetSectionsAdapter(private val sectionsList: List<TextBookSection>, private val hasChaptQuestions: Boolean) : RecyclerView.Adapter<ChapBtmSheetSectionsAdapter.SectionsViewHolder>() {

    private lateinit var mItemClickListener: OnItemClickListener

    private var selectedItemView: TextView? = null
    /**
     * This starts at 0, so the first row is blue until a tap moves it.
     */
    private var clickedPos: Int = 0
    private var blueColorInt: Int = 0
    private var greyColorInt: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionsViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.chapt_btmsht_sections_recyc_item, parent, false)
        // These are fetched before the holder is built because the holder's init reads
        // blueColorInt.
        blueColorInt = parent.context.resources.getColor(R.color.bluelight)
        greyColorInt = parent.context.resources.getColor(R.color.gray150)
        return SectionsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: SectionsViewHolder, position: Int) {
        if (hasChaptQuestions) {
            if (position == 0) {
                // With chapter questions, position 0 shows a dash and position 3 shows "      3",
                // so numbering starts at the second row.
                viewHolder.titleText.text = "      -"

            } else {
                viewHolder.titleText.text = "      " + position
            }
        } else {
            // Without them, position 0 shows "      1".
            viewHolder.titleText.text = "      " + (position + 1)
        }
        // Bind-time colouring from clickedPos overrides whatever a recycled view still shows.
        if (position == clickedPos) {
            viewHolder.titleText.setTextColor(blueColorInt)
            selectedItemView = viewHolder.titleText
        } else {
            viewHolder.titleText.setTextColor(greyColorInt)
        }
    }

    override fun getItemCount(): Int {
        return sectionsList.size
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    fun setOnItemClickListener(mItemClickListener: ChapBtmSheetSectionsAdapter.OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    inner class SectionsViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var titleText: TextView

        init {
            titleText = view.findViewById(R.id.chapt_btmsht_sections_row_txtvw)
            // Only the first holder created is painted blue here; binding then sets the real
            // colour.
            if (selectedItemView == null) {
                titleText.setTextColor(blueColorInt)
                selectedItemView = titleText
            }
            titleText.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (mItemClickListener != null) {
                // A tap stores the position, greys the previously blue view, paints this one blue
                // and then calls the listener.
                clickedPos = position
                if (v.id == titleText.id) {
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

        private val TAG = "ChapBtmSheetSectionsAdapter"
    }
}
