/*
 * Hosts TxtBkSolutnsInterstlFrag: onCreate sets the activity layout, then adds the fragment to
 * content_layout with a slide-in-from-bottom animation and puts that add on the back stack.
 */
package com.calnorel.ui.classes

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.calnorel.R

class TxtBkSolutnsInterstlActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggested_classes)

        val frag = TxtBkSolutnsInterstlFrag()

        // Since the add is on the back stack, the first Back press removes the fragment and leaves
        // the activity showing only its own layout.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top)
                .add(R.id.content_layout, frag)
                .addToBackStack(null)
                .commit()
    }

    companion object {
    }
}
