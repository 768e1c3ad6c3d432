// Stand-in for HoloEverywhere's DialogFragment, which can't be had: the support library's
// DialogFragment with the HoloEverywhere calls its subclasses make.
package org.holoeverywhere.app;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

public class DialogFragment extends android.support.v4.app.DialogFragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    /** Called after attaching to a HoloEverywhere Activity. */
    public void onAttach(Activity activity) {
    }

    public FragmentActivity getSupportActivity() {
        return getActivity();
    }

    /** The manager this fragment is in. */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    public void show(FragmentManager manager) {
        show(manager, getClass().getName());
    }
}
