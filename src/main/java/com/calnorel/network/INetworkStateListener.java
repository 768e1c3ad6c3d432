package com.calnorel.network;

/**
 * Objects wishing to be notified when the network state
 * as changed by rhe {@link NetworkReceiver} must implement
 * this interface.
 */
public interface INetworkStateListener {

    /**
     * Called when the network is now available or has become
     * unavailble.
     *
     * @param isOnline {@code true} if the network is available
     */
    void networkStateChanged(boolean isOnline);
}
