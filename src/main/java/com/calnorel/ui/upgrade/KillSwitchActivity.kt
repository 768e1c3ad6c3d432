/*
 * Hosts KillSwitchFrag in the content layout, sliding it in from the bottom and adding it to the
 * back stack. Releasing the back key finishes the activity and posts a PermissionsChangeEvent on
 * the default EventBus.
 */
package com.calnorel.ui.upgrade

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent

import com.calnorel.R
import com.calnorel.events.PermissionsChangeEvent

import de.greenrobot.event.EventBus

class KillSwitchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggested_classes)
        val frag = KillSwitchFrag()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                .add(R.id.content_layout, frag)
                .addToBackStack(null)
                .commit()
    }

    /**
     * Acts on key release, not key press. The activity is finished before the event is posted, and
     * super.onKeyUp still runs afterwards.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            EventBus.getDefault().post(PermissionsChangeEvent())
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {}
}
