/*
 * Shows a list of apps that can share a plain-text invite, and sends the chosen app an invite with
 * a link fetched off the main thread. Two loaders run when the view is created. One fills the app
 * list that the adapter reads. The other fetches a price that is later written into the invite
 * subject and text. A tap saves the app, logs the event and starts an AsyncTask. The task shows a
 * cancelable progress dialog, builds the targeted intent and starts it.
 */
package com.calnorel.ui.referral

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.InviteEvent
import com.calnorel.R
import com.calnorel.exception.SbException
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.loader.PriceLoader
import com.calnorel.loader.SbLoaderResult
import com.calnorel.loader.ShareAppsLoader
import com.calnorel.openapi.Sharing
import com.calnorel.referral.ShareApp
import com.calnorel.ui.dialog.ConfirmDialogFragment
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.ui.view.ViewFlipper
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils

class InviteFragment : AbstractSbFragment() {

    private var progressDialog: ProgressDialog? = null
    private var shareAppList = ArrayList<ShareApp>()
    private var shareAppAdapter: ShareAppAdapter? = null
    private var startShareIntentTask: StartShareIntentTask? = null
    private var price = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its app list, price and running share task, across
        // configuration changes; only the view is rebuilt.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activityHelper.setActionBarToStandardMode(actionBar, R.string.invite_title)

        return inflater.inflate(R.layout.fragment_invite, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listView = view.findViewById<ListView>(android.R.id.list)
        // The adapter wraps the same list object that the share-app loader clears and refills, so
        // notifyDataSetChanged is enough to refresh the rows.
        shareAppAdapter = ShareAppAdapter(context!!, shareAppList)
        listView.adapter = shareAppAdapter
        listView.emptyView = view.findViewById<View>(android.R.id.empty)
        listView.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(
                view: AdapterView<*>?,
                view1: View?,
                i: Int,
                l: Long,
            ) {
                onClickShare(shareAppList[i])
            }
        }

