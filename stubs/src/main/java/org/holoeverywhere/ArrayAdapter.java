// Stand-in for HoloEverywhere's ArrayAdapter, which can't be had: the framework
// android.widget.ArrayAdapter.
package org.holoeverywhere;

import android.content.Context;

public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }
}
