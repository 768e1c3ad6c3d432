/*
 * Shows a server-configured upgrade page in a WebView and lets that page send the user to an app's
 * store listing. onViewCreated reads the page URL, a closeable flag and a package name from shared
 * preferences. Script on the page calls onClickJavascriptButton through the object registered as
 * "JsInterface". That method opens the store listing for the saved package name, finishes the host
 * activity and posts a PermissionsChangeEvent.
 */
package com.calnorel.ui.upgrade

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.calnorel.R
import com.calnorel.events.PermissionsChangeEvent
import com.calnorel.ui.fragment.AbstractSbFragment
import com.calnorel.util.PreferenceUtils
import com.calnorel.util.StringUtils

import de.greenrobot.event.EventBus

class KillSwitchFrag : AbstractSbFragment() {

    private var progressBar: ProgressBar? = null
    private var killSwitchUpgradeUrl: String? = ""
    private var killSwitchAppPackageName: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Make sure frag stays around when orientation changes
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_killswitch_interstitial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progress_bar) as ProgressBar

        // Allow JavaScript on WebView
        val webSettings = getView()!!.findViewById(R.id.killswitch_webView) as WebView
        val webWettings = webSettings.settings
        // JavaScript has to be on before the page loads; otherwise the page's script cannot reach
        // the injected interface.
        webWettings.javaScriptEnabled = true
        // Inject Java function calls
        val webView = getView()!!.findViewById(R.id.killswitch_webView) as WebView
        // Only methods annotated with @JavascriptInterface are exposed, under the name
        // JS_INTERFACE. The interface is added before loadUrl so the first page load can already
        // see it.
        webView.addJavascriptInterface(JavaScriptInterface(), JS_INTERFACE)

        killSwitchUpgradeUrl = PreferenceUtils.getSharedPrefValue(activity, "KILL_SWITCH_UPGRADE_URL", "")
        // If the URL is missing or empty, an error toast is shown and the WebView stays blank.
        if (StringUtils.isNullOrEmpty(killSwitchUpgradeUrl)) {
            Toast.makeText(activity, R.string.error_server_try_again, Toast.LENGTH_SHORT).show()
        } else {
            val myWebView = getView()!!.findViewById(R.id.killswitch_webView) as WebView
            myWebView.loadUrl(killSwitchUpgradeUrl)
        }

        // Close button
        val mCloseButton = view.findViewById(com.calnorel.edu.R.id.close_button) as LinearLayout
        // Defaults to false, so when the preference was never set the close button is hidden.
        val isCloseable = PreferenceUtils.getSharedPrefValue(activity, "KILL_SWITCH_CLOSEABLE", false)
        if (!isCloseable) {
            mCloseButton.visibility = View.GONE
        } else {
            // The cast assumes this fragment is hosted by KillSwitchActivity; any other host
            // throws ClassCastException here.
            mCloseButton.setOnClickListener {
                (activity as KillSwitchActivity).finish()
            }
        }

        // Kept in a field because the JavaScript callback reads it later, when the page's button
        // is pressed.
        killSwitchAppPackageName = PreferenceUtils.getSharedPrefValue(activity, "KILL_SWITCH_APP_PACKAGE_NAME", "")
        StringUtils.isNullOrEmpty(killSwitchAppPackageName)
    }

    private inner class JavaScriptInterface {

        /** Opens the store page of the configured app from the web page  */
        @JavascriptInterface
        fun onClickJavascriptButton() {
            // If no package name was saved, an error toast is shown and nothing else happens.
            if (!StringUtils.isNullOrEmpty(killSwitchAppPackageName)) {
                try {
                    // The market: scheme is handled by an installed store app. When none can
                    // handle it, ActivityNotFoundException falls through to the https store page.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + killSwitchAppPackageName)))
                } catch (e: android.content.ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + killSwitchAppPackageName)))
                }
                (activity as KillSwitchActivity).finish()
                // Finishes and posts in the same order as the activity's back-key handling, so
                // listeners see the same event on either exit path.
                EventBus.getDefault().post(PermissionsChangeEvent())
            } else {
                Toast.makeText(activity, R.string.error_server_try_again, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private val TAG = "KillSwitchFrag"
        /**
         * Page script reaches the interface as window.JsInterface, for example
         * JsInterface.onClickJavascriptButton().
         */
        private val JS_INTERFACE = "JsInterface"
    }
}
