/*
 * Enumerates the three roles a user may hold: USER, ADMIN and MANAGER.
 */
package com.sb.data.client.user;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum UserRoleEnum implements Serializable, IsSerializable {
    USER, ADMIN, MANAGER;
}
