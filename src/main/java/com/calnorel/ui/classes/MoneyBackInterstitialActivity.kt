/*
 * Hosts MoneyBackInterstitialFrag in content_layout, sliding it in from the bottom and putting the
 * transaction on the back stack. The fragment is added only on a fresh start, and releasing the
 * back key finishes the whole activity.
 */
package com.calnorel.ui.classes

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent

import com.calnorel.R

/**
 * Shows the money-back interstitial fragment; the back key closes the activity.
 */
class MoneyBackInterstitialActivity : AppCompatActivity() {

    // region Override Functions
    // ================================================================================
    // Override Functions
    // ================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggested_classes)
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState != null) return

        val frag = MoneyBackInterstitialFrag()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                .add(R.id.content_layout, frag)
                .addToBackStack(null)
                .commit()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Releasing back ends the activity directly; the event is still passed on to super
            // afterwards.
            finish()
        }
        return super.onKeyUp(keyCode, event)
    }
    // endregion

    companion object {
        private const val TAG = "MoneyBackInterstitialActivity"
    }
}
