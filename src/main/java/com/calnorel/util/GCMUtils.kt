package com.calnorel.util

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

import com.google.android.gms.gcm.GoogleCloudMessaging
import com.calnorel.SbApplication
import com.calnorel.exception.SbException

import java.io.IOException

/**
 * Static helpers that keep one GCM registration ID in private preferences, tied to the app version
 * it was obtained under.
 */
class GCMUtils private constructor() {

    companion object {
        internal val TAG = "GCMUtils"
        private val GCM_SENDER_ID get() = Utils.getManifestMetadata("GCM_SENDER_ID")
        private val PROPERTY_REG_ID = "registration_id"
        private val PROPERTY_APP_VERSION = "appVersion"

        /**
         * Handles logic and registration of gcm
         *
         * @param activity The activity that is handling gcm events
         */
        fun handleGcm(activity: Activity) {
            // Without Play Services nothing is registered or stored, so the next call checks
            // again.
            if (StoreUtils.checkPlayServices(activity)) {
                val context = activity as Context

                val regId = getRegistrationId(context)

                // Empty means either never registered or registered under another app version.
                // Both cases start a fresh registration.
                if (regId.isEmpty()) {
                    registerInBackground(context)
                }
            } else {
                Log.d(TAG, "Logging: No valid Google Play Services ")
            }
        }

        /**
         * Get the stored registrationId passed from GCM(Google Cloud Messaging)
         *
         * @param context
         * @return Gcm registrationId
         */
        private fun getRegistrationId(context: Context): String {
            val prefs = context.getSharedPreferences(
                    GCMUtils.TAG, Context.MODE_PRIVATE)
            // The "" default makes a missing key read as empty rather than null.
            val registrationId = prefs.getString(PROPERTY_REG_ID, "")!!

            if (registrationId.isEmpty()) {
                Log.i(TAG, "Registration not found.")
                return ""
            }

            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            val registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                    Integer.MIN_VALUE)
            val currentVersion = Utils.getAppVersion(context)
            if (registeredVersion != currentVersion) {
                Log.i(TAG, "App version changed.")
                return ""
            }
            return registrationId
        }

        /**
         * Registers gcm asynchronously
         * @see #sendRegistrationIdToBackend(String)
         * @see #storeRegistrationId(Context, String)
         *
         * @param context Context to pass to gcm
         */
        private fun registerInBackground(context: Context) {
            // gcm.register blocks on network I/O, so it runs on a new thread. Nothing waits on or
            // joins that thread.
            val thread = Thread(Runnable {
                try {
                    val gcm = GoogleCloudMessaging.getInstance(context)
                    val regid = gcm.register(GCM_SENDER_ID)
                    Log.d(GCMUtils.TAG, "Device registered, registration ID = $regid")
                    // The ID is stored locally even when the backend call fails or is skipped,
                    // because SbException is caught there. handleGcm then does not register again
                    // until the app version changes.
                    sendRegistrationIdToBackend(regid)

                    // Persist the registration ID - no need to register again.
                    storeRegistrationId(context, regid)
                } catch (ex: IOException) {
                    // Registration failed; leave the device unregistered.
                }
            })
            thread.start()
        }

        /**
         * Registers gcm to backend
         *
         * @param registrationId Registration id passed from gcm
         */
        internal fun sendRegistrationIdToBackend(registrationId: String?) {
            try {
                // The GCM key preference is updated only when the backend accepts the device.
                if (registrationId != null &&
                        LoginUtils.registerDevice(PreferenceUtils.getToken(), registrationId)) {
                    PreferenceUtils.setGcmRegistrationKey(SbApplication.getAppContext(), registrationId)
                }
            } catch (e: SbException) {
                Log.e(GCMUtils.TAG, "Unable to register device " + registrationId)
            }

        }

        /**
         * Stores registration id in local storage
         *
         * @param context
         * @param regId RegistrationId after successful registration
         */
        internal fun storeRegistrationId(context: Context, regId: String) {
            val appVersion = Utils.getAppVersion(context)
            Log.i(TAG, "Saving regId on app version " + appVersion)
            val prefs = context.getSharedPreferences(
                    GCMUtils.TAG, Context.MODE_PRIVATE)
            // ID and version go in one edit, so getRegistrationId reads them as a pair. apply()
            // writes to disk asynchronously.
            prefs.edit().putString(PROPERTY_REG_ID, regId)
                    .putInt(PROPERTY_APP_VERSION, appVersion)
                    .apply()
        }
    }
}
