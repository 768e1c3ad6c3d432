/*
 * Enumerates onboarding actions that can be reported as analytics events. Each constant builds its
 * own tracker map from the fixed onboarding category and its lowercased name, with no label or
 * value.
 */
package com.calnorel.events;

import com.google.analytics.tracking.android.MapBuilder;
import com.calnorel.keyconstant.EventCategory;

import java.util.Locale;
import java.util.Map;

/**
 * Enumeration of the Onboarding Action events.
 */
public enum OnboardingEvent implements TrackableEvent {
  ADD_CLASS,
  ADD_SUGGESTED_CLASS,
  VIEW_SUGGESTED_CLASS,
  @Deprecated ADD_CLASS_CANCEL,
  @Deprecated ADD_PHONE,
  ADD_SCHOOL,
  CLASS_NOT_FOUND,
  CONTINUE_ON_WELCOME,
  @Deprecated DELETE_SCHOOL,
  DEPT_NOT_FOUND,
  @Deprecated INTERACTED_WITH_GROUP_ORACLE,
  NON_STUDENT_USER,
  PROF_NOT_FOUND,
  SCHOOL_NOT_FOUND,
  @Deprecated SHARE_FACEBOOK,
  @Deprecated SHARE_TWEET,
  SKIP_SCHOOL,
  SKIP_CLASS,
  @Deprecated SKIP_FB,
  @Deprecated SKIP_PHONE,
  STUDENT_USER,
  SUBMIT_CLASS_ADD,
  SUBMIT_PROF_ADD,
  SUBMIT_DEPT_REQUEST,
  SUBMIT_SCHOOL_REQUEST,
  TEACHER_USER,
  ADD_INTEREST,
  CHOOSE_PLAN,
  FREE,
  @Deprecated ADD_INTEREST_CANCEL;

  @Override
  public Map<String, String> getTrackerEvent() {
    // Locale.ENGLISH keeps the lowercasing independent of the device's default locale, so
    // SKIP_CLASS always becomes skip_class; the empty label and 0L match the defaults of
    // AnalyticsEvent's two-argument constructor.
    return MapBuilder.createEvent(EventCategory.ONBOARDING.name().toLowerCase(Locale.ENGLISH),
                                  this.name().toLowerCase(Locale.ENGLISH), "", 0L).build();
  }
}
