/*
 * Carries a One Signal notification's type and document key, set once at construction and exposed
 * through getters.
 */
package com.calnorel.events;

/**
 * Forwards the necessary parameters of a One Signal notification.
 */
public class OneSignalContentEvent {

  private final String type;
  private final String documentKey;

  /**
   * Both arguments are Strings, so the compiler does not check their order.
   */
  public OneSignalContentEvent(String type, String documentKey) {
    this.type = type;
    this.documentKey = documentKey;
  }

  public String getType() {
    return type;
  }

  public String getDocumentKey() {
    return documentKey;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("OneSignalContentEvent{");
    sb.append("type=").append(type);
    sb.append(", documentKey=").append(documentKey);
    sb.append('}');
    return sb.toString();
  }
}
