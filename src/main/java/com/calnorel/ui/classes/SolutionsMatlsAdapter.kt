/*
 * Binds a mixed list of documents and folders into rows that share one layout, each showing a
 * title and a second line of text. Document rows add the creator's name and a size string, plus an
 * avatar that Glide loads as a circle, or a grey circle with the creator's initials when no
 * picture link exists. Folder rows hide the avatar and initials and show a count of materials.
 * Clicks on either of a row's two layouts go to a listener that must be set through
 * setOnItemClickListener before any row is clicked.
 */
package com.calnorel.ui.classes

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sb.data.client.document.DocumentDisplay
import com.sb.data.client.document.storage.FolderDisplayV2
import com.calnorel.R
import com.calnorel.util.StringUtils
import java.lang.ref.WeakReference

/**
 * Items that are neither DocumentDisplay nor FolderDisplayV2 get no binding, so a recycled row
 * keeps whatever it showed last.
 */
class SolutionsMatlsAdapter(fragment: Fragment, private val materialsList: List<Any>) : RecyclerView.Adapter<SolutionsMatlsAdapter.TextbookViewHolder>() {

    /**
     * A weak reference does not stop the fragment from being collected; the fragment is what Glide
     * scopes avatar loads to.
     */
    private val fragment: WeakReference<Fragment> = WeakReference(fragment)

    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mItemClickListener: OnItemClickListener

    /**
     * onItemClick receives the whole row view, while onSecondItemClick receives the second layout
     * that was tapped.
     */
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)

        fun onSecondItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyc_item_class_materials, parent, false)
        return TextbookViewHolder(view)
    }

    /**
     * Each branch sets the visibility of image and initials itself, because a recycled view may
     * come from a row of the other kind.
     */
    override fun onBindViewHolder(viewHolder: TextbookViewHolder, position: Int) {

        if (materialsList[position] is DocumentDisplay) {
            val docDisplay = materialsList[position] as DocumentDisplay

            viewHolder.image.visibility = View.VISIBLE
            viewHolder.initialsText.visibility = View.VISIBLE

            viewHolder.titleText.text = docDisplay.name

            if (docDisplay.creator != null) {
                val firstName = docDisplay.creator.firstName
                val lastName = docDisplay.creator.lastName
                // For example, firstName "Ada" and a null lastName give "Ada" followed by two
                // spaces, the bullet, a space and the size string.
                viewHolder.secondItemText1.text = (if (firstName == null) "" else firstName) + " " +
                        (if (lastName == null) "" else lastName) + " \u2022 " + StringUtils.getSizeString(docDisplay)

                if (fragment != null) {
                    val creator = docDisplay.creator
                    if (!StringUtils.isNullOrEmpty(creator.picLink)) {
                        val creatorImage = creator.picLink

                        //loading done asynchronously
                        viewHolder.initialsText.visibility = View.INVISIBLE
                        // The initials are hidden first because the avatar arrives later,
                        // asynchronously, into the same spot.
                        Glide.with(fragment.get()!!).load(creatorImage).apply(RequestOptions.circleCropTransform()).into(viewHolder.image)

                    } else {

                        viewHolder.initialsText.visibility = View.VISIBLE
                        //no image, so set button to grey circle
                        Glide.with(viewHolder.image).clear(viewHolder.image)
                        viewHolder.image.setImageResource(R.drawable.circle_grey)

                        //get user's initials
                        val firstInitial = if (StringUtils.isNullOrEmpty(firstName) || firstName!!.length <= 0) "" else firstName.substring(0, 1)
                        val lastInitial = if (StringUtils.isNullOrEmpty(lastName) || lastName!!.length <= 0) "" else lastName!!.substring(0, 1)

                        //set text of initials view
                        viewHolder.initialsText.text = firstInitial.uppercase() + lastInitial.uppercase()
                    }
                }

            } else {
                // With no creator, the subtitle, any image load and the initials are cleared, but
                // image and initials stay visible from above.
                viewHolder.secondItemText1.text = ""
                Glide.with(viewHolder.image).clear(viewHolder.image)
                viewHolder.initialsText.text = ""
            }


        } else if (materialsList[position] is FolderDisplayV2) {
            val folder = materialsList[position] as FolderDisplayV2

            viewHolder.image.visibility = View.GONE
            viewHolder.initialsText.visibility = View.GONE

            viewHolder.titleText.text = folder.name

            // For example, a size of 12 shows "12 materials"; a null size shows an empty line.
            if (folder.size != null) {
                viewHolder.secondItemText1.text = folder.size!!.toString() + " materials"
            } else {
                viewHolder.secondItemText1.text = ""
            }
        }
    }

    override fun getItemCount(): Int {
        return materialsList.size
    }

    inner class TextbookViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        internal var firstItemRelativeLayout: RelativeLayout = itemView.findViewById(R.id.searchItemRelativeLayout1)
        internal var secondItemRelativeLayout: RelativeLayout = itemView.findViewById(R.id.searchItemRelativeLayout2)
        internal var image: ImageView
        internal var titleText: TextView
        internal var initialsText: TextView
        internal var secondItemText1: TextView

        init {
            this.image = view.findViewById(R.id.searchItemImage)
            this.titleText = view.findViewById(R.id.searchItemTitleText)
            this.initialsText = view.findViewById(R.id.searchItemInitials)
            this.secondItemText1 = view.findViewById(R.id.searchItemAuthorName)

            // Both layouts share one handler, which tells them apart by view id.
            firstItemRelativeLayout.setOnClickListener(this)
            secondItemRelativeLayout.setOnClickListener(this)

        }

        override fun onClick(v: View) {

            if (mItemClickListener != null) {
                // A click on the second layout reports the tapped view; any other click reports
                // the whole row, both with the holder's position.
                if (v.id == secondItemRelativeLayout.id) {
                    mItemClickListener.onSecondItemClick(v, position)
                } else {
                    mItemClickListener.onItemClick(itemView, position)
                }
            }
        }

    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    companion object {
        private const val TAG = "SolutionsMatlsAdapter"
    }
}
