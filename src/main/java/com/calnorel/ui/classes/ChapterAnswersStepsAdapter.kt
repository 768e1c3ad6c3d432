/*
 * Binds one row per answer step. The holder looks up the title and the WebView once and configures
 * the WebView when it is created. Each bind writes a "Step N of M" title with a black prefix, then
 * loads either the step's HTML or a blurred image asset. Both branches load into the WebView, so a
 * recycled row never keeps an earlier step's page.
 */
package com.calnorel.ui.classes

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.sb.data.client.document.ChaptQstnAnswerStep
import com.calnorel.R
import com.calnorel.util.Log

// Adapter listing the answer steps of one question
internal class ChapterAnswersStepsAdapter(private val answersStepsList: List<ChaptQstnAnswerStep>, private val isFreeUser: Boolean) : RecyclerView.Adapter<ChapterAnswersStepsAdapter.AnswerStepViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerStepViewHolder {
        val context = parent.context

        // Inflate
        val inflater = LayoutInflater.from(context)

        // Passing parent with attachToRoot false gives the row its layout params while leaving
        // attachment to the RecyclerView.
        val view = inflater.inflate(R.layout.section_answers_recyc_item, parent, false)

        // Return a new holder instance
        return AnswerStepViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: AnswerStepViewHolder, position: Int) {
        if (answersStepsList[position] is ChaptQstnAnswerStep) {
            val currentStep = answersStepsList[position] as ChaptQstnAnswerStep
            val stepContent = currentStep.content

            // Position is zero-based, so position 0 of 3 steps gives "Step 1 of 3". The span
            // covers only the 6 characters of "Step 1", leaving " of 3" in the TextView's own
            // color.
            val prefStr = "Step " + (position + 1)
            val str = SpannableString(prefStr + " of " + answersStepsList.size)
            str.setSpan(ForegroundColorSpan(Color.BLACK), 0, prefStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The SPANNABLE buffer type keeps the color span when the text is set.
            viewHolder.titleText.setText(str, TextView.BufferType.SPANNABLE)

            // Free users only see the first step; the others are shown blurred
            if (position != 0 && isFreeUser) {
                viewHolder.stepWebView.loadUrl("file:///android_asset/blur_text_block.jpg")
            } else {
                // Loads the step as an HTML string in UTF-8 rather than fetching a URL.
                viewHolder.stepWebView.loadDataWithBaseURL(null, stepContent, "text/html", "UTF-8", null)
            }


        }
    }

    override fun getItemCount(): Int {
        return answersStepsList.size
    }

    internal inner class AnswerStepViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        internal var titleText: TextView
        internal var stepWebView: WebView

        init {

            // Look up each subview of the item row
            titleText = view.findViewById(R.id.section_step_ttitle) as TextView
            stepWebView = view.findViewById(R.id.section_step_webview) as WebView
            // These settings are applied once per holder, not on every bind. Overview mode with a
            // wide viewport scales the page to the view's width, and zoom works by pinch only
            // because the on-screen controls are hidden.
            stepWebView.getSettings().setLoadWithOverviewMode(true)
            stepWebView.getSettings().setUseWideViewPort(true)
            stepWebView.getSettings().setJavaScriptEnabled(false)
            stepWebView.getSettings().setBuiltInZoomControls(true)
            stepWebView.getSettings().setDisplayZoomControls(false)
            stepWebView.getSettings().setLoadsImagesAutomatically(true)
        }

        override fun onClick(v: View) {
            Log.d(TAG, "Logging: onClick  ")
        }
    }

    companion object {
        private val TAG = "ChapterAnswersStepsAdapter"
    }
}
