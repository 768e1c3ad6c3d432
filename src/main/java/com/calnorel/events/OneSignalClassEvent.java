/*
 * Carries five string parameters from a One Signal notification about a class: type, family name,
 * group id, class id and family id. Each is set once by the constructor and read through its own
 * getter.
 */
package com.calnorel.events;

/**
 * Forwards the necessary parameters of a One Signal notification.
 */
public class OneSignalClassEvent {

  private final String type;
  private final String familyName;
  private final String groupId;
  private final String classId;
  private final String familyId;

  /**
   * All five parameters are Strings, so callers must pass them in exactly this order; swapping
   * groupId and classId would still compile.
   */
  public OneSignalClassEvent(String type, String familyName, String groupId, String classId,
                             String familyId) {
    this.type = type;
    this.familyName = familyName;
    this.groupId = groupId;
    this.classId = classId;
    this.familyId = familyId;
  }

  public String getType() {
    return type;
  }

  public String getFamilyName() {
    return familyName;
  }

  public String getClassId() {
    return classId;
  }

  public String getFamilyId() {
    return familyId;
  }

  public String getGroupId() {
    return groupId;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("OneSignalClassEvent{");
    sb.append("type=").append(type);
    sb.append(", familyName=").append(familyName);
    sb.append(", groupId=").append(groupId);
    sb.append(", classId=").append(classId);
    sb.append(", familyId=").append(familyId);
    sb.append('}');
    return sb.toString();
  }
}
