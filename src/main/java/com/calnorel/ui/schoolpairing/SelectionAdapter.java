/*
 * Feeds a list of strings to an adapter view, each shown in the platform's built-in
 * simple_list_item_1 text row.
 */
package com.calnorel.ui.schoolpairing;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One plain text row per choice.
 */
public class SelectionAdapter extends ArrayAdapter<String> {

    public SelectionAdapter(Context context, List<String> choices) {
        super(context, android.R.layout.simple_list_item_1, choices);
    }
}
