// Stand-in for HoloEverywhere's Activity, which can't be had: an AppCompatActivity whose
// preferences are HoloEverywhere's (with the JSON accessors).
package org.holoeverywhere.app;

import android.support.v7.app.AppCompatActivity;

import org.holoeverywhere.preference.SharedPreferences;

public class Activity extends AppCompatActivity {

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        return SharedPreferences.Wrapper.wrap(super.getSharedPreferences(name, mode));
    }
}
