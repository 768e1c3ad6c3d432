/*
 * Collects a mailing address for a refund request, posts it to the server and then swaps the form
 * for a confirmation panel. onViewCreated pre-fills the names, builds the state spinner from a
 * pipe-separated string array and wires the buttons. The submit button runs
 * checkForRequiredFields, which stops at the first failed check with a dialog and only calls
 * postMoneyBackRx when every check passes. postMoneyBackRx copies the fields into member strings,
 * which its onNext callback later uses to build the confirmation text. The chosen state lives in
 * the shared state field, set by the spinner listener rather than read at submit time.
 */
package com.calnorel.ui.classes

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.widget.AppCompatEditText
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.calnorel.R
import com.calnorel.exception.ServiceErrorEnum
import com.calnorel.network.NetworkReceiver
import com.calnorel.retrofit.ApiV2RestClient
import com.calnorel.ui.dialog.LoginFailureDialogFragment
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.util.Log
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.Utils

import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MoneyBackInterstitialFrag : AbstractSbFragment() {

    /**
     * Parallel lists: entry i of stateNames is shown in the spinner and entry i of stateAbbr is
     * what gets sent. Index 0 pairs the "Select a State" prompt with an empty abbreviation, so
     * leaving the prompt selected keeps state empty and fails validation.
     */
    var stateNames = ArrayList<String>()
    var stateAbbr = ArrayList<String>()
    private lateinit var handler: Handler
    private lateinit var handler2: Handler
    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Holds the last positive animation resource id given to onCreateAnimation, so a later call
     * that passes 0 reuses it.
     */
    private var tempNxtAnim = 0

    /**
     * These hold the values copied at submit time, so the success callback shows what was sent
     * even if the user edits the form afterwards.
     */
    private var firstName = ""
    private var lastName = ""
    private var address1 = ""
    private var address2 = ""
    private var city = ""
    private var state = ""
    private var zip = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The instance and its fields survive configuration changes, but onViewCreated still runs
        // again for each new view.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_refund_interstitial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        handler = Handler(Looper.getMainLooper())
        handler2 = Handler(Looper.getMainLooper())

        // Requires the host activity to be a MoneyBackInterstitialActivity; the cast throws
        // otherwise.
        view.findViewById<LinearLayout>(R.id.close_button).setOnClickListener {
            (activity as MoneyBackInterstitialActivity).finish()
        }

        // Pre-fill names
        view.findViewById<AppCompatEditText>(R.id.first_name_editxt)
            .setText(PreferenceUtils.getUserFirstName())
        view.findViewById<AppCompatEditText>(R.id.last_name_editxt)
            .setText(PreferenceUtils.getUserLastName())

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)

        view.findViewById<Button>(R.id.get_money_button).setOnClickListener {
            checkForRequiredFields()
        }

        // Help txt email
        val helpTxtSource = getString(R.string.help_txt_with_email)
        val emailTxt = getString(R.string.help_calnorel_email)
        // Colours the tail of the help text, from helpTxtSource.length - emailTxt.length to the
        // end. This assumes the help string ends with the email string: with a 40-character help
        // text and a 20-character email, characters 20 to 40 turn blue. SPAN_EXCLUSIVE_INCLUSIVE
        // means text appended at the end would also take the colour.
        val str = SpannableStringBuilder(getString(R.string.help_txt_with_email)).apply {
            setSpan(
                ForegroundColorSpan(resources.getColor(R.color.blue_study)),
                helpTxtSource.length - emailTxt.length,
                helpTxtSource.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        view.findViewById<TextView>(R.id.help_txt).text = str
        view.findViewById<TextView>(R.id.help_txt).setOnClickListener { setupEmail() }
        // LinkMovementMethod makes the link spans in these two texts respond to taps.
        view.findViewById<TextView>(R.id.privacy_txt).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.conf_header5).movementMethod = LinkMovementMethod.getInstance()

        // States spinner
        state = ""
        // Clearing is needed because the retained instance keeps the lists. Without it, each new
        // view would append the states again and duplicate the spinner entries.
        stateNames.clear()
        stateAbbr.clear()
        stateNames.add("Select a State")
        stateAbbr.add("")
        val stateListArray = resources.getStringArray(R.array.states)
        stateListArray.forEach { individStatesString ->
            val temp = individStatesString.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            stateNames.add(temp[0])
            stateAbbr.add(temp[1])
        }

        val stateSpinnerAdapter =
            ArrayAdapter<String>(activity, R.layout.spinner_item_state, stateNames)
        view.findViewById<Spinner>(R.id.state_spinner).adapter = stateSpinnerAdapter

        view.findViewById<Spinner>(R.id.state_spinner)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The index is read from the spinner's selectedItemPosition and mapped through
                // stateAbbr. Position 0, the prompt, sets state back to "".
                state =
                    stateAbbr[this@MoneyBackInterstitialFrag.view!!.findViewById<Spinner>(R.id.state_spinner).selectedItemPosition]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Cancels any pending runnable2 before the view goes away, because it dereferences view!!.
        handler2.removeCallbacks(runnable2)
        super.onDestroyView()
    }

    /**
     * When offline, shows the not-online dialog. Otherwise it writes the saved address1 back into
     * the address field, but only if one was saved by an earlier submit.
     */
    private fun repopulateTextOnReturnFromLinks() {
        if (!NetworkReceiver.isOnline()) {
            showFailureDialog(getString(R.string.must_be_online), getString(R.string.error_not_online_check))
        } else if (address1.isNotEmpty()) {
            Log.d(TAG, "Logging: repopulateTextOnReturnFromLinks address1$address1")
            view!!.findViewById<AppCompatEditText>(R.id.address_editxt).setText(address1)
        }
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {
        var nextAnim = nextAnim
        // Passing 0 falls back to the remembered animation id, and any positive id replaces it.
        if (nextAnim > 0) tempNxtAnim = nextAnim else nextAnim = tempNxtAnim
        val animation = AnimationUtils.loadAnimation(activity, nextAnim)
        // Get the animation so you can fire an event when it is done
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            // Once the transition finishes, the keyboard is hidden and the form scrolls to the
            // top. runnable2 then runs INTERVAL ms later, 200 ms with the current constant.
            override fun onAnimationEnd(animation: Animation) {
                Log.d(TAG, "Logging: Animation ended.")

                Utils.hideSoftKeyboard(activity)
                view!!.findViewById<ScrollView>(R.id.moneyback_scroll_lay).smoothScrollTo(0, 0)
                handler2.postDelayed(runnable2, INTERVAL.toLong())
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        return animation
    }

    private var runnable2: Runnable = object : Runnable {
        override fun run() {
            // Requesting focus can scroll the field into view, so the scroll to the top is
            // repeated afterwards.
            view!!.findViewById<AppCompatEditText>(R.id.address_editxt).requestFocus()
            view!!.findViewById<ScrollView>(R.id.moneyback_scroll_lay).smoothScrollTo(0, 0)
        }
    }

    private fun checkForRequiredFields() {
        // Checks run in a fixed order: online status, first name, last name, address, city, state,
        // zip. Only the first failure is reported. The second address line is optional and never
        // checked.
        if (!NetworkReceiver.isOnline()) {
            showFailureDialog(getString(R.string.must_be_online), getString(R.string.error_not_online_check))
        } else {
            // Name
            if (view!!.findViewById<AppCompatEditText>(R.id.first_name_editxt).text!!.isEmpty()) {
                val alertTitle = getString(R.string.error_firstname)
                val alertMessage = getString(R.string.error_firstname_enter)
                showFailureDialog(alertTitle, alertMessage)
            } else if (view!!.findViewById<AppCompatEditText>(R.id.last_name_editxt).text!!.isEmpty()) {
                val alertTitle = getString(R.string.error_lastname)
                val alertMessage = getString(R.string.error_lastname_enter)
                showFailureDialog(alertTitle, alertMessage)
            } else if (view!!.findViewById<AppCompatEditText>(R.id.address_editxt).text!!.isEmpty()) {
                val alertTitle = getString(R.string.error_enter_valid_address)
                val alertMessage = getString(R.string.error_enter_valid_address_add)
                showFailureDialog(alertTitle, alertMessage)
            } else if (view!!.findViewById<AppCompatEditText>(R.id.city_editxt).text!!.isEmpty()) {
                val alertTitle = getString(R.string.error_enter_valid_city)
                val alertMessage = getString(R.string.error_enter_valid_city_add)
                showFailureDialog(alertTitle, alertMessage)
            } else if (state.isEmpty()) {
                val alertTitle = getString(R.string.error_enter_valid_state)
                val alertMessage = getString(R.string.error_enter_valid_state_add)
                showFailureDialog(alertTitle, alertMessage)
            } else if (view!!.findViewById<AppCompatEditText>(R.id.zip_editxt).text!!.isEmpty()) {
                val alertTitle = getString(R.string.error_enter_valid_zip)
                val alertMessage = getString(R.string.error_enter_valid_zip_add)
                showFailureDialog(alertTitle, alertMessage)
            } else {
                // The keyboard is hidden before the request starts.
                Utils.hideSoftKeyboard(activity)
                postMoneyBackRx()
            }
        }
    }

    private fun setupEmail() {
        // The message/rfc822 type narrows the chooser to mail apps. If no app can handle it, the
        // catch shows a toast instead.
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "message/rfc822"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("help@company.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.hint_message_subject))
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.no_email_clients, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Public overload that reports the error as ServiceErrorEnum.UNKNOWN.
     */
    fun showFailureDialog(title: String, message: String) {
        showFailureDialog(title, message, ServiceErrorEnum.UNKNOWN)
    }

    private fun showFailureDialog(title: String, message: String, error: ServiceErrorEnum) {
        // Any exception while creating or showing the dialog falls back to a long toast that
        // carries only the message.
        try {
            val dialog = LoginFailureDialogFragment.newInstance(title, message, error)
            dialog.show(fragmentManager, LoginFailureDialogFragment::class.java.simpleName)
        } catch (e: Exception) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }

    private fun postMoneyBackRx() {
        // The request body has the shape {"address": {firstName, lastName, address1, address2,
        // city, state, zip}}, with every value a String.
        val addressField = HashMap<String, String>()
        firstName = view!!.findViewById<AppCompatEditText>(R.id.first_name_editxt).text.toString()
        lastName = view!!.findViewById<AppCompatEditText>(R.id.last_name_editxt).text.toString()
        address1 = view!!.findViewById<AppCompatEditText>(R.id.address_editxt).text.toString()
        address2 = view!!.findViewById<AppCompatEditText>(R.id.address2_editxt).text.toString()
        city = view!!.findViewById<AppCompatEditText>(R.id.city_editxt).text.toString()
        zip = view!!.findViewById<AppCompatEditText>(R.id.zip_editxt).text.toString()
        addressField["firstName"] = firstName
        addressField["lastName"] = lastName
        addressField["address1"] = address1
        addressField["address2"] = address2
        addressField["city"] = city
        addressField["state"] = state
        addressField["zip"] = zip

        val myBody: MutableMap<String, Any>? = HashMap()
        myBody!!["address"] = addressField
        // The call runs on the IO scheduler and its callbacks are delivered on the main thread, so
        // onNext can change views directly.
        ApiV2RestClient.getApiV2Client().postForMoneyBack(myBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Any?> {
                override fun onCompleted() {
                    if (!isAdded) return
                }

                override fun onError(e: Throwable?) {
                    Log.e(TAG, "postMoneyBackRx onError $e")
                    // The activity can be null if the fragment was detached before the error
                    // arrived, and the toast needs it.
                    if (activity != null) {
                        Toast.makeText(activity, R.string.error_sending_for_refund, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onNext(o: Any?) {
                    // The response can arrive after the fragment is detached. view!! would
                    // then throw, so the callback stops here.
                    if (!isAdded) return
                    // On success the form is hidden and the confirmation panel shown in its place.
                    view!!.findViewById<RelativeLayout>(R.id.moneyback_lay).visibility = View.GONE
                    view!!.findViewById<RelativeLayout>(R.id.confirm_lay).visibility = View.VISIBLE

                    // Builds lines "first last", address1, address2 when non-empty, "city, state"
                    // and zip. An empty address2 therefore leaves no blank line.
                    if (address2.isNotEmpty()) {
                        view!!.findViewById<TextView>(R.id.conf_address).text =
                            firstName + " " + lastName + "\n" + address1 + "\n" + address2 +
                                    "\n" + city + ", " + state + "\n" + zip
                    } else {
                        view!!.findViewById<TextView>(R.id.conf_address).text =
                            firstName + " " + lastName + "\n" + address1 +
                                    "\n" + city + ", " + state + "\n" + zip
                    }
                }
            })
    }

    companion object {

        private const val TAG = "MoneyBackInterstitialFrag"

        /**
         * Delay in milliseconds before the address field gets focus after the animation ends
         */
        private const val INTERVAL = 200
    }

}
