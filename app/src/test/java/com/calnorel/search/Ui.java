package com.calnorel.search;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnorel.R;
import com.calnorel.StubServerRule;
import com.calnorel.ui.mainactivity.SbMainActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.fail;

/** Drives the main screen as a user does: the drawer rows, the shown fragment, views by their text. */
public class Ui {

    /** Starts the launcher for the signed-in user; the host binds the app's offline-sync service as Android does. */
    public static SbMainActivity start() {
        StubServerRule.bindSyncService();
        SbMainActivity main = Robolectric.buildActivity(SbMainActivity.class).setup().get();
        StubServerRule.waitFor(() -> shown(main) != null);
        return main;
    }

    public static Fragment shown(SbMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    /** Clicks the drawer row with this label, once the drawer lists it. */
    public static void drawer(SbMainActivity main, String label) {
        ListView list = main.findViewById(R.id.left_drawer);
        StubServerRule.waitFor(() -> row(list, label) >= 0);
        int i = row(list, label);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        StubServerRule.waitFor(() -> true);
    }

    private static int row(ListView list, String label) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), label) != null) {
                return i;
            }
        }
        return -1;
    }

    /** The shown TextView whose text is this, or null. */
    public static TextView text(View v, String s) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString().trim())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = text(((ViewGroup) v).getChildAt(i), s);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Waits until a view with this text shows under root, and returns it. */
    public static TextView see(View root, String s) {
        StubServerRule.waitFor(() -> text(root, s) != null);
        return text(root, s);
    }

    /** Clicks the list row (the nearest clickable parent) that shows this text. */
    public static void tap(View root, String s) {
        View v = see(root, s);
        while (!v.isClickable()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int i = list.getPositionForView(v);
                list.performItemClick(v, i, list.getItemIdAtPosition(i));
                break;
            }
            if (!(v.getParent() instanceof View)) {
                fail("nothing to click for " + s);
            }
            v = (View) v.getParent();
        }
        if (v.isClickable()) {
            v.performClick();
        }
        StubServerRule.waitFor(() -> true);
    }

    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
