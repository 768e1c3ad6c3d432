/*
 * Kinds of user detail that have a privacy level; keys of UserSuperContainer's privacy map.
 */
package com.sb.data.client.user.detail;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.Serializable;

public enum UserPrivacyType implements Serializable, IsSerializable {
	EMAIL, PHONE, ADDRESS
}
