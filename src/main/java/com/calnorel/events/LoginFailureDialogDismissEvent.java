/*
 * Carries the ServiceErrorEnum for a dismissed login failure dialog; the error is fixed at
 * construction, returned by getError, and printed by toString.
 */
package com.calnorel.events;

import com.calnorel.exception.ServiceErrorEnum;

public class LoginFailureDialogDismissEvent {

  private final ServiceErrorEnum mError;

  public LoginFailureDialogDismissEvent(ServiceErrorEnum error) {
    this.mError = error;
  }

  public ServiceErrorEnum getError() {
    return mError;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("LoginFailureDialogDismissEvent{");
    sb.append("mError=").append(mError);
    sb.append('}');
    return sb.toString();
  }
}
