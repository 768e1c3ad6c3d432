// Stand-in for HoloEverywhere's Dialog, which can't be had: the framework android.app.Dialog.
package org.holoeverywhere.app;

import android.content.Context;

public class Dialog extends android.app.Dialog {

    public Dialog(Context context, int theme) {
        super(context, theme);
    }
}
