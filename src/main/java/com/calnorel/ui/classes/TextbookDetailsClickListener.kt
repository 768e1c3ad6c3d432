package com.calnorel.ui.classes

import android.view.View

/**
 * A stateless singleton, shared by every fragment that sets it.
 */
internal object TextbookDetailsClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // clicks on the details block do nothing
    }
}
