/*
 * A bound Android service that fetches a single location fix for a caller-supplied callback.
 * getLocation registers listeners on whichever of the GPS and network providers are enabled and
 * starts a 20-second Timer. The first listener update cancels the timer, reports the fix and
 * unregisters both listeners. If no update arrives first, the timer task unregisters the listeners
 * and reports the newer last-known location, or reports a timeout if neither provider has one. The
 * callback, provider flags, manager and timer are fields shared by getLocation, both listeners and
 * the timer task.
 */
package com.calnorel.service.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Location Service that gets location using GPS or NETWORK
 * If GPS location is null then it will return NETWORK Location
 * If both are null, it reports a timeout
 */
public class LocationService extends Service {

  public interface LocationCallback {
    public void onLocationFound(Location location);

    public void onNoLocationFoundTimeout();
  }

  private LocalBinder iBinder = new LocalBinder();

  @Override
  public IBinder onBind(Intent intent) {
    // The same LocalBinder is returned for every bind, so in-process clients get this service
    // instance through getService.
    return iBinder;
  }

  public class LocalBinder extends Binder {
    public LocationService getService() {
      return LocationService.this;
    }
  }

  LocationManager locationManager;
  boolean isGpsEnabled = false;
  boolean isNetworkEnabled = false;
  LocationCallback locationResultCallback;
  Timer locationTimer;

  /*
    Request location from all available sources
   */
  public boolean getLocation(Context context, LocationCallback callback) {

    // The callback is stored and later called from the listeners or the Timer thread, so a null
    // here would fail only later; it is rejected up front instead.
    if(callback == null) {
      throw new IllegalArgumentException("callback cannot be NULL.");
    }

    this.locationResultCallback = callback;

    if (locationManager == null) {
      locationManager = (LocationManager) context
        .getSystemService(Context.LOCATION_SERVICE);
    }

    // If isProviderEnabled throws, the exception is ignored and the flag keeps the value it had
    // from any earlier call.
    try {
      isGpsEnabled = locationManager
        .isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception ex) {
    }
    try {
      isNetworkEnabled = locationManager
        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    } catch (Exception ex) {
    }

    // Returns false without ever calling the callback. The caller has to handle the case where
    // both providers are off.
    if (!isGpsEnabled && !isNetworkEnabled) {
      return false;
    } else {

      // A minimum time and distance of 0 ask for updates as often as possible. The first update
      // ends the request anyway.
      if (isGpsEnabled)
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
          0, 0, locationListenerGps);

      if (isNetworkEnabled)
        locationManager.requestLocationUpdates(
          LocationManager.NETWORK_PROVIDER, 0, 0,
          locationListenerNetwork);

      // Any timer left from an earlier request is cancelled, so only the newest 20-second timeout
      // can fire.
      if (locationTimer != null)
        locationTimer.cancel();
      locationTimer = new Timer();
      locationTimer.schedule(new GetLastLocation(), 20000);
    }
    return true;
  }

  // Set of listeners for gps and network updates
  LocationListener locationListenerGps = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      // Cancelling the timer first keeps the timeout task from also reporting a location or a
      // timeout after this fix.
      locationTimer.cancel();
      locationResultCallback.onLocationFound(location);

      // stop updates once we get response
      locationManager.removeUpdates(locationListenerNetwork);
      locationManager.removeUpdates(locationListenerGps);
    }
  };

  LocationListener locationListenerNetwork = new LocationListener() {
    @Override
    public void onLocationChanged(Location location) {
      locationTimer.cancel();
      locationResultCallback.onLocationFound(location);

      // stop updates once we get response
      locationManager.removeUpdates(locationListenerNetwork);
      locationManager.removeUpdates(locationListenerGps);
    }
  };

  /*
    Location services timeout
   */
  class GetLastLocation extends TimerTask {
    @Override
    public void run() {
      // This runs on the Timer's background thread, not on the main thread, so the callback here
      // is called from that thread.
      locationTimer.cancel();
      locationManager.removeUpdates(locationListenerGps);
      locationManager.removeUpdates(locationListenerNetwork);

      Location netLocation = null;
      Location gpsLocation = null;

      if (isGpsEnabled)
        gpsLocation=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

      if (isNetworkEnabled)
        netLocation=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      //if there are both values use the latest one
      if(gpsLocation != null && netLocation != null){
        // The comparison is strict, so when both fixes have the same timestamp the network
        // location is reported.
        if(gpsLocation.getTime() > netLocation.getTime())
          locationResultCallback.onLocationFound(gpsLocation);
        else
          locationResultCallback.onLocationFound(netLocation);
        return;
      }

      if(gpsLocation != null){
        locationResultCallback.onLocationFound(gpsLocation);
        return;
      } else if(netLocation != null){
        locationResultCallback.onLocationFound(netLocation);
        return;
      }

      // This is reached only when neither provider gave a last-known location, including when a
      // provider was disabled and so was never queried.
      locationResultCallback.onNoLocationFoundTimeout();
    }
  }
}
