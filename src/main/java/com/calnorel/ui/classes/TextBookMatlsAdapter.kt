/*
 * Shows a mixed list of DocumentDisplay and FolderDisplayV2 items in a RecyclerView, with one row
 * layout and one view holder for both kinds. onBindViewHolder checks each item's runtime type. A
 * document row shows its title, the creator's name with a size string, and either the creator's
 * picture, circle-cropped by Glide, or a grey circle with initials. A folder row hides the image
 * and initials and shows a count of materials. Clicks on the row's two regions go through the
 * holder to the OnItemClickListener, which must be set with setOnItemClickListener before any row
 * is clicked, because the field is lateinit.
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
 * Adapter for Textbook Materials
 */

class TextBookMatlsAdapter(fragment: Fragment, private val materialsList : List<Any>) : RecyclerView.Adapter<TextBookMatlsAdapter.TextbookViewHolder>() {

    /**
     * Read by every TextbookViewHolder when a click arrives, so one listener serves all rows.
     */
    lateinit var mItemClickListener: OnItemClickListener

    /**
     * Holds the fragment weakly, so the adapter does not keep a destroyed fragment from being
     * collected, while Glide can still bind requests to that fragment's lifecycle.
     */
    private val fragment: WeakReference<Fragment>?

    init {
        this.fragment = WeakReference(fragment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextbookViewHolder {
        val v: View = LayoutInflater.from(parent.context).inflate(R.layout.recyc_item_class_materials, parent, false)
        return TextbookViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: TextbookViewHolder, position: Int) {
        // Any item that is neither type is not bound, so a recycled holder keeps whatever it last
        // showed.
        if(materialsList.get(position) is DocumentDisplay) {
            val doc : DocumentDisplay = materialsList.get(position) as DocumentDisplay
            // Both views are made visible again because a recycled holder may last have shown a
            // folder row, where they were set to GONE.
            viewHolder.image.visibility = View.VISIBLE
            viewHolder.initialsText.visibility = View.VISIBLE
            viewHolder.titleText.text = doc.name
            if(doc.creator != null) {
                val creator = doc.getCreator()
                var fname : String? = creator.getFirstName()
                var lname : String? = creator.getLastName()
                if(fname == null)
                    fname = ""
                if(lname == null)
                    lname = ""
                // Null name parts become empty strings first, so a creator with first name "ab"
                // and no last name gives "ab  • " followed by the size string.
                viewHolder.secondItemText1.text = fname + " " + lname + " • " + StringUtils.getSizeString(doc)
                // Stays true when there is no picture link, which makes the row fall back to the
                // grey circle with initials.
                var setDefault = true
                if(null != fragment) {
                    if (!StringUtils.isNullOrEmpty(creator.getPicLink())) {
                        val picLink: String = creator.getPicLink()
                        setDefault = false
                        // The loaded picture replaces the initials, so they are hidden but still
                        // take up their space.
                        viewHolder.initialsText.visibility = View.INVISIBLE
                        Glide.with(fragment!!.get()!!)
                                .load(picLink)
                                .apply(RequestOptions.circleCropTransform())
                                .into(viewHolder.image)
                    }
                }
                if(setDefault) {
                    viewHolder.initialsText.visibility = View.VISIBLE
                    // Clears any Glide load still pending on this recycled ImageView, so a picture
                    // from an earlier binding cannot later draw over the grey circle.
                    Glide.with(viewHolder.image).clear(viewHolder.image)
                    viewHolder.image.setImageResource(R.drawable.circle_grey)
                    var firstName: String = ""
                    var lastName: String = ""
                    // Takes the first character of each name part, for example "ab" and "cd" give
                    // "AC", and an empty part adds nothing.
                    if (!StringUtils.isNullOrEmpty(fname) && fname.length > 0) {
                        firstName = fname.substring(0, 1)
                    }
                    if (!StringUtils.isNullOrEmpty(lname) && lname.length > 0) {
                        lastName = lname.substring(0, 1)
                    }
                    viewHolder.initialsText.text = firstName.uppercase() + lastName.uppercase()
                }
            } else {
                viewHolder.secondItemText1.text = ""
                Glide.with(viewHolder.image).clear(viewHolder.image)
                viewHolder.initialsText.text = ""
            }
        } else if(materialsList.get(position) is FolderDisplayV2) {
            val folder: FolderDisplayV2 = materialsList.get(position) as FolderDisplayV2
            // GONE removes the image and initials from the layout for folders, and the document
            // branch restores them.
            viewHolder.image.visibility = View.GONE
            viewHolder.initialsText.visibility = View.GONE
            viewHolder.titleText.text = folder.getName()
            if(folder.getSize() != null) {
                // A folder size of 3 displays as "3 materials", and a null size leaves the line
                // blank.
                viewHolder.secondItemText1.text = folder.getSize().toString() + " materials"
            } else {
                viewHolder.secondItemText1.text = ""
            }
        }
    }

    override fun getItemCount(): Int {
        return materialsList.size
    }

    /**
     * Inner class so that onClick can reach the adapter's listener, and it looks up its views once
     * per holder rather than on each bind.
     */
    inner class TextbookViewHolder(view: View) : View.OnClickListener, RecyclerView.ViewHolder(view) {

        internal lateinit var image: ImageView
        internal lateinit var titleText: TextView
        internal lateinit var initialsText: TextView
        internal lateinit var secondItemText1: TextView
        internal lateinit var firstItemRelativeLayout: RelativeLayout
        internal lateinit var secondItemRelativeLayout: RelativeLayout

        init {
            firstItemRelativeLayout = itemView.findViewById<RelativeLayout>(R.id.searchItemRelativeLayout1)
            secondItemRelativeLayout = itemView.findViewById<RelativeLayout>(R.id.searchItemRelativeLayout2)
            image = view.findViewById<ImageView>(R.id.searchItemImage)

            titleText = view.findViewById<TextView>(R.id.searchItemTitleText)
            initialsText = view.findViewById<TextView>(R.id.searchItemInitials)
            secondItemText1 = view.findViewById<TextView>(R.id.searchItemAuthorName)

            // Both regions share this holder's onClick, which tells them apart by view id.
            firstItemRelativeLayout.setOnClickListener(this)
            secondItemRelativeLayout.setOnClickListener(this)

        }

        override fun onClick(v: View) {
            if(mItemClickListener != null) {
                // A click on the second region passes the clicked view itself, and any other click
                // passes the whole row view.
                if (v.getId() === secondItemRelativeLayout.getId()) {
                    mItemClickListener.onSecondItemClick(v, getPosition());
                } else {
                    mItemClickListener.onItemClick(itemView, getPosition());
                }
            }
        }
    }

    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
        fun onSecondItemClick(v: View, position: Int)
    }

    companion object {
        private val TAG = "TextBookMatlsAdapter"
    }
}
