package com.calnorel.ui.upgrade;

/**
 * Implemented by classes that want to be notified of an upgrade event.
 */
public interface IUpgradeListener {
    /**
     * Called to start the upgrade flow.
     */
    public void callStartUpgrade();
}
