/*
 * Drives the logged-out intro screen: a four-page pager that advances by itself, with dot
 * indicators, buttons that pass login, signup, Google and Facebook sign-in to the hosting
 * SignUpLoginActivity, legal text whose links send tracking events, and an attribution label. A
 * main-looper Handler reposts the advance runnable every 4000 ms from onResume until onPause
 * removes it. Touching the pager cancels the pending advance and schedules it again when the
 * finger lifts. Each page change redraws the dots and sends an analytics event. Views and the
 * handler are bound in onViewCreated, so every callback that uses them depends on that having run.
 */
package com.calnorel.ui.onboarding

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import com.calnorel.R
import com.calnorel.analytics.SbAttributionManager
import com.calnorel.events.AttributionStateChangeEvent
import com.calnorel.keyconstant.EventAction
import com.calnorel.keyconstant.EventCategory
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.Utils

class IntroFragment : Fragment() {

    companion object {
        /**
         * Number of pages, shared by the adapter's getCount and the runnable's wrap-around check.
         */
        private val FRAG_COUNT: Int = 4
        /**
         * Delay in milliseconds before auto-advance resumes after the pager is touched.
         */
        private val INTERVAL: Int = 4000
    }

    /**
     * Main-looper handler shared by the auto-advance loop and the attribution retry, so their
     * runnables run on the UI thread.
     */
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable
    private lateinit var attribution: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var debugLayout: LinearLayout
    private lateinit var dot1: View
    private lateinit var dot2: View
    private lateinit var dot3: View
    private lateinit var dot4: View

    init {
        // Reads viewPager only when it runs, so building it during construction is fine. It wraps
        // from the last page to the first (for example, page 3 goes to 0) or otherwise moves ahead
        // one page. Then it posts itself again, which keeps the loop going.
        runnable = Runnable {
            val position = viewPager.currentItem
            if (position == (FRAG_COUNT - 1)) {
                viewPager.setCurrentItem(0)
            } else {
                viewPager.currentItem = position + 1
            }
            runHandler()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        handler = Handler(Looper.getMainLooper())
        debugLayout = view.findViewById<LinearLayout>(R.id.debug_options)
        debugLayout.visibility = View.GONE

        view.findViewById<TextView>(R.id.log_in).setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_LOGIN, "", 0L)
            openLoginScreen()
        }

