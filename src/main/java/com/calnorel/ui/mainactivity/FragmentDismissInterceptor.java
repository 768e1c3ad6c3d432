/*
 * Contract for showing a confirm-close dialog, given the close action as a Runnable.
 */
package com.calnorel.ui.mainactivity;

public interface FragmentDismissInterceptor {
    public void showConfirmCloseDialog(Runnable confirmedCloseAction);
}