        // initLoader reuses an existing loader with the same id and redelivers its last result, so
        // after rotation neither loader starts again.
        startLoadingPrice()
        populateShareActivities()
        // A share task kept across rotation gets its progress dialog back on the new window.
        if (startShareIntentTask?.status == AsyncTask.Status.RUNNING && startShareIntentTask?.isCancelled == false) {
            showProgressDialog()
        }
    }

    override fun onDestroyView() {
        // The dialog belongs to the old window, so it is dismissed before that view goes away.
        dismissProgressDialog()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Ids 0 and 1 are LOADER_SHARE_APPS and LOADER_PRICE, so both loaders are torn down when
        // the fragment leaves its activity.
        loaderManager.destroyLoader(0)
        loaderManager.destroyLoader(1)
    }

    /**
     * Creates an intent to share the invitation to Study Blue
     * @param shareApp The app to share through
     * @param shareUrl The invite link to share
     *
     * @return The share intent, aimed at the given app when both arguments are set
     */
    private fun createShareIntent(shareApp: ShareApp? = null, shareUrl: String? = null): Intent {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        // Called with no arguments, this returns a bare ACTION_SEND intent with type text/plain,
        // which the share-app loader uses to find matching apps. price is still empty if the price
        // loader has not finished.
        if (shareApp != null && shareUrl != null) {
            shareIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                shareApp.getInviteSubject(activity, PreferenceUtils.getUserDisplayName(), price)
            )
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                shareApp.getInviteText(activity, PreferenceUtils.getUserDisplayName(), price, shareUrl)
            )
            // An explicit class name sends the intent straight to the chosen app, with no chooser.
            shareIntent.setClassName(shareApp.packageName, shareApp.activityName)
        }
        return shareIntent
    }

    private fun populateShareActivities() {
        val options = Bundle()
        loaderManager.initLoader(LOADER_SHARE_APPS, options, ShareAppLoaderCallbacks())
    }

    private fun startLoadingPrice() {
        val options = Bundle()
        loaderManager.initLoader(LOADER_PRICE, options, PriceLoaderCallbacksSilver())
    }

    private fun showHeaderProgress() {
        // Does nothing if the layout has no header flipper. It is called from onCreateLoader, so
        // it runs only when the price loader is first created.
        if (view!!.findViewById<ViewFlipper>(R.id.header_flipper) != null) {
            view!!.findViewById<ViewFlipper>(R.id.header_flipper).displayedChild =
                view!!.findViewById<ViewFlipper>(R.id.header_flipper)
                    .indexOfChild(view!!.findViewById(R.id.header_progress))
        }
    }

    private fun showHeaderContent() {
        if (view!!.findViewById<ViewFlipper>(R.id.header_flipper) != null) {
            val headerTextView = view!!.findViewById<TextView>(R.id.header_txt)
            headerTextView.text = getString(R.string.invite_friend_header_format)

            val subheaderTextView = view!!.findViewById<TextView>(R.id.subheader_txt)
            // The subheader is hidden while the header shows; this method never fills the
            // subheader text.
            subheaderTextView.visibility = View.GONE

            val flipper = view!!.findViewById<ViewFlipper>(R.id.header_flipper)
            flipper.displayedChild = view!!.findViewById<ViewFlipper>(R.id.header_flipper)
                .indexOfChild(view!!.findViewById<View>(R.id.header_content))
        }
    }

    private fun showSubheaderContent() {
        val subheader = getString(R.string.invite_friend_subheader_format, price)
        val legalClickSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                showOfferDetails()
            }
        }
        // The text between '[' and ']' becomes a link to the offer details; the brackets are removed
        val legalStartUrl = subheader.indexOf('[')
        val legalEndUrl = subheader.indexOf(']')
        val span = SpannableStringBuilder(subheader)
        span.setSpan(
                legalClickSpan,
                legalStartUrl,
                legalEndUrl,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The ']' is removed first so that legalStartUrl still points at '['. Removing '[' then
        // shrinks the span to "terms", at 4..9 of "Get terms now".
        span.replace(legalEndUrl, legalEndUrl + 1, "")
        span.replace(legalStartUrl, legalStartUrl + 1, "")
        val subheaderTextView = view!!.findViewById<TextView>(R.id.subheader_txt)
        subheaderTextView.text = span
        subheaderTextView.movementMethod = LinkMovementMethod.getInstance()
        // Gives the link the same color as the rest of the text.
        subheaderTextView.setLinkTextColor(subheaderTextView.currentTextColor)
    }

    private fun showOfferDetails() {
        ConfirmDialogFragment.show(
            getString(R.string.invite_friend_legal_title),
            getString(R.string.invite_friend_legal_message),
            false,this,0,null,fragmentManager
        )
    }

    private fun onClickShare(shareApp: ShareApp?) {
        if (shareApp != null) {
            // Nothing is saved or tracked for a null app, but the task still starts.
            // doInBackground then hits the null check on its argument.
            PreferenceUtils.saveLastUsedApp(shareApp.packageName, shareApp.activityName)
            trackReferralSendEvent(shareApp)
        }
        startShareIntentTask = StartShareIntentTask()
        // Each tap replaces the field, so cancelling the dialog cancels only the most recent task.
        startShareIntentTask!!.execute(shareApp)
    }

    private fun trackReferralSendEvent(shareApp: ShareApp?) {
        if (shareApp != null) {
            trackEvent(
                EventCategory.REFERRAL,
                EventAction.SEND,
                shareApp!!.packageName + "/" + shareApp!!.activityName,
                shareAppList.indexOf(shareApp).toLong()
            )

            Answers.getInstance().logInvite(InviteEvent())
        }
    }

    @Throws(SbException::class)
    private fun getShareUrl(shareApp: ShareApp): String {
        // Can throw SbException. It is called only from doInBackground, so it runs off the main
        // thread.
        return Sharing.getInviteShareLink(PreferenceUtils.getToken(), shareApp.referralSource)
    }

    private fun showProgressDialog() {
        // The dialog is indeterminate and cancelable. Cancelling it routes to
        // onCancelProgressDialog.
        progressDialog = ProgressDialog.show(
            activity,
            getString(R.string.please_wait),
            getString(R.string.preparing_invitation), true, true,
            DialogInterface.OnCancelListener { onCancelProgressDialog() })
    }

    private fun dismissProgressDialog() {
        if ((progressDialog?.isShowing) == true) {
            progressDialog!!.dismiss()
        }
        // Cleared even when the dialog was not showing, so a later show starts fresh.
        progressDialog = null
    }

    private fun onCancelProgressDialog() {
        // cancel(true) may interrupt doInBackground. A cancelled AsyncTask skips onPostExecute, so
        // no share activity is started.
        startShareIntentTask!!.cancel(true)
    }

    private inner class ShareAppLoaderCallbacks : LoaderManager.LoaderCallbacks<SbLoaderResult<List<ShareApp>>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<SbLoaderResult<List<ShareApp>>> {
            // The loader is given the bare send intent to match against installed apps.
            return ShareAppsLoader(activity, createShareIntent())
        }

        override fun onLoadFinished(
            loader: Loader<SbLoaderResult<List<ShareApp>>>,
            data: SbLoaderResult<List<ShareApp>>
        ) {
            shareAppList.clear()
            // The list is refilled in place rather than replaced, because the adapter holds this
            // same list.
            shareAppList.addAll(data.data as Collection<ShareApp>)
            shareAppAdapter!!.notifyDataSetChanged()
        }

        override fun onLoaderReset(loader: Loader<SbLoaderResult<List<ShareApp>>>) {
        }
    }

    private inner class PriceLoaderCallbacksSilver : LoaderManager.LoaderCallbacks<SbLoaderResult<String>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<SbLoaderResult<String>> {
            showHeaderProgress()
            // Switches the header to its progress view before creating the price loader.
            return PriceLoader(activity, "tier1.monthly")
        }

        override fun onLoadFinished(
            loader: Loader<SbLoaderResult<String>>,
            data: SbLoaderResult<String>
        ) {
            // Saved for the invite subject and text that createShareIntent builds later.
            price = data.data as String
            showHeaderContent()
        }

        override fun onLoaderReset(loader: Loader<SbLoaderResult<String>>) {
        }
    }

    private inner class ShareAppAdapter(context: Context, shareAppList: List<ShareApp>) :
        ArrayAdapter<ShareApp>(context, 0, shareAppList) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused when given; otherwise a new row is inflated. The 0 resource
            // passed to the super constructor is not used, because getView builds every row
            // itself.
            val view = convertView ?: View.inflate(context,R.layout.listview_item_share_activity, null)
            val shareActivity = getItem(position)!!
            val nameTextView = view.findViewById<TextView>(android.R.id.text1)
            nameTextView.text = shareActivity.appLabel
            val iconImageView = view.findViewById<ImageView>(android.R.id.icon)
            iconImageView.setImageDrawable(shareActivity.icon)
            return view
        }
    }

    private inner class StartShareIntentTask : AsyncTask<ShareApp, Void, Intent?>() {
        override fun onPreExecute() {
            // Runs on the main thread before the background work, so the dialog is up while the
            // link is fetched.
            showProgressDialog()
        }

        override fun doInBackground(vararg params: ShareApp?): Intent? {
            return try {
                val shareApp = params[0]
                val shareUrl = getShareUrl(shareApp!!)
                createShareIntent(shareApp, shareUrl)
            } catch (e: SbException) {
                Log.e(TAG, "Error getting share URL", e)
                null
            }
        }

        override fun onPostExecute(result: Intent?) {
            if (result != null) {
                startActivity(result)
            }
            // Runs on the main thread whether or not an intent was built, so a finished task never
            // leaves its dialog showing.
            dismissProgressDialog()
        }
    }

    companion object {
        /**
         * These loader ids must stay distinct, because onDetach destroys them by number.
         */
        const val LOADER_SHARE_APPS = 0
        const val LOADER_PRICE = 1
        const val REQUEST_OFFER_DETAILS = 0
        private const val TAG = "InviteFragment"
    }
}
