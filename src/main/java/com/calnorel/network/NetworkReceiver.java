package com.calnorel.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.calnorel.SbApplication;
import com.calnorel.exception.SbException;
import com.calnorel.openapi.BillingTracking;
import com.calnorel.util.Log;
import com.calnorel.util.OfflineEventTrackerUtils;
import com.calnorel.util.StringUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A {@link BroadcastReceiver} that will notify any listeners that might
 * be interested in network state or connection changes.
 * <p><b>Note:</b> We use a WeakHashMap to automically remove (clear) the
 * listeners for us. Being a WeakHashMap, the keyset will act as a weak set
 * or list, so we use the INetworkStateListener instances as keys and
 * store no values.</p>
 */
public class NetworkReceiver extends BroadcastReceiver{
    private static final String TAG = "NetworkReceiver";

    /**
     * Each listener is stored as a key with a null value, so the keys act as the set of registered
     * listeners.
     */
    private static WeakHashMap<Object, INetworkStateListener> sListeners = new WeakHashMap<>();

    static {
        // Runs once, when the class loads, so the ONLINE key is set before the first connectivity
        // broadcast arrives.
        boolean isOnline = getIsConnectedFromConnectivityService();
        Crashlytics.setBool("ONLINE", isOnline);
    }

    /**
     * Determines if the network is available -- either Mobile or WiFi.
     *
     * @return {@code true} if there is a connection available
     */
    public static boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) SbApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so this returns false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network that is still connecting as online, unlike
        // getIsConnectedFromConnectivityService, which needs a finished connection.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the current connected status.
     *
     * @return true if connected
     */
    public static boolean getIsConnectedFromConnectivityService() {
        Context context = SbApplication.getAppContext();
        boolean result = false;
        // Any exception, including a missing connectivity service, leaves the result false, so
        // callers see offline rather than an error.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                result = activeNetwork.isConnected();
            }
        } catch (Exception e) {
            // probably no network service
        }

        Log.d(TAG, "Logging: getIsConnectedFromConnectivityService() resultConnected " + result);

        return result;
    }

    /**
     * Add a listener that will be notified of network state changes. The
     * WeakHashMap will track the listeners and clear them as they are
     * garbage collected, preventing memory leak.
     *
     * @param listener Listener that implements interface
     */
    public static void addNetworkStateListener(INetworkStateListener listener) {
        // Adding the same listener twice replaces the entry, so it is notified only once per
        // change.
        sListeners.put(listener, null);
    }

    /**
     * Remove the listener from the WeakHashMap.  If the object is not
     * already in the listeners' list, this will make no change.
     *
     * @param listener Listener that implements interface
     */
    public static void removeNetworkStateListener(INetworkStateListener listener) {
        // Removing a listener that was never added does nothing.
        sListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Logging: onReceive() context = [" + context + "], intent = [" + intent + "]");

        // This uses the broadcast's context only for the null check; the state itself is read
        // through the application context.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Without a connectivity service, neither the ONLINE key nor any listener is updated for
        // this broadcast.
        if (connectivityManager == null) {
            return;
        }

        boolean isOnline = getIsConnectedFromConnectivityService();

        // update crashlytics value
        Crashlytics.setBool("ONLINE", isOnline);

        // call listeners
        callListeners(isOnline);
    }

    /**
     * Cycle through all objects that want to be notified of network
     * state changes, then notify them.
     *
     * @param isOnline Is the network now connected and available
     */
    private void callListeners(boolean isOnline) {

        // Get all the holders that are currently in the weak hash map. There is a possibility
        // that there may be other threads that will also want to go through the listeners.
        // A HashSet makes a new object so if we go through that the references in the WeakHashMap
        // will not be garbage collected.
        Set<Object> holders = new HashSet<>(sListeners.keySet());

        // Iterate through all network listeners...
        for (Object object : holders) {

            // Get each listener...
            INetworkStateListener listener =
                    sListeners.containsKey(object) ? (INetworkStateListener) object : null;
            // A listener may have been removed after the snapshot was taken, so its lookup can
            // return null and it is skipped.
            if (listener != null) {

                // Trigger the method that signals network state has changed
                listener.networkStateChanged(isOnline);
            }
        }
    }

    /**
     * Parameters are the token at index 0 and the offsets data at index 1.
     */
    private class SendOfflineOffsetsTasks extends AsyncTask<String, Void, Void> {
        private boolean successfullySentOffsets = false;

        @Override
        protected Void doInBackground(String... params) {
            // With an empty or null token, nothing is sent and the flag stays false, so stored
            // offline events are kept.
            if (!(StringUtils.isNullOrEmpty(params[0]))) {
                try {
                    BillingTracking.notifyBillingOfflineMode(params[0], params[1]);
                    successfullySentOffsets = true;
                } catch (SbException e) {
                    Log.e(TAG, "failed to send offsets", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // if the offsets were sent successfully clear offsets
            // from the offline array
            if (successfullySentOffsets) {
                // Runs on the main thread after doInBackground, and only clears events once the
                // server call returned without an SbException.
                OfflineEventTrackerUtils.clearOfflineTrackEvents();
            }
        }
    }

}