        // The Google, Facebook, login and more-options actions do nothing unless the host activity
        // is a SignUpLoginActivity. For the Google and Facebook buttons, the analytics event is
        // also sent only in that case.
        val googleButton = view.findViewById<RelativeLayout>(R.id.google_login)
        googleButton.setOnClickListener {
            val activity = activity
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_GOOGLE_CONTINUE, "", 0L)
                activity.googleSignIn(SignUpLoginActivity.OAuthClickOrigin.INTRO_FRAGMENT)
            }
        }

        // The Google button is hidden on Amazon builds, and the Facebook button is hidden on the
        // edu app.
        if (Utils.isAmazon()) {
            googleButton.visibility = View.GONE
        }

        val facebookButton = view.findViewById<RelativeLayout>(R.id.facebook_login)
        facebookButton.setOnClickListener {
            val activity = activity
            if (activity is SignUpLoginActivity) {
                Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_FACEBOOK_CONTINUE, "", 0L)
                activity.facebookSignIn(SignUpLoginActivity.OAuthClickOrigin.INTRO_FRAGMENT)
            }
        }

        if (Utils.isEduApp()) {
            facebookButton.visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.more_options).setOnClickListener {
            Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_MORE_OPTIONS, "", 0L)
            moreOptions()
        }


        // The string resource carries plain URLSpans. The first two spans returned are swapped for
        // CustomURLSpans with the same start, end and flags, and tagged as terms of use and
        // privacy policy so each click is reported.
        view.findViewById<TextView>(R.id.legal_text).let {
            it.setText(R.string.intro_legal)
            val string = it.text
            val spannableString = SpannableString(string).apply {
                val spans = getSpans(0, this.length, URLSpan::class.java)
                if (spans.isNotEmpty()) {
                    setSpan(Utils.CustomURLSpan(
                            context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_TERMS_OF_USE, spans[0].url),
                            getSpanStart(spans[0]), getSpanEnd(spans[0]), getSpanFlags(spans[0]))
                    removeSpan(spans[0])
                    setSpan(Utils.CustomURLSpan(
                            context, EventCategory.LOGGED_OUT_VIEW, EventAction.CLICKED_PRIVACY_POLICY, spans[1].url),
                            getSpanStart(spans[1]), getSpanEnd(spans[1]), getSpanFlags(spans[1]))
                    removeSpan(spans[1])
                }
            }
            it.text = spannableString
            // LinkMovementMethod is needed for the spans in the TextView to respond to taps.
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        viewPager = view.findViewById(R.id.intro_pager)

        val inflater = LayoutInflater.from(context)
        viewPager.adapter = IntroAdapter(inflater)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                highlightDot(position)

                // tracking pager scroll
                if (context != null) {
                    // Pages are reported as 1 to 4 rather than zero-based.
                    Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.SCROLLED_VALUE_PROP, (position + 1).toString(), 0L)
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Every touch event cancels the pending advance, so a swipe is not overridden mid-gesture.
        // Only ACTION_UP schedules the next advance after INTERVAL. Returning false lets the
        // ViewPager still handle the swipe.
        viewPager.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                handler.removeCallbacks(runnable)
                if (event?.action == MotionEvent.ACTION_UP) {
                    handler.postDelayed(runnable, INTERVAL.toLong())
                }
                return false
            }

        })

        dot1 = view.findViewById(R.id.intro_dot_1)
        dot2 = view.findViewById(R.id.intro_dot_2)
        dot3 = view.findViewById(R.id.intro_dot_3)
        dot4 = view.findViewById(R.id.intro_dot_4)
        // The pager opens on page 0 without a selection callback, so the first dot is marked
        // active by hand.
        dot1.setBackgroundResource(R.drawable.indicator_active)


        attribution = view.findViewById(R.id.attribution_label)
        // The popup is anchored to the fragment's root view. The reset_adjust item triggers
        // SbAttributionManager.resetAdjust, and every item click is reported as consumed.
        attribution.setOnClickListener {
            val attributionMenu = PopupMenu(activity, view)
            attributionMenu.setOnMenuItemClickListener {
                if (it.itemId == R.id.reset_adjust) {
                    SbAttributionManager.resetAdjust()
                }
                true
            }
            attributionMenu.inflate(R.menu.attribution_popup)
            attributionMenu.show()
        }
        updateAttributionDisplay()
        Utils.sendGoogleAnalyticsEvent(context, EventCategory.LOGGED_OUT_VIEW, EventAction.VIEWED_LOGGED_OUT_VIEW, "", 0L)
    }

    /**
     * Starts the auto-advance loop each time the fragment becomes visible.
     */
    override fun onResume() {
        super.onResume()
        runHandler()
    }

    /**
     * Removes the pending advance so pages do not change while the fragment is paused.
     */
    override fun onPause() {
        handler.removeCallbacks(runnable)
        super.onPause()
    }

    private fun runHandler() {
        // Uses the same 4000 ms as INTERVAL for the regular advance.
        handler.postDelayed(runnable, 4000)
    }

    private fun openLoginScreen() {
        val activity = activity
        if (activity is SignUpLoginActivity) {
            activity.openLoginScreen()
        }
    }

    private fun moreOptions() {
        val activity = activity
        if (activity is SignUpLoginActivity) {
            activity.openSignUpScreen()
        }
    }

    /**
     * Clears all four dots first and then activates the one matching position. A position outside
     * 0 to 3 leaves every dot inactive.
     */
    private fun highlightDot(position: Int) {
        dot1.setBackgroundResource(R.drawable.indicator_inactive)
        dot2.setBackgroundResource(R.drawable.indicator_inactive)
        dot3.setBackgroundResource(R.drawable.indicator_inactive)
        dot4.setBackgroundResource(R.drawable.indicator_inactive)
        when(position) {
            0 -> dot1.setBackgroundResource(R.drawable.indicator_active)
            1 -> dot2.setBackgroundResource(R.drawable.indicator_active)
            2 -> dot3.setBackgroundResource(R.drawable.indicator_active)
            3 -> dot4.setBackgroundResource(R.drawable.indicator_active)
        }
    }

    /**
     * Wires the debug server controls. Tapping the API label hides the debug layout again.
     */
    private fun initDebugUiOptions(view: View) {

        view.findViewById<TextView>(R.id.api_label).setOnClickListener {
            debugLayout.visibility = View.GONE
        }

        val apiServer = view.findViewById<EditText>(R.id.api_server)
        apiServer.setText(PreferenceUtils.getApiServer())
        apiServer.hint = PreferenceUtils.DEFAULT_API_SERVER

        // Each edit saves the field's full text through PreferenceUtils.saveApiServer. The text
        // turns gray125 when the save succeeds and red when it fails.
        apiServer.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val success = PreferenceUtils.saveApiServer(s.toString())
                if (success) {
                    apiServer.setTextColor(resources.getColor(R.color.gray125))
                } else {
                    apiServer.setTextColor(resources.getColor(R.color.red))
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        // Choosing an entry writes it into apiServer. That fires the TextWatcher above, which
        // saves the choice.
        view.findViewById<Button>(R.id.api_server_pick).setOnClickListener {
            val strings = resources.getStringArray(R.array.debug_servers)
            val builder = AlertDialog.Builder(activity)
            builder.setItems(strings, { dialogInterface, i -> apiServer.setText(strings[i]) })
            builder.setTitle("Choose a dev API server")
            builder.setCancelable(true)
            builder.show()
        }

        // Binds the attribution label again and refreshes it, so the debug path also shows the
        // current state.
        attribution = view.findViewById<TextView>(R.id.attribution_label)
        updateAttributionDisplay()
    }

    /**
     * Builds the label from the attribution manager's friendlyString and the UTM string from
     * stored referrer params. With both present, state S and UTM U display as "S: U". With an
     * empty UTM, only S is shown.
     */
    private fun updateAttributionDisplay() {
        val manager = SbAttributionManager.getInstance()
        val attributionStr = manager.state.friendlyString
        val storedUtm = SbAttributionManager.getUtmString(PreferenceUtils.getReferrerParams())

        // The retry uses the shared handler, so it depends on onViewCreated having assigned it. It
        // repeats every 1000 ms until the fragment's view exists.
        if (view == null) {
            // view not ready yet, retry shortly
            handler.postDelayed(Runnable { updateAttributionDisplay() }, 1000L)
        } else {
            if (!TextUtils.isEmpty(storedUtm)) {
                attribution.text = attributionStr + ": " + storedUtm
            } else {
                attribution.text = attributionStr
            }
        }
    }

    /**
     * Pages are plain views rather than fragments. The inflated view is both added to the
     * container and returned as the page key.
     */
    private inner class IntroAdapter(private val inflater: LayoutInflater) : PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Each position from 0 to 3 inflates its own layout. Positions beyond that fall
            // through to the base PagerAdapter.
            when (position) {
                0 -> {
                    return inflater.inflate(R.layout.view_intro_pager_first, container, false).apply {
                        container.addView(this)
                    }
                }
                1 -> {
                    return inflater.inflate(R.layout.view_intro_pager_second, container, false).apply {
                        container.addView(this)
                    }
                }
                2 -> {
                    return inflater.inflate(R.layout.view_intro_pager_third, container, false).apply {
                        container.addView(this)
                    }
                }
                3 -> {
                    return inflater.inflate(R.layout.view_intro_pager_fourth, container, false).apply {
                        container.addView(this)
                    }
                }
                else -> return super.instantiateItem(container, position)
            }
        }


        /**
         * Removes the view that instantiateItem added, since that view is the key object.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView((obj as View))
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // A page matches a view only when the key object is that same view, as instantiateItem
            // returns.
            return view == obj
        }


        override fun getCount(): Int {
            return FRAG_COUNT
        }
    }

    fun onEvent(event: AttributionStateChangeEvent) {
    }


}
