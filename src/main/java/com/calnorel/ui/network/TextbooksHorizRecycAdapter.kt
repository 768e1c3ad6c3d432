/*
 * Shows a list of textbooks as RecyclerView rows, each with a title and a cover image fetched by
 * Glide. onCreateViewHolder inflates the row layout and builds a holder that finds its views and
 * listens for clicks on the row container. onBindViewHolder fills the title and image for a
 * position. A click is forwarded to whichever listener was last set through
 * setOnItemClickListener.
 */
package com.calnorel.ui.network

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sb.data.client.document.TextBookV2
import com.calnorel.R
import com.calnorel.util.StringUtils

class TextbooksHorizRecycAdapter(private val textbookList: List<TextBookV2>,
                                 fragment: Fragment) :
        RecyclerView.Adapter<TextbooksHorizRecycAdapter.TextbookViewHolder>() {
    /**
     * Shared by every bind: the textbook icon shows while an image loads and when it fails, and
     * results are kept in Glide's disk cache.
     */
    private var options: RequestOptions = RequestOptions()
            .placeholder(R.drawable.ic_textbook_icon)
            .error(R.drawable.ic_textbook_icon)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.HIGH)

    /**
     * Stays null until setOnItemClickListener is called, and while null, clicks do nothing.
     */
    internal var mItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : TextbookViewHolder {
        val view = LayoutInflater.from(parent.context).
                inflate(R.layout.class_textbook_recyc_item, parent, false)
        return TextbookViewHolder(view)
    }

    override fun onBindViewHolder(holder: TextbookViewHolder, position: Int) {
        // A blank title clears the text.
        if (!StringUtils.isNullOrEmpty(textbookList[position].title)) {
            holder.txtview.text = textbookList[position].title
        } else {
            holder.txtview.text = ""
        }
        // Loading into an ImageView replaces any earlier Glide request on that view, so a recycled
        // row shows only its own cover.
        if (!StringUtils.isNullOrEmpty(textbookList[position].pictureLink)) {
            val pictureLink = textbookList[position].pictureLink
            val glideRequestBuilder = Glide.with(holder.imageView)
                    .load(pictureLink)
            glideRequestBuilder
                    .apply(options)
                    .into(holder.imageView)
        } else {
            // Clearing cancels a load still pending from this view's previous binding, which could
            // otherwise overwrite the icon set next.
            Glide.with(holder.imageView).clear(holder.imageView)
            holder.imageView.setImageResource(R.drawable.ic_textbook_icon)
        }
    }

    override fun getItemCount(): Int {
        return textbookList.size
    }

    /**
     * Inner so that onClick can read the adapter's current listener.
     */
    inner class TextbookViewHolder (view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener {
        internal var imageView: ImageView
        internal var txtview: TextView
        internal var placeHolder: RelativeLayout

        init {
            placeHolder = itemView.findViewById<View>(R.id.mainHolder) as RelativeLayout
            imageView = view.findViewById(R.id.textbook_image)
            txtview = view.findViewById(R.id.textbook_title)
            // Only the mainHolder container takes clicks, so the whole row is the tap target.
            placeHolder.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            Log.d(TAG,"Logging: mItemClickListener "+mItemClickListener)
            if (mItemClickListener != null) {
                mItemClickListener!!.onItemClick(itemView, position) }
        }
    }
    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    companion object {
        private val TAG = "TextbooksHorizRecycAdapter"

    }
}
