/*
 * Loads typefaces from the app's assets and applies them to TextViews found by id, passed
 * directly, or spread across a whole view tree. The resource id names a string whose value is a
 * file name under assets/fonts, and each loaded Typeface is kept in a static cache keyed by that
 * id, so repeated calls skip reading the asset. Every setter goes through getTypeface.
 */
package com.calnorel.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtils {
    private static final SparseArray<Typeface> sCache = new SparseArray<Typeface>();

    /**
     * A cache hit ignores the context; on a miss with a null context it returns null and caches
     * nothing. Example: if resId's string is "Serif.ttf", the asset fonts/Serif.ttf is loaded once
     * and then served from the cache.
     */
    public static Typeface getTypeface(Context pContext, int resId) {
        if (sCache.indexOfKey(resId) >= 0) {
            return sCache.get(resId);
        } else {
            if (pContext != null) {
                Typeface typeFace = Typeface.createFromAsset(pContext.getAssets(), "fonts/" + pContext.getString(resId));
                sCache.put(resId, typeFace);
                return typeFace;
            }
        }
        return null;
    }

    public static void setTypeface(View view, int id, int resId) {
        if (view == null)
            return;
        // Nothing changes if the child is missing, is not a TextView, or no typeface could be
        // loaded.
        View v = view.findViewById(id);
        if (v != null && v instanceof TextView) {
            TextView textView = (TextView) v;
            Typeface tf = FontUtils.getTypeface(view.getContext(), resId);
            if (tf != null) {
                textView.setTypeface(tf);
            }
        }
    }

    public static void setTypeface(Activity activity, int id, int resId) {
        if (activity == null)
            return;
        // Looks the view up in the activity's hierarchy, then delegates to the single-view setter.
        FontUtils.setTypeface(activity.findViewById(id), resId);
    }

    public static void setTypeface(View view, int resId) {
        if (view == null || !(view instanceof TextView))
            return;
        TextView textView = (TextView) view;
        Typeface tf = FontUtils.getTypeface(view.getContext(), resId);
        if (tf != null) {
            textView.setTypeface(tf);
        }
    }

    /**
     * Walks the children from last to first, setting the typeface on each TextView and recursing
     * into nested groups; the recursive calls hit the cache. Unlike the setters, it passes the
     * typeface on even when getTypeface returned null.
     */
    public static void applyFont(final ViewGroup vg, int resId) {
        if (vg == null)
            return;
        Typeface tf = FontUtils.getTypeface(vg.getContext(), resId);
        int vgchildcount = vg.getChildCount();
        for (int i = vgchildcount - 1; i >= 0; i--) {
            View v = vg.getChildAt(i);
            if (v instanceof TextView) {
                final TextView tv = (TextView) v;
                tv.setTypeface(tf);
            } else if (v instanceof ViewGroup) {
                FontUtils.applyFont((ViewGroup) v, resId);
            }
        }
    }
}
