package com.calnorel.events;

import com.google.analytics.tracking.android.MapBuilder;
import com.calnorel.keyconstant.EventAction;
import com.calnorel.keyconstant.EventCategory;

import java.util.Locale;
import java.util.Map;

/**
 * Analytics trackable event.
 */
public class AnalyticsEvent implements TrackableEvent {

  /**
   * Public final fields make the event immutable once built.
   */
  public final EventCategory category;
  public final EventAction action;
  public final String label;
  public final long value;

  /**
   * Create a new AnalyticsEvent.
   *
   * @param category The Google Analytics Event Category.
   * @param action   The Google Analytics Event Action.
   */
  public AnalyticsEvent(EventCategory category, EventAction action) {
    // An omitted label becomes an empty string and an omitted value becomes 0.
    this(category, action, "", 0);
  }

  /**
   * Create a new AnalyticsEvent.
   *
   * @param category The Google Analytics Event Category.
   * @param action   The Google Analytics Event Action.
   * @param label    The Google Analytics Event Label.
   */
  public AnalyticsEvent(EventCategory category, EventAction action, String label) {
    this(category, action, label, 0);
  }

  /**
   * Create a new AnalyticsEvent.
   *
   * @param category The Google Analytics Event Category.
   * @param action   The Google Analytics Event Action.
   * @param value    The Google Analytics Event Value.
   */
  public AnalyticsEvent(EventCategory category, EventAction action, long value) {
    this(category, action, "", value);
  }

  /**
   * Create a new AnalyticsEvent.
   *
   * @param category The Google Analytics Event Category.
   * @param action   The Google Analytics Event Action.
   * @param label    The Google Analytics Event Label.
   * @param value    The Google Analytics Event Value.
   */
  public AnalyticsEvent(EventCategory category, EventAction action, String label, long value) {
    // There are no null checks here, so a null category or action only fails later in
    // getTrackerEvent.
    this.category = category;
    this.action = action;
    this.label = label;
    this.value = value;
  }

  @Override
  public Map<String, String> getTrackerEvent() {
    // Enum names are lowercased with Locale.ENGLISH so the result does not depend on the device
    // locale. For example, ONBOARDING becomes "onboarding" even under a Turkish locale, where "I"
    // would otherwise lowercase differently.
    return MapBuilder.createEvent(category.name().toLowerCase(Locale.ENGLISH),
                                  action.name().toLowerCase(Locale.ENGLISH), label, value).build();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("AnalyticsEvent{");
    sb.append("category=").append(category);
    sb.append(", action=").append(action);
    sb.append(", label='").append(label).append('\'');
    sb.append(", value=").append(value);
    sb.append('}');
    return sb.toString();
  }
}
