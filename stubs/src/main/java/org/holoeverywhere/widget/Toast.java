// Stand-in for HoloEverywhere's Toast, which can't be had: the framework android.widget.Toast
// (makeText and the LENGTH_ constants are its own).
package org.holoeverywhere.widget;

import android.content.Context;

public class Toast extends android.widget.Toast {

    public Toast(Context context) {
        super(context);
    }
}
