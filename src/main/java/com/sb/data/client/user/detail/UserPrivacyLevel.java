/*
 * Who may see a user detail; values in UserSuperContainer's privacy map.
 */
package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum UserPrivacyLevel implements Serializable, IsSerializable {
	EVERYONE, NO_ONE, CLASSMATES;
}
