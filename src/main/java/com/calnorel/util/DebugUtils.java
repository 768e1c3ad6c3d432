/*
 * Holds a developer contact constant and a debug helper that logs how deep a view sits in its
 * hierarchy.
 */
package com.calnorel.util;

import android.view.View;
import android.view.ViewParent;

public class DebugUtils {

    public static final String SB_DEVELOPER_EMAIL = "android_errors@mail.example";
    
    /**
     * This method outputs the view-depth of an Android view hierarchy.
     * @param startView
     */
    public static void logViewDepth (View startView) {
        // Depth counts the view itself plus each ancestor: a view with two parents above it logs
        // 3, and a null view logs 0.
        int viewTreeDepth = 0;
        if (startView != null) {
            viewTreeDepth = 1;
            ViewParent viewParent = startView.getParent();
            while (viewParent != null) {
                viewTreeDepth++;
                viewParent = viewParent.getParent();
            }
        }
        Log.d("logViewDepth", "View depth is: " + viewTreeDepth);
    }
}
