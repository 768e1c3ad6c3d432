/*
 * Spinner adapter contract that can also be told which position is selected.
 */
package com.calnorel.ui.adapter;

import android.widget.SpinnerAdapter;

public interface ISbSpinnerAdapter extends SpinnerAdapter {

    void setSelectedIndex(int position);

}
