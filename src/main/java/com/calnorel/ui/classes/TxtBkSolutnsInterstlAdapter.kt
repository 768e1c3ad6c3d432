/*
 * Shows a list of TextBookV2 entries as rows with a title, an edition line and a cover image
 * loaded through Glide. onBindViewHolder fills each recycled row from the list by position, and
 * every view is written on every bind so no value from an earlier row is left behind. A tap on a
 * row's main holder is passed, with the row's position, to whatever OnItemClickListener was set
 * through setOnItemClickListener.
 */
package com.calnorel.ui.classes

import android.support.v7.widget.RecyclerView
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

class TxtBkSolutnsInterstlAdapter(private val textbookList: List<TextBookV2>) : RecyclerView.Adapter<TxtBkSolutnsInterstlAdapter.TextbookViewHolder>() {

  private var mItemClickListener: OnItemClickListener? = null

  /**
   * Shared by every image load: the textbook icon shows while loading and on failure, and results
   * are kept in the disk cache.
   */
  private val options = RequestOptions()
    .placeholder(R.drawable.ic_textbook_icon)
    .error(R.drawable.ic_textbook_icon)
    .diskCacheStrategy(DiskCacheStrategy.ALL)
    .priority(Priority.HIGH)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.tbs_interstl_recyc_item, parent, false)
    return TextbookViewHolder(itemView)
  }

  override fun onBindViewHolder(holder: TextbookViewHolder, position: Int) {
    val title = textbookList[position].title

    if (title.isNotEmpty()) {
      holder.txtview.text = title
    } else {
      // Rows are recycled, so an empty title must still overwrite the text of the row's earlier
      // item.
      holder.txtview.text = ""
    }

    val eddition = textbookList[position].edition

    if (eddition.isEmpty()) {
      holder.txtviewEd.text = ""
    } else {

      // A numeric edition gets an ordinal suffix, so "3" becomes 3 plus
      // StringUtils.ordinalAbbrev(3) plus " Edition"; text that does not parse, such as "Revised",
      // is shown as "Revised Edition".
      val edition = eddition.toIntOrNull()
      if (edition != null) {
        val ed = "$edition${StringUtils.ordinalAbbrev(edition)} Edition"
        holder.txtviewEd.text = ed
      }else{
        val ed = "$eddition Edition"
        holder.txtviewEd.text = ed
      }
    }

    if (!StringUtils.isNullOrEmpty(textbookList[position].pictureLink)) {
      val pictureLink: String = textbookList[position].pictureLink
      Glide.with(holder.imageView).load(pictureLink).apply(options).into(holder.imageView)
    } else {
      // With no link, any earlier request for this view is cleared and the icon is set directly.
      Glide.with(holder.imageView).clear(holder.imageView)
      holder.imageView.setImageResource(R.drawable.ic_textbook_icon)
    }
  }

  override fun getItemCount(): Int {
    return textbookList.size
  }

  fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
    this.mItemClickListener = mItemClickListener
  }

  /**
   * Looks up its views once when the holder is created, so binding only sets their content.
   */
  inner class TextbookViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    internal var placeHolder: RelativeLayout = itemView.findViewById<View>(R.id.mainHolder) as RelativeLayout
    internal var imageView: ImageView = view.findViewById(com.calnorel.edu.R.id.textbook_image)
    internal var txtview: TextView = view.findViewById(com.calnorel.edu.R.id.textbook_title)
    internal var txtviewEd: TextView = view.findViewById(com.calnorel.edu.R.id.textbook_edition)

    init {
      // Only the mainHolder layout takes clicks, not the whole item view.
      placeHolder.setOnClickListener(this)
    }

    override fun onClick(v: View) {
      // Reads the adapter's listener into a local so the null check and the call use the same
      // value; with no listener set, a tap does nothing.
      val mItemClickListener = mItemClickListener
      mItemClickListener?.onItemClick(itemView, position)
    }
  }

  interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
  }

  companion object {
    private const val TAG = "TxtBkSolutnsInterstlAdapter"
  }


}
