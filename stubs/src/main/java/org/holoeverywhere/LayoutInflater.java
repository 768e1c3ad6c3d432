// Stand-in for HoloEverywhere's LayoutInflater, which can't be had: the framework inflater (views
// named without a package come from android.widget, android.webkit or android.app, then
// android.view), plus the short inflate forms the app calls.
package org.holoeverywhere;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class LayoutInflater extends android.view.LayoutInflater {

    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

    protected LayoutInflater(android.view.LayoutInflater original, Context newContext) {
        super(original, newContext);
    }

    public static LayoutInflater from(Context context) {
        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(context);
        if (inflater instanceof LayoutInflater) {
            return (LayoutInflater) inflater;
        }
        return new LayoutInflater(inflater, context);
    }

    /** Inflates into parent; with attachToRoot the views are added to it. */
    public static View inflate(Context context, int resource, ViewGroup parent, boolean attachToRoot) {
        return from(context).inflate(resource, parent, attachToRoot);
    }

    public View inflate(int resource) {
        return inflate(resource, null);
    }

    @Override
    public android.view.LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflater(this, newContext);
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return view;
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return super.onCreateView(name, attrs);
    }
}
