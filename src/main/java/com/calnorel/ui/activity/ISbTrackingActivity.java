/*
 * Declares screen-view tracking and event tracking, where events take a category and action plus
 * an optional label and numeric value.
 */
package com.calnorel.ui.activity;

import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

/**
 * An interface for activities that track analytics page views and events.
 *
 */
public interface ISbTrackingActivity {

    void trackPageView(String path);

    void trackEvent(EventCategory category, EventAction action);

    void trackEvent(EventCategory category, EventAction action, long value);

    void trackEvent(EventCategory category, EventAction action, String label);

    /**
     * SbAbstractActivity routes every shorter overload here.
     */
    void trackEvent(EventCategory category, EventAction action, String label,
                    long value);

}
