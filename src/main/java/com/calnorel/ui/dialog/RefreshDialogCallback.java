/*
 * Reports the outcome of a refresh as a single success flag.
 */
package com.calnorel.ui.dialog;

public interface RefreshDialogCallback {
    void onRefreshResult(boolean wasSuccess);
}
