/*
 * Fetches the textbook solutions book list, shows only the entries whose status is "NEW", and
 * returns the one the user taps to the hosting activity. The request runs on an IO thread and its
 * results arrive on the main thread, where they refill tbsArrayFiltered and set a new adapter
 * built on that same list. Because the click listener reads tbsArrayFiltered, a row position maps
 * to the entry shown in that row. A tap puts the chosen textbook in the result intent under
 * "TEXTBOOK_CHOICE" and finishes the activity, and the close button finishes it with no result set
 * here.
 */
package com.calnorel.ui.classes

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.sb.data.client.document.TextBookV2
import com.calnorel.R
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.util.Utils

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class TxtBkSolutnsInterstlFrag : AbstractSbFragment() {

  private lateinit var progressBar: ProgressBar
  private lateinit var recyclerView: RecyclerView
  private lateinit var txtBkSolutnsInterstlAdapter: TxtBkSolutnsInterstlAdapter

  /**
   * This one instance is handed to each new adapter and is cleared and refilled in place, so the
   * adapter and the click listener always index the same list.
   */
  private var tbsArrayFiltered: MutableList<TextBookV2> = ArrayList<TextBookV2>()

  internal var onItemClickListener: TxtBkSolutnsInterstlAdapter.OnItemClickListener = object : TxtBkSolutnsInterstlAdapter.OnItemClickListener{

    override fun onItemClick(v: View, position: Int) {
      // A position at or past the end of the list gets a toast instead of a result.
      if (position  < tbsArrayFiltered.size) {
        val v1 = tbsArrayFiltered[position]

        Utils.sendGoogleAnalyticsEvent(context, EventCategory.TEXTBOOK_SOLUTIONS_INTRO, EventAction.clicked_action, "viewed_prompt", v1.id.toLong())
        val intent = Intent()

        // The cast requires TextBookV2 to be Parcelable, or it throws.
        intent.putExtra("TEXTBOOK_CHOICE", v1 as Parcelable)
        (activity as TxtBkSolutnsInterstlActivity).setResult(Activity.RESULT_OK, intent)
        (activity as TxtBkSolutnsInterstlActivity).finish()
      } else {
        Toast.makeText(activity, R.string.no_answers_found, Toast.LENGTH_SHORT).show()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // The fragment instance and its list survive configuration changes, but the views are rebuilt,
    // so onViewCreated and onActivityCreated run again.
    retainInstance = true
  }

  override fun onCreateView(inflater: LayoutInflater,
                            container: ViewGroup?, savedInstanceState: Bundle?): View? {

    return inflater.inflate(R.layout.frag_txtbk_solutions_interstitial, container, false)

  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    progressBar = view.findViewById<View>(R.id.progress_bar) as ProgressBar
    recyclerView = view.findViewById<View>(R.id.suggested_class_recyc_view) as RecyclerView

    val layoutManager = LinearLayoutManager(activity)

    layoutManager.orientation = LinearLayoutManager.VERTICAL

    recyclerView.layoutManager = layoutManager

    recyclerView.setHasFixedSize(true)

    (view.findViewById<View>(com.calnorel.edu.R.id.close_button) as LinearLayout).setOnClickListener(object : View.OnClickListener {
      override fun onClick(view: View) {
        // No textbook is involved in closing, so the event value is 0.
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.TEXTBOOK_SOLUTIONS_INTRO, EventAction.clicked_prompt_close, "viewed_prompt", 0L)
        (activity as TxtBkSolutnsInterstlActivity).finish()
      }
    })

  }


  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The request starts only after onViewCreated has set up recyclerView, which onNext needs when
    // it sets the adapter.
    getTextbookSolutionsBooklist()
  }

  private fun getTextbookSolutionsBooklist() {

    val apiClientV2 = ApiV2RestClient.getApiV2Client(true)
    apiClientV2.getTextbookSolutionsBooklistRx()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(object : Observer<ArrayList<TextBookV2>> {
        override fun onCompleted() {}

        override fun onError(e: Throwable) {
          // Errors only log and toast; the list keeps whatever it showed before.
          Log.e(TAG, "Logging: getTextbookSolutionsBooklist " + e)
          // The callback can arrive after the fragment has detached, when activity is null.
          if (activity != null) {
            Toast.makeText(activity, R.string.error_server_try_again, Toast.LENGTH_LONG).show()
          }
        }

        override fun onNext(result: ArrayList<TextBookV2>?) {

          //Fragment will be detached by the time the call returns if user switches to another fragment
          if (!isAdded) {
            return
          }
          if (result != null) {
            // An empty result changes nothing and shows no message, so the list stays as it was.
            if (result.size > 0) {
              tbsArrayFiltered.clear()
              for (v2 in result) {
                // Only "NEW" entries are kept; for example, 5 results with 2 marked "NEW" give 2
                // rows.
                if (v2.status == "NEW")
                  tbsArrayFiltered.add(v2)
              }
              // A new adapter is built on each result instead of notifying the old one of changes.
              txtBkSolutnsInterstlAdapter = TxtBkSolutnsInterstlAdapter(tbsArrayFiltered)
              txtBkSolutnsInterstlAdapter.setOnItemClickListener(onItemClickListener)
              recyclerView.adapter = txtBkSolutnsInterstlAdapter
            }
          } else {
            // A null result is reported the same way as a server error.
            if (activity != null) {
              Toast.makeText(activity, R.string.error_server_try_again, Toast.LENGTH_LONG).show()
            }
            Log.d(TAG, "no getTextbookSolutionsBooklist from V2 call")
          }
        }
      })

  }

  companion object {
    private const val TAG = "TxtBkSolutnsInterstlFrag"
    private const val NUM_RESULTS_TO_GET = 10
  }


}
