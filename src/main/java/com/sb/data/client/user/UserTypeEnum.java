/*
 * Lists the three user types. STUDENT is what UserProfile.getUserType reports when no type is set.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum UserTypeEnum implements Serializable, IsSerializable {
    STUDENT, 
    TEACHER,
    NONSTUDENT
    ;
}
