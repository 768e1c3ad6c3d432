/*
 * Shows a list of TextbookChapter items in a RecyclerView, one row per chapter, with "Chapter" and
 * its number as the title and the chapter name below. Only the row's second region responds to
 * clicks. It forwards the row view and its position to an OnItemClickListener, which must be set
 * with setOnItemClickListener before any click, because the field is lateinit.
 */
package com.calnorel.ui.classes

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.sb.data.client.document.TextbookChapter
import com.calnorel.R

/**
 * Adapter for Textbook Solutions
 */

class TextBookSolutionsChaptsAdapter(fragment: Fragment, private val solutionsList : List<TextbookChapter>) : RecyclerView.Adapter<TextBookSolutionsChaptsAdapter.TextbookViewHolder>() {

    lateinit var mItemClickListener: OnItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.recyc_item_class_solutions, parent, false)
        return TextbookViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: TextbookViewHolder, position: Int) {
        if(solutionsList.get(position) is TextbookChapter) {
            val textbookchapter : TextbookChapter = solutionsList.get(position) as TextbookChapter
            if(textbookchapter.name != null) {
                // Chapter number 4 with a name displays as "Chapter 4  " with two trailing spaces
                // and the name in the second text, while a null name hides the number as well and
                // shows just "Chapter ".
                viewHolder.titleText.text = "Chapter " + textbookchapter.number + "  "
                viewHolder.secondItemText1.text = textbookchapter.name
            } else {
                viewHolder.titleText.text = "Chapter "
                viewHolder.secondItemText1.text = ""
            }
        }
    }

    override fun getItemCount(): Int {
        return solutionsList.size
    }

    inner class TextbookViewHolder(view: View) : View.OnClickListener, RecyclerView.ViewHolder(view) {

        internal lateinit var titleText: TextView
        internal lateinit var secondItemText1: TextView
        internal lateinit var secondItemRelativeLayout: RelativeLayout

        init {
            secondItemRelativeLayout = itemView.findViewById<RelativeLayout>(R.id.searchItemRelativeLayout2)
            titleText = view.findViewById<TextView>(R.id.searchItemTitleText)
            secondItemText1 = view.findViewById<TextView>(R.id.secondItemText1)

            // Only this region gets the listener, so taps elsewhere in the row do nothing.
            secondItemRelativeLayout.setOnClickListener(this)

        }

        /**
         * Always reports the whole row view rather than the region that was tapped.
         */
        override fun onClick(v: View) {
            if(mItemClickListener != null) {
                mItemClickListener.onItemClick(itemView, getPosition());
            }
        }
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    companion object {
        private val TAG = "TextBookSolutionsChaptsAdapter"
    }
}
