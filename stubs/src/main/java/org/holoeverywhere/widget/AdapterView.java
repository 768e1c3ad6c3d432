// Stand-in for HoloEverywhere's AdapterView, which can't be had. Only its selection listener is
// used here, so it is the type of the views that report one (see Spinner).
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

public interface AdapterView<T extends Adapter> {

    interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
