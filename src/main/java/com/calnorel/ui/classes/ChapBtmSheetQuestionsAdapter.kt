/*
 * Lists the questions of a chapter as rows that show the question number plus an optional short
 * label. The label is taken from a map keyed by question type. The row at the passed question
 * number starts blue and the others grey. A tap moves the blue colour to the tapped row and passes
 * the view and position to the listener, which must be set before any tap.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sb.data.client.document.TextBookQuestion
import com.calnorel.R

/**
 * This adapter is used to show the list of questions in the chapter along with click listener.
 */
class ChapBtmSheetQuestionsAdapter(private val questionNum: Int, private val questionsList: List<TextBookQuestion>, private val questionsDictMap: HashMap<String, String>?) : RecyclerView.Adapter<ChapBtmSheetQuestionsAdapter.QuestionsViewHolder>() {

    private lateinit var mItemClickListener: OnItemClickListener
    private var selectedItemView: TextView? = null
    private var clickedPos: Int = 0
    private var blueColorInt: Int = 0
    private var greyColorInt: Int = 0

    init {
        // The starting highlight is the given question number, applied when that row is bound.
        clickedPos = questionNum
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionsViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.chapt_btmsht_sections_recyc_item, parent, false)
        // These are read before building the holder, whose init uses blueColorInt.
        blueColorInt = parent.context.resources.getColor(R.color.bluelight)
        greyColorInt = parent.context.resources.getColor(R.color.gray150)
        return QuestionsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: QuestionsViewHolder, position: Int) {
        var qVal: String? = null
        if (position < questionsList.size) {
            // The map key is the question type followed by "_SHORT", so a type T looks up
            // "T_SHORT".
            val se = questionsList[position].type + "_SHORT"
            if (questionsDictMap != null)
                qVal = questionsDictMap[se]
        }
        // With no map or no entry only the question number is shown.
        if (qVal != null) {
            // Position 0 with label L reads "1L" followed by padding spaces.
            viewHolder.titleText.text = (position + 1).toString() + qVal + "               "
        } else {
            viewHolder.titleText.text = (position + 1).toString() + "               "
        }
        // Colour follows clickedPos on each bind, correcting recycled views that still hold an old
        // highlight.
        if (position == clickedPos) {
            viewHolder.titleText.setTextColor(blueColorInt)
            selectedItemView = viewHolder.titleText
        } else {
            viewHolder.titleText.setTextColor(greyColorInt)
        }
    }

    override fun getItemCount(): Int {
        return questionsList.size
    }

    fun setOnItemClickListener(mItemClickListener: ChapBtmSheetQuestionsAdapter.OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    inner class QuestionsViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        internal var titleText: TextView

        init {
            titleText = view.findViewById(R.id.chapt_btmsht_sections_row_txtvw)
            // The very first holder created is painted blue before any bind; onBindViewHolder then
            // repaints it by position.
            if (selectedItemView == null) {
                titleText.setTextColor(blueColorInt)
                selectedItemView = titleText
            }
            titleText.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            if (mItemClickListener != null) {

                // Record the tapped position, grey the previous blue view and paint this one blue
                // before the listener runs.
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

        private val TAG = "ChapBtmSheetQuestionsAdapter"
    }
}
