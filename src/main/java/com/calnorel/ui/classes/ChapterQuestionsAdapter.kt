package com.calnorel.ui.classes

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sb.data.client.document.ChaptQstnAnswerStep
import com.calnorel.R
import com.calnorel.events.BlurTextClickEvent
import com.calnorel.util.RecyclerItemClickListener

import de.greenrobot.event.EventBus

internal class ChapterQuestionsAdapter(private val context: Context?, private val allAnswerStepsList: List<List<ChaptQstnAnswerStep>>, private val isFreeUser: Boolean) : RecyclerView.Adapter<ChapterQuestionsAdapter.QuestionAnswerViewHolder>() {
    private lateinit var answerStepsList: List<ChaptQstnAnswerStep>
    private lateinit var chapterAnswersStepsAdapter: ChapterAnswersStepsAdapter
    private lateinit var recycledViewPool: RecyclerView.RecycledViewPool

    /**
     * The pool is created only for a non-empty list. With an empty list, getItemCount is 0, so
     * onCreateViewHolder never reads the uninitialised lateinit.
     */
    init {
        if (allAnswerStepsList.isNotEmpty()) {
            recycledViewPool = RecyclerView.RecycledViewPool()
        }
    }

    // Usually involves inflating a layout from XML and returning the holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChapterQuestionsAdapter.QuestionAnswerViewHolder {
        // Inflate the custom layout
        val view = LayoutInflater.from(parent.context).inflate(R.layout.chapt_section_card_recyc_item, parent, false)
        // Return a new holder instance
        val viewHolder = QuestionAnswerViewHolder(view)
        val recycledViewPool = viewHolder.innerRecyclerView
        // Every inner step list shares one pool. Step rows and their WebViews are then reused
        // across questions instead of each inner list keeping its own.
        recycledViewPool.setRecycledViewPool(this.recycledViewPool)
        return viewHolder
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(viewHolder: QuestionAnswerViewHolder, position: Int) {
        // Get the data model based on position
        if (position < allAnswerStepsList.size) {
            // Set item views based on your views and data model
            answerStepsList = allAnswerStepsList[position]
            // A new inner adapter is built on every bind. The field holds only the most recently
            // bound one.
            chapterAnswersStepsAdapter = ChapterAnswersStepsAdapter(answerStepsList, isFreeUser)
            // This must come before setAdapter, while the adapter has no observers registered.
            chapterAnswersStepsAdapter.setHasStableIds(true)
            val innerRecyclerView = viewHolder.innerRecyclerView
            innerRecyclerView.setAdapter(chapterAnswersStepsAdapter)
        }
    }

    override fun getItemCount(): Int {
        return allAnswerStepsList.size
    }

    /**
     * The id is the position, so ids stay stable only while the question list is not reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    internal inner class QuestionAnswerViewHolder// We also create a constructor that accepts the entire item row
    // and does the view lookups to find each subview
    (view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        // Lists the answer steps of this question
        internal var innerRecyclerView: RecyclerView

        init {
            this.innerRecyclerView = view.findViewById(R.id.answer_steps_recyc_view) as RecyclerView
            val layoutManager = LinearLayoutManager(this@ChapterQuestionsAdapter.context)
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
            innerRecyclerView.setLayoutManager(layoutManager)
            innerRecyclerView.setHasFixedSize(true)
            // With no animator, rebinding swaps the step rows without change animations.
            innerRecyclerView.setItemAnimator(null)

            //Click listener for item inside the viewHolder
            innerRecyclerView.addOnItemTouchListener(RecyclerItemClickListener(this@ChapterQuestionsAdapter.context, object : RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, clickIndex: Int) {
                    // clickIndex is the step's index within its own question. The event does not
                    // say which question was tapped.
                    EventBus.getDefault().post(BlurTextClickEvent(clickIndex))
                }
            }))
        }

        override fun onClick(v: View) {

        }
    }

    companion object {

        private val TAG = "ChapterQuestionsAdapter"
    }
}
