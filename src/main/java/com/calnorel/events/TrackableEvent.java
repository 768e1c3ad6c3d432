package com.calnorel.events;

import java.util.Map;

/**
 * Generic trackable interface.
 */
public interface TrackableEvent {

  /**
   * Get the tracking event map.
   *
   * @return A map that represents a tracking event.
   */
  Map<String, String> getTrackerEvent();
}
